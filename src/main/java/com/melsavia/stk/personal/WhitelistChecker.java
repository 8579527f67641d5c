/*
 * Checks two target packages for presence, version, and whether they accept a sticker pack
 * identifier. Installed versions come from the package manager and are parsed into Version, then
 * compared against fixed minimums; getStatus folds both packages into one code. Whitelisting is
 * asked of each package's content provider through a query that carries this app's provider
 * authority and the identifier. A pack counts as whitelisted only when every enabled package
 * answers 1.
 */
package com.melsavia.stk.personal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public class WhitelistChecker {

    public static String whatsappPackage = "com.whatsapp";
    public static String w4bPackage = "com.whatsapp.w4b";
    private static String whitelistProviderSuffix = ".provider.sticker_whitelist_check";
    private static String whitelistPath = "is_whitelisted";
    private static String resultColumn = "result";
    private static final Version minWhatsAppVersion = new Version(2, 18, 329);
    static final Version minW4bVersion = new Version(2, 18, 114);

    // 0: a supported version is installed, 1: only outdated versions, 2: not installed
    static int getStatus(Context context) {
        // The lower code wins, so one supported package is enough. Not installed (2) plus outdated
        // (1) gives 1, while outdated plus supported gives 0.
        return Math.min(getPackageStatus(context, whatsappPackage, minWhatsAppVersion),
                getPackageStatus(context, w4bPackage, minW4bVersion));
    }

    private static int getPackageStatus(Context context, String packageName, Version minVersion) {
        Version version = getInstalledVersion(context, packageName);
        if (null == version) return 2;
        // For example, an installed 2.19.10 compared with 2.18.329 has minor 19 above 18, so the
        // status is 0.
        return version.compareVersions(minVersion) >= 0 ? 0 : 1;
    }

    static boolean isWhitelistedFor(Context context, String identifier) {
        try {
            boolean whatsappWhitelisted = isProviderWhitelisted(context, identifier, whatsappPackage);
            boolean w4bWhitelisted = isProviderWhitelisted(context, identifier, w4bPackage);
            // Both packages must pass. Any exception during the provider queries, such as a
            // missing result column, yields false.
            return whatsappWhitelisted && w4bWhitelisted;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isProviderWhitelisted(Context context, String identifier, String pack) {
        PackageManager pm = context.getPackageManager();
        // A package that is absent or disabled cannot block the pack, so it counts as passing. An
        // enabled package that lacks the provider fails.
        if (!isPackageEnabled(pack, pm)) return true;
        String whitelistProvider = pack + whitelistProviderSuffix;
        ProviderInfo info = pm.resolveContentProvider(whitelistProvider, PackageManager.GET_META_DATA);
        if (info == null) return false;
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(whitelistProvider)
                .appendPath(whitelistPath)
                .appendQueryParameter("authority", "com.melsavia.stk.personal.provider")
                .appendQueryParameter("identifier", identifier);
        Uri uri = builder.build();
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        // A missing cursor or an empty one is treated as not whitelisted.
        if (c == null || !c.moveToFirst()) {
            if (c != null) c.close();
            return false;
        }
        int i = c.getInt(c.getColumnIndexOrThrow(resultColumn));
        c.close();
        return i == 1;
    }

    private static boolean isPackageEnabled(String packageName, PackageManager pm) {
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return ai != null && ai.enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    private static Version getInstalledVersion(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) return null;
            if (packageInfo.applicationInfo == null) return null;
            // A disabled app, or a versionName that Version.parse cannot read, is reported as
            // null, the same as not installed.
            if (!packageInfo.applicationInfo.enabled) return null;
            return Version.parse(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static boolean isAnyWhatsAppInstalled(Context context) {
        return isWhatsAppInstalled(context) || isW4bInstalled(context);
    }

    static boolean isWhatsAppInstalled(Context context) {
        return getInstalledVersion(context, whatsappPackage) != null;
    }

    static boolean isW4bInstalled(Context context) {
        return getInstalledVersion(context, w4bPackage) != null;
    }

    public static class Version implements Comparable {
        private final int major;
        private final int minor;
        private final int patch;

        public Version(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        public static Version parse(String version) {
            try {
                // Needs at least three dot-separated integer parts. "2.18.329" parses and any
                // parts after the third are ignored, while "2.18" or "2.18.329-beta" throw inside
                // and return null.
                String[] parts = version.split("\\.");
                int major = Integer.parseInt(parts[0]);
                int minor = Integer.parseInt(parts[1]);
                int patch = Integer.parseInt(parts[2]);
                return new Version(major, minor, patch);
            } catch (Exception ignored) {
                return null;
            }
        }

        public int compareVersions(Version other) {
            // Compares major, then minor, then patch, returning -1, 0 or 1 at the first
            // difference.
            if (major < other.major) return -1;
            if (major > other.major) return 1;
            if (minor < other.minor) return -1;
            if (minor > other.minor) return 1;
            if (patch < other.patch) return -1;
            if (patch > other.patch) return 1;
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            // Because of the cast, comparing against anything but a Version throws
            // ClassCastException.
            return compareVersions((Version) o);
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + patch;
        }
    }

}
