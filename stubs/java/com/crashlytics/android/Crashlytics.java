// A do-nothing stand-in for the crash-reporting SDK, which no package registry serves.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
