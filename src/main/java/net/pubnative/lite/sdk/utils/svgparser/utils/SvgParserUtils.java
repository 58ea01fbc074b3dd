/*
 * A final class without members whose only constructor is the implicit one, so it performs no
 * work.
 */
package net.pubnative.lite.sdk.utils.svgparser.utils;

public final class SvgParserUtils {
}
