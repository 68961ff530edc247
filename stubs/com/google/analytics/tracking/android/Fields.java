// Stand-in for the Google Analytics v3 SDK (Fields): names of hit parameters.
package com.google.analytics.tracking.android;

public class Fields {
    private Fields() {
    }

    public static String customDimension(int index) {
        return "&cd" + index;
    }

    public static String customMetric(int index) {
        return "&cm" + index;
    }
}
