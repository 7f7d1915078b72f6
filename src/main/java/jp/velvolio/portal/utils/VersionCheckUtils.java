/*
 * Compares the built-in version 3.0.7 with the latest and forced versions from the server and
 * returns one of three UqConstants codes. LATEST means the app is at or beyond the latest version,
 * FORCE means it is at or below the forced version, and STABLE covers the rest. The strings are
 * split on dots and parsed to ints, then the major, minor and point numbers are compared in turn.
 * At each level the LATEST test comes before the FORCE test, and each level either decides or
 * passes to a helper for the next.
 */
package jp.velvolio.portal.utils;

import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.api.ApiAppVersion;

public class VersionCheckUtils {

    public static int versionCheck(ApiAppVersion appVersion) {
        String latestVersion = appVersion.latest_version;
        String forceVersion = appVersion.force_version;

        final String CURRENT_VERSION = "3.0.7";

        // Each string needs at least three dot-separated integers: Integer.valueOf throws
        // NumberFormatException on other text, and the helpers read index 2.
        String[] current = CURRENT_VERSION.split("\\.", 0);
        String[] latest = latestVersion.split("\\.", 0);
        String[] force = forceVersion.split("\\.", 0);

        int[] nCurrentVersion = new int[current.length];
        int[] nLatestVersion = new int[latest.length];
        int[] nForceVersion = new int[force.length];

        for (int i=0; i<current.length; i++) {
            nCurrentVersion[i] = Integer.valueOf(current[i]);
        }

        for (int i=0; i<latest.length; i++) {
            nLatestVersion[i] = Integer.valueOf(latest[i]);
        }

        for (int i=0; i<force.length; i++) {
            nForceVersion[i] = Integer.valueOf(force[i]);
        }

        int currentMajor = nCurrentVersion[0];
        int latestMajor = nLatestVersion[0];
        int forceMajor= nForceVersion[0];

        // Example: with latest 3.1.0 and force 2.5.0 the majors are 3, 3 and 2. The first three
        // tests fail, so versionCheckLatestMinorLater compares minor 0 with 1 and returns STABLE.
        if (currentMajor > latestMajor) {
            return UqConstants.VERSION_CHECK_LATEST;
        } else if(currentMajor < forceMajor) {
            return UqConstants.VERSION_CHECK_FORCE;
        } else if (currentMajor == latestMajor && currentMajor == forceMajor) {
            return versionCheckMinorLater(nCurrentVersion, nLatestVersion, nForceVersion);
        } else if (currentMajor == latestMajor) {
            return versionCheckLatestMinorLater(nCurrentVersion, nLatestVersion);
        } else if (currentMajor == forceMajor) {
            return versionCheckForceMinorLater(nCurrentVersion, nForceVersion);
        } else {
            // Reached when the current major lies strictly between the forced and latest majors,
            // for example force 2, current 3, latest 4.
            return UqConstants.VERSION_CHECK_STABLE;
        }
    }

    /**
     * Runs when all three majors match. It applies the same test order to the minor numbers and
     * then to the point numbers.
     */
    private static int versionCheckMinorLater(int[] currentVersion, int[] latestVersion, int[] forceVersion) {
        int currentMinor = currentVersion[1];
        int latestMinor = latestVersion[1];
        int forceMinor= forceVersion[1];

        if (currentMinor > latestMinor) {
            return UqConstants.VERSION_CHECK_LATEST;
        } else if(currentMinor < forceMinor) {
            return UqConstants.VERSION_CHECK_FORCE;
        } else if (currentMinor == latestMinor && currentMinor == forceMinor) {
            return versionCheckPoint(currentVersion[2], latestVersion[2], forceVersion[2]);
        } else if (currentMinor == latestMinor) {
            return versionCheckLatestPoint(currentVersion[2], latestVersion[2]);
        } else if (currentMinor == forceMinor) {
            return versionCheckForcePoint(currentVersion[2], forceVersion[2]);
        } else {
            return UqConstants.VERSION_CHECK_STABLE;
        }
    }


    /**
     * Reached when the current major equals the latest while the forced major is lower, so only
     * LATEST or STABLE can result.
     */
    private static int versionCheckLatestMinorLater(int[] currentVersion, int[] latestVersion) {
        int currentMinor = currentVersion[1];
        int latestMinor = latestVersion[1];

        if (currentMinor > latestMinor) {
            return UqConstants.VERSION_CHECK_LATEST;
        } else if (currentMinor == latestMinor) {
            return versionCheckLatestPoint(currentVersion[2], latestVersion[2]);
        } else {
            return UqConstants.VERSION_CHECK_STABLE;
        }
    }

    /**
     * Reached when the current major equals the forced one while the latest major is higher, so
     * only FORCE or STABLE can result.
     */
    private static int versionCheckForceMinorLater(int[] currentVersion, int[] forceVersion) {
        int currentMinor = currentVersion[1];
        int forceMinor= forceVersion[1];

        if(currentMinor < forceMinor) {
            return UqConstants.VERSION_CHECK_FORCE;
        } else if (currentMinor == forceMinor) {
            return versionCheckForcePoint(currentVersion[2], forceVersion[2]);
        } else {
            return UqConstants.VERSION_CHECK_STABLE;
        }
    }

    private static int versionCheckForcePoint(int currentVersion, int forceVersion) {
        // Equal point numbers count as forced: 3.0.7 against force 3.0.7 gives FORCE, and against
        // 3.0.6 gives STABLE.
        if(currentVersion <= forceVersion) {
            return UqConstants.VERSION_CHECK_FORCE;
        } else {
            return UqConstants.VERSION_CHECK_STABLE;
        }
    }

    private static int versionCheckLatestPoint(int currentVersion, int latestVersion) {

        // At or above the latest point number gives LATEST; with latest 3.0.9, current 3.0.7 gives
        // STABLE.
        if (currentVersion >= latestVersion) {
            return UqConstants.VERSION_CHECK_LATEST;
        } else {
            return UqConstants.VERSION_CHECK_STABLE;
        }
    }

    private static int versionCheckPoint(int currentVersion, int latestVersion, int forceVersion) {
        // Latest is tested first, so when the current version equals both the latest and the
        // forced version, all 3.0.7, the result is LATEST.
        if (currentVersion >= latestVersion) {
            return UqConstants.VERSION_CHECK_LATEST;
        } else if(currentVersion <= forceVersion) {
            return UqConstants.VERSION_CHECK_FORCE;
        } else {
            return UqConstants.VERSION_CHECK_STABLE;
        }
    }
}
