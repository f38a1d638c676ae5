// Plain stand-in for Google Play services (play-services-base): Result.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
