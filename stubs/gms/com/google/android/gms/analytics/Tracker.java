// Stand-in for Google Play services (not the real library): only what the app calls.
package com.google.android.gms.analytics;

/**
 * Empty, unlike the real Tracker, which has send and set.
 */
public class Tracker {
}
