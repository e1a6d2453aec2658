// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base, not served by any registry).
package com.google.android.gms.common;

/**
 * Result codes of Play services checks.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
