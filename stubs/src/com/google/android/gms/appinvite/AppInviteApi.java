// Plain stand-in for Google Play services App Invites (play-services-appinvite): AppInviteApi.
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface AppInviteApi {
    PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient apiClient, Activity currentActivity,
            boolean launchDeepLink);
}
