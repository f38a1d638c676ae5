/*
 * Shows a scrolling list of hotel photos, starting at the position passed in the intent. The
 * photos come from the AllPhoto parcelable in the intent when one is present, otherwise from the
 * hotel detail stored in the session. The toolbar title comes from the session's hotel item and is
 * set only when that item exists.
 */
package indonesia.flight.hotel;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.adapter2.HotelPhotoAdapter;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonPhotoHotelDetail;
import indonesia.flight.ui.HeaderView;

import java.util.List;

public class HotelImageListActivity extends BaseActivity2 {
    /**
     * Extra keys; HotelImagePreviewActivity also reads positionExtra and imageExtra.
     */
    public static String imageExtra = "image";
    public static String positionExtra = "position";
    public static String dataExtra =  "data";
    public static String fromDetailExtra = "fromdetail";
    private HeaderView headerView;

    RecyclerView recyclerView;
    HotelPhotoAdapter adapter;

    gSonHotelItem hotelItem;
    public List<gSonPhotoHotelDetail> photos;
    Integer position;
    private gSonHotelDetailModel.AllPhoto allPhoto;
    gSonHotelDetailModel hotelDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_image_list);
        resetTitle();

        hotelItem = AnalyticsApplication.getInstance().getSession().getHotelItem();
        hotelDetail = AnalyticsApplication.getInstance().getSession().getHotelDetail();
        // getExtras() is used without a check, so the activity must be started with extras. A
        // missing position defaults to 0.
        position = getIntent().getExtras().getInt(HotelImageListActivity.positionExtra,0);
        allPhoto = getIntent().getExtras().getParcelable(HotelImageListActivity.dataExtra);

        if (allPhoto != null) {
            photos = allPhoto.photo;
        } else {
            allPhoto = new gSonHotelDetailModel.AllPhoto();
            photos = hotelDetail.all_photo.photo;
        }

        headerView = (HeaderView) findViewById(R.id.toolbar_header_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewImage);

        if (hotelItem != null) {
            headerView.setTitles(hotelItem.name, hotelItem.tittle_toolbar);
        }

        adapter = new HotelPhotoAdapter(this,photos,allPhoto);
        recyclerView.setAdapter(adapter);
        // Jumps to the requested photo; position must lie within the list.
        recyclerView.scrollToPosition(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Both branches add the same Share item with id 99; setShowAsAction is called only from
        // API 11 on.
        if (Build.VERSION.SDK_INT < 11) {
            MenuItem mnu1 = menu.addSubMenu(0, 99, 1, "Share").setIcon(R.drawable.banner_transparent).getItem();
        } else {
            MenuItem mnu1 = menu.addSubMenu(0, 99, 1, "Share").setIcon(R.drawable.banner_transparent).getItem();
            mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }
}
