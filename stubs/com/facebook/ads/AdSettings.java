// Stand-in for the Facebook Audience Network SDK: SDK settings, written from this app's calls.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings {

    static final Set<String> testDevices = new LinkedHashSet<>();

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
        // Only recorded here; loads in these stubs never read it, while the SDK serves test ads to
        // listed devices.
        testDevices.add(deviceIdHash);
    }
}
