// Plain stand-in for Google Play services location (play-services-location): LocationServices.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The device's location is the system property "stub.location" ("lat,lng", e.g. -Dstub.location=-6.2,106.8,
 * or System.setProperty in a test), read at each call; with none set, no location is known.
 * The settings check reads the device's location providers (LocationManager).
 */
public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.hasConnectedApi(API)) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Context context = client.getContext();
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
            }
            String setting = System.getProperty("stub.location");
            if (setting == null || setting.trim().isEmpty()) {
                return null;
            }
            // A value with no comma throws ArrayIndexOutOfBoundsException and a non-number throws
            // NumberFormatException, failures the library never raises here; fields after the
            // second are ignored.
            String[] latLng = setting.split(",");
            Location location = new Location("fused");
            location.setLatitude(Double.parseDouble(latLng[0].trim()));
            location.setLongitude(Double.parseDouble(latLng[1].trim()));
            location.setTime(System.currentTimeMillis());
            return location;
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                LocationSettingsRequest request) {
            Context context = client.getContext();
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean satisfied = true;
            for (LocationRequest locationRequest : request.requests) {
                satisfied &= locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? gps : gps || network;
            }
            Status status;
            if (satisfied) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else {
                // Resolving opens the system location settings screen; the library's resolution
                // instead shows its own dialog asking to turn location on.
                PendingIntent settings = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings are off",
                        settings);
            }
            return new PendingResult<LocationSettingsResult>(
                    new LocationSettingsResult(status, new LocationSettingsStates(gps, network)));
        }
    };

    private LocationServices() {
    }
}
