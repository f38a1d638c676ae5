/*
 * Routes a URI-launched intent by its path to the flight search, airport or promo screens, and
 * always finishes itself so it never stays on the back stack. handleDeepLink records the path as
 * an analytics event before choosing a target.
 */
package indonesia.flight;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import indonesia.flight.util.DebugLog;

public class DeepLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An intent without data has nothing to route, so the activity closes at once.
        if(intent == null || intent.getData() == null) {
            finish();
            return;
        }
        handleDeepLink(intent.getData());

        finish();
    }

    private void handleDeepLink(Uri uri) {
        String path = uri.getPath();
        DebugLog.logInfo("zz",uri.getPath());

        analyticsHelper.trackEvent("Deeplink", "Path", path);


        // Matching ignores case; a null path matches no branch and falls through to the plain main
        // screen. Missing query parameters are passed on as null string extras, with no parsing or
        // checking here.
        if("/flightSearch".equalsIgnoreCase(path)) {
            String dari = uri.getQueryParameter("a");
            String ke = uri.getQueryParameter("d");
            String tanggal_pergi = uri.getQueryParameter("date");
            String tanggal_pulang = uri.getQueryParameter("ret_date");
            String adult = uri.getQueryParameter("adult");
            String child = uri.getQueryParameter("child");
            String infant = uri.getQueryParameter("infant");

            Intent intent = new Intent(this, TiketTabActivity.class);
            intent.putExtra(TiketTabActivity.searchDeeplinkExtra, true);

            intent.putExtra(TiketTabActivity.searchDeeplinkDepart, ke);
            intent.putExtra(TiketTabActivity.searchDeeplinkReturn, dari);

            intent.putExtra(TiketTabActivity.searchDeeplinkDate, tanggal_pergi);
            intent.putExtra(TiketTabActivity.searchDeeplinkRetDate, tanggal_pulang);
            intent.putExtra(TiketTabActivity.searchDeeplinkAdult, adult);
            intent.putExtra(TiketTabActivity.searchDeeplinkChild, child);
            intent.putExtra(TiketTabActivity.searchDeeplinkInfant, infant);

            startActivity(intent);

        } else if("/airport".equalsIgnoreCase(path)) {
            String airport = uri.getQueryParameter("airport");
            String returnStr = uri.getQueryParameter("return");
            // Any non-empty value counts as a return, so return=0 still sets the flag.
            boolean isReturn = (returnStr != null && !returnStr.isEmpty());

            Intent intent = new Intent(this, TiketTabActivity.class);
            intent.putExtra(AirportPickerActivity.extraDeeplink, true);
            intent.putExtra(AirportPickerActivity.extraDeeplinkReturn, isReturn);
            intent.putExtra(AirportPickerActivity.extraDeeplinkCode, airport);

            startActivity(intent);
        } else if("/promo".equalsIgnoreCase(path)) {
            Intent intentPromo = new Intent(this, PromoActivity.class);
            // Building the parent stack makes Back from PromoActivity go to its declared parent
            // activities rather than to whatever was below this launch.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(PromoActivity.class);
            stackBuilder.addNextIntent(intentPromo);
            stackBuilder.startActivities();
        } else {
            startActivity(new Intent(this, TiketTabActivity.class));
        }
    }

}
