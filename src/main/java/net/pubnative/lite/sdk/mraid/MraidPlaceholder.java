/*
 * A final class with no members, so it holds no state or behavior.
 */
package net.pubnative.lite.sdk.mraid;

public final class MraidPlaceholder {
}
