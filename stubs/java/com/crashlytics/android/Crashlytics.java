// Stand-in for the Crashlytics kit of Fabric (not rebuilt): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
