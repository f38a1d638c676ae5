// Plain stand-in for Google Play services (play-services-base): Api.
package com.google.android.gms.common.api;

/** Names one service API that a GoogleApiClient is built with. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
