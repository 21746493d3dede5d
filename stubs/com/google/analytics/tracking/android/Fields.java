// A stand-in for Google Analytics v3's Fields (com.google.analytics.tracking.android), which no registry serves.
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
    public static final String HIT_TYPE = "&t";
}
