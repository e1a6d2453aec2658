// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps, not served by any registry).
package com.google.android.gms.maps;

/**
 * The map's on-screen controls. The stand-in draws no controls.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
