// Plain stand-in for Google Play services App Indexing (play-services-appindexing): AppIndex.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** start/end succeed only on a client that has this API connected, as the real service requires. */
public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    private static final int API_NOT_CONNECTED = 17;

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient apiClient, Action action) {
            return new PendingResult<Status>(statusFor(apiClient));
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient apiClient, Action action) {
            return new PendingResult<Status>(statusFor(apiClient));
        }
    };

    private static Status statusFor(GoogleApiClient apiClient) {
        return new Status(apiClient.hasConnectedApi(API) ? Status.SUCCESS : API_NOT_CONNECTED);
    }

    private AppIndex() {
    }
}
