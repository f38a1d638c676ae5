// Plain stand-in for Google Maps (play-services-maps): Marker.
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap; each change is reported to the map so it can redraw. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Runnable onChange;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;

    /** Stand-in only: made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    /** Stand-in only: the icon last given (null for the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
