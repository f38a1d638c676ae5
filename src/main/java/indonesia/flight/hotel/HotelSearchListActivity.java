/*
 * Hosts the hotel search list: it builds a HotelListFragment from the session's search data and
 * puts it in the frame layout. Results of the location flow are passed to that fragment. Request 1
 * either reloads the search or shows a GPS error, and a granted permission request 90 opens the
 * map.
 */
package indonesia.flight.hotel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.DataHotel;
import indonesia.flight.hotel.home.HotelListFragment;

public class HotelSearchListActivity extends BaseActivity2 {
    FrameLayout container;
    FragmentTransaction transaction;
    DataHotel searchData;
    HotelListFragment searchFragment;
    boolean enabled = true;
    public boolean searchPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_page);
        container = (FrameLayout) findViewById(R.id.main_frame_layout);
        searchData = AnalyticsApplication.getInstance().getSession().getDataHotel();

        // searchFragment keeps the reference that the result callbacks below call into; each
        // onCreate replaces whatever fragment the frame held.
        searchFragment = HotelListFragment.newInstance(searchData);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, searchFragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is handled here without calling super. Result codes other than OK and canceled
        // are ignored.
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    searchFragment.reloadSearch(true);
                    break;
                case Activity.RESULT_CANCELED:
                    searchFragment.showGpsError();
                    break;

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // location permission request
            case 90: {
                // The map opens only when exactly one permission result arrives and it is granted.
                // A denial does nothing here.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    searchFragment.openMap();
                }
            }
        }
    }

}
