/*
 * Type-safe constants for the kind of app the SDK runs in, each carrying a name. equals and
 * hashCode follow the name, so a type compares equal to a String holding its name.
 */
package com.common.common;

/**
 * The kind of app the SDK runs in. The code compares a type with the type's name
 * ({@code AppType.SDK.equals(UserAppHelper.getAppType())}), so a type equals its name as well as itself.
 */
public final class AppType {
    public static final AppType C_GAME_APP = new AppType("c_game_app");
    public static final AppType SDK = new AppType("sdk");

    public final String name;

    private AppType(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Example: AppType.SDK.equals("sdk") is true and equals(null) is false. The AppType must
        // be on the left, because String.equals does not accept an AppType.
        return o == this || name.equals(o instanceof AppType ? ((AppType) o).name : o);
    }

    @Override
    public int hashCode() {
        // Uses the name's hash, so a type and its name string hash alike.
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
