// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps, not served by any registry).
package com.google.android.gms.maps;

/**
 * The map's on-screen controls. The stand-in draws no controls and only keeps the setting.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
