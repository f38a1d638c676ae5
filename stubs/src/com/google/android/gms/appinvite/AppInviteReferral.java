// Plain stand-in for Google Play services App Invites (play-services-appinvite): AppInviteReferral.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.os.Bundle;

/** An invitation travels in an intent as a bundle extra holding the deep link. */
public class AppInviteReferral {
    static final String EXTRA_REFERRAL_BUNDLE = "com.google.android.gms.appinvite.REFERRAL_BUNDLE";
    static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";

    public static boolean hasReferral(Intent referralIntent) {
        return referralIntent != null && referralIntent.getBundleExtra(EXTRA_REFERRAL_BUNDLE) != null;
    }

    public static String getDeepLink(Intent referralIntent) {
        if (!hasReferral(referralIntent)) {
            return null;
        }
        Bundle referral = referralIntent.getBundleExtra(EXTRA_REFERRAL_BUNDLE);
        return referral.getString(EXTRA_DEEP_LINK);
    }
}
