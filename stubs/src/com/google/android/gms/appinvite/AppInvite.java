// Plain stand-in for Google Play services App Invites (play-services-appinvite): AppInvite.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * getInvitation succeeds when the activity was opened with an invitation (see AppInviteReferral);
 * with launchDeepLink, the deep link is then opened in this app.
 */
public final class AppInvite {
    public static final Api API = new Api("AppInvite.API");

    private static final int NO_INVITATION = 8;

    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient apiClient,
                Activity currentActivity, boolean launchDeepLink) {
            // Only the current activity's intent is checked here, and the result is ready at once;
            // the library also finds an invitation saved when the app was installed from one.
            final Intent intent = currentActivity.getIntent();
            final boolean found = AppInviteReferral.hasReferral(intent);
            if (found && launchDeepLink) {
                Intent deepLink = new Intent(Intent.ACTION_VIEW,
                        android.net.Uri.parse(AppInviteReferral.getDeepLink(intent)));
                deepLink.setPackage(currentActivity.getPackageName());
                if (deepLink.resolveActivity(currentActivity.getPackageManager()) != null) {
                    currentActivity.startActivity(deepLink);
                }
            }
            final Status status = new Status(found ? Status.SUCCESS : NO_INVITATION);
            return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public Intent getInvitationIntent() {
                    return found ? intent : null;
                }
            });
        }
    };

    private AppInvite() {
    }
}
