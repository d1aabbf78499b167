/*
 * Holds three process-wide strings (name, game and version) in static fields that start empty. It
 * offers a getter and setter for each and a one-line text dump of all three. Nothing is persisted,
 * so the values reset when the process restarts.
 */
package com.galrelio.bi.mobile_tracker.utils;

public final class ApplicationInfo {
    private static String name = "";
    private static String game = "";
    private static String version = "";

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        ApplicationInfo.name = name;
    }

    public static String getGame() {
        return game;
    }

    public static void setGame(String game) {
        ApplicationInfo.game = game;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        ApplicationInfo.version = version;
    }

    /**
     * With nothing set, this returns "ApplicationInfo{name=, game=, version=}".
     */
    public static String printApplicationInfo() {
        String output = "ApplicationInfo{";
        output += "name=" + name;
        output += ", game=" + game;
        output += ", version=" + version + "}";

        return output;
    }
}
