/*
 * Checks whether the installed app version, read from BuildConfig.VERSION_NAME, is lower than a
 * minimum or suggested version, and also exposes a store link. Each version string is split on
 * dots into integers by parseVersion, and aboveLocal then compares the two lists part by part. The
 * nested Data and PlatformVersion classes only hold these strings. data and its android entry must
 * be non-null, and the minimum or suggested string must be non-null, before the matching check is
 * called.
 */
package com.brilarel.android.classes;

import com.brilarel.android.BuildConfig;
import com.brilarel.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class APIVersion {

    private final Data data;

    public APIVersion(Data data) {
        this.data = data;
    }

    public boolean isBelowMinimumVersion() {
        return aboveLocal(parseVersion(data.android.minimum.split("\\.")));
    }

    public boolean isBelowSuggestedVersion() {
        return aboveLocal(parseVersion(data.android.suggested.split("\\.")));
    }

    /*
        Compare the suggested version to the local, if the suggested version is less or equal
        to the local, means that there was already fixed
     */
    private boolean aboveLocal(List<Integer> suggestedVer) {
        String localVer = BuildConfig.VERSION_NAME;
        List<Integer> localV = parseVersion(localVer.split("\\."));

        boolean newer = false;
        int maxLoop = Math.max(localV.size(), suggestedVer.size());

        // Parts are walked left to right. The first part where the suggested value is lower
        // returns false, and the first where it is higher sets newer and ends the loop. Local
        // 1.2.3 against 1.3 gives true at the second part, equal versions give false, and local
        // 1.2.1 against 1.2 gives false because a missing suggested part is skipped.
        for (int i = 0; i < maxLoop && !newer; i++) {
            Integer localSubVer = i < localV.size() ? localV.get(i) : null;
            Integer suggestedSubVer = i < suggestedVer.size() ? suggestedVer.get(i) : null;

            // Extra parts that exist only on the suggested side count as newer, even a zero: local
            // 1.2 against 1.2.0 yields true.
            if (localSubVer == null && suggestedSubVer != null) {
                newer = true;
                continue;
            }
            if (localSubVer != null && suggestedSubVer != null) {
                if (suggestedSubVer < localSubVer) {
                    return false;
                }
                else {
                    newer = suggestedSubVer > localSubVer;
                }
            }
        }
        return newer;
    }

    private List<Integer> parseVersion(String[] parts) {
        List<Integer> ret = new ArrayList<>();
        for (String s : parts) {
            try {
                ret.add(Integer.parseInt(s));
            }
            catch (NumberFormatException e) {
                // A non-numeric part is logged and dropped, which shifts later parts left:
                // "1.beta.3" parses to the list 1, 3.
                Utils.logwtf(getClass(), e.getLocalizedMessage());
            }
        }
        return ret;
    }

    public String getStoreLink() {
        return data.android.store;
    }

    private static class Data {
        private final PlatformVersion android;

        public Data(PlatformVersion android) {
            this.android = android;
        }

        private static class PlatformVersion {
            private final String minimum;
            private final String suggested;
            private final String store;

            public PlatformVersion(String minimum, String suggested, String store) {
                this.minimum = minimum;
                this.suggested = suggested;
                this.store = store;
            }
        }
    }

}
