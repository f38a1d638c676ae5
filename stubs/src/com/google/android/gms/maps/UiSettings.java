// Plain stand-in for Google Maps (play-services-maps): UiSettings.
package com.google.android.gms.maps;

public final class UiSettings {
    private final Runnable onChange;
    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    /**
     * The flag is only stored here, because this stub never shows a map toolbar, unlike Google
     * Maps.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        onChange.run();
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
