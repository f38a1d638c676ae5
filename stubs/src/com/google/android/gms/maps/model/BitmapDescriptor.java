// Plain stand-in for Google Maps (play-services-maps): BitmapDescriptor.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource the icon is drawn from. */
    public int getResourceId() {
        return resourceId;
    }
}
