/*
 * Shows one section of a hotel's detail in a sticky-header list, chosen by the FROM_LOCATION
 * extra: facilities, nearby attractions (value "image") or description. onCreate reads the detail
 * model and the hotel item from the intent extras, sets the header titles, and calls the matching
 * init method. That method flattens part of gSonHotelDetailModel into
 * gSonHotelDetailListDetailModel rows, each tagged with its section in from and given a header. It
 * then sets a HotelDetailListAdapter over the rows and the photos list, which only the attractions
 * section fills. An unmatched extra leaves the list without an adapter.
 */
package indonesia.flight.hotel;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.adapter2.HotelDetailListAdapter;
import indonesia.flight.gson.hotel.gSonHotelDetailListDetailModel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonPhotoHotelDetail;
import indonesia.flight.ui.HeaderView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HotelDetailListDetailActivity extends BaseActivity2 {

    gSonHotelDetailModel detailModel;
    gSonHotelItem hotelItem;

    StickyListHeadersListView listView;
    private HotelDetailListAdapter adapter;

    private ArrayList<gSonHotelDetailListDetailModel> items;

    private HeaderView headerView;

    /**
     * Intent extra key that selects which section onCreate shows.
     */
    public static String fromLocationKey = "FROM_LOCATION";
    String fromSource;

    List<gSonPhotoHotelDetail> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hoteldetail_listdetail);

        // getExtras() must be non-null and carry both parcelables, since hotelItem's fields are
        // read for setTitles below.
        detailModel = this.getIntent().getExtras().getParcelable("DataHotelDetail");
        hotelItem = this.getIntent().getExtras().getParcelable("DataHotel");
        // fromSource must be present, because equalsIgnoreCase is called on it without a null
        // check.
        fromSource = this.getIntent().getExtras().getString(fromLocationKey);

        this.initItems();
        // photos is created before any init method runs, since each passes it to the adapter.
        photos = new ArrayList<>();


        headerView = (HeaderView) findViewById(R.id.toolbar_header_view);

        listView = (StickyListHeadersListView) findViewById(R.id.airport_list);

        headerView.setTitles(hotelItem.name, hotelItem.tittle_toolbar);

        listView.setDivider(null);

        // Matching ignores case; listView must already be found here because each init method sets
        // its adapter.
        if (fromSource.equalsIgnoreCase("facilities")) {

            initFacilities();

        } else if (fromSource.equalsIgnoreCase("image")) {

            initNearbyAttractions();
        } else if (fromSource.equalsIgnoreCase("description")) {

            initDescription();

        }
    }


    private void initItems() {
        items = new ArrayList<>();
    }

    /**
     * Builds one row per available facility, with its type as the sticky header and its index as
     * position; for example, three facilities give positions 0, 1 and 2.
     */
    private void initFacilities() {

        if (items == null) {
            items = new ArrayList<>();
        }


        if (detailModel.avail_facilities != null && detailModel.avail_facilities.avail_facilitiy != null) {

            if (detailModel.avail_facilities.avail_facilitiy.size() > 0) {


                for (int i = 0; i < detailModel.avail_facilities.avail_facilitiy.size(); i++) {

                    gSonHotelDetailListDetailModel model = new gSonHotelDetailListDetailModel();

                    model.from = "facilities";
                    model.position = i;
                    model.facility = detailModel.avail_facilities.avail_facilitiy.get(i).facility_name;
                    model.header = detailModel.avail_facilities.avail_facilitiy.get(i).facility_type;

                    items.add(model);
                }

            }
        }

        adapter = new HotelDetailListAdapter(this, R.layout.row_airport_flight, items, photos);

        listView.setAdapter(adapter);
    }

    /**
     * Adds each attraction twice in step: a row with its photo link and name under the localized
     * attraction header, and a photo entry using the same link as file_name and the same name as
     * photo_type. Row i and photo i therefore describe the same attraction.
     */
    private void initNearbyAttractions() {

        if (items == null) {
            items = new ArrayList<>();
        }


        // Both the outer object and its nearby_attraction list are null-checked before use.
        if (detailModel.nearby_attractions != null && detailModel.nearby_attractions.nearby_attraction != null) {

            if (detailModel.nearby_attractions.nearby_attraction.size() > 0) {


                for (int i = 0; i < detailModel.nearby_attractions.nearby_attraction.size(); i++) {

                    gSonHotelDetailListDetailModel model = new gSonHotelDetailListDetailModel();

                    model.from = "image";
                    model.position = i;
                    model.image_link = detailModel.nearby_attractions.nearby_attraction.get(i).business_primary_photo;
                    model.image_desc = detailModel.nearby_attractions.nearby_attraction.get(i).business_name;
                    model.header = getResources().getString(R.string.hotel_attraction);

                    items.add(model);

                    gSonPhotoHotelDetail photo = new gSonPhotoHotelDetail();

                    photo.file_name = detailModel.nearby_attractions.nearby_attraction.get(i).business_primary_photo;
                    photo.photo_type = detailModel.nearby_attractions.nearby_attraction.get(i).business_name;

                    photos.add(photo);
                }

            }
        }

        adapter = new HotelDetailListAdapter(this, R.layout.row_airport_flight, items, photos);

        listView.setAdapter(adapter);
    }

    /**
     * Adds the general description as a "Description" row when general exists, then one "Add Info"
     * row per extra info string. Positions restart at 0 for the add-info rows, so a description
     * plus two infos give positions 0, 0 and 1.
     */
    private void initDescription() {

        if (items == null) {
            items = new ArrayList<>();
        }


        if (detailModel.general != null) {

            gSonHotelDetailListDetailModel model = new gSonHotelDetailListDetailModel();

            model.from = "description";
            model.position = 0;
            model.description_detail = detailModel.general.description;
            model.header = "Description";

            items.add(model);

        }


        if (detailModel.addinfos != null) {

            if (detailModel.addinfos.addinfo != null) {

                if (detailModel.addinfos.addinfo.size() > 0) {

                    for (int i = 0; i < detailModel.addinfos.addinfo.size(); i++) {

                        gSonHotelDetailListDetailModel model = new gSonHotelDetailListDetailModel();

                        model.from = "description";
                        model.position = i;
                        model.description_detail = detailModel.addinfos.addinfo.get(i);
                        model.header = "Add Info";

                        items.add(model);
                    }

                }

            }
        }


        adapter = new HotelDetailListAdapter(this, R.layout.row_airport_flight, items, photos);

        listView.setAdapter(adapter);
    }


    /**
     * Adds a Share item with id 99. On API 11 and above it is forced into the action bar;
     * setShowAsAction does not exist on older versions.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        if (Build.VERSION.SDK_INT < 11) {
            menu.addSubMenu(Menu.NONE, 99, 1, "Share").setIcon(R.drawable.banner_transparent).getItem();
        } else {
            menu.addSubMenu(Menu.NONE, 99, 1, "Share").setIcon(R.drawable.banner_transparent).getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

}
