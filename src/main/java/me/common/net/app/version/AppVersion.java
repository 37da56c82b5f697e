/*
 * Static holder for a latest version string and its download URL, shared process-wide.
 */
package me.common.net.app.version;

public class AppVersion {

    public static String latestVersion;
    public static String downloadUrl;

}
