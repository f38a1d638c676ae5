/*
 * Hosts a HotelRoomFragment in the main frame layout, built from three intent extras: the
 * DataHotel under "mDataHotel", the hotel item under "Hotel" and the room detail result under
 * "DataHotel". onCreate unpacks them and commits a transaction that replaces the frame's contents
 * with the fragment.
 */
package indonesia.flight.hotel;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.hotel.home.HotelRoomFragment;

public class HotelDetailRoomActivity extends BaseActivity2 {

    FragmentTransaction transaction;
    FrameLayout frameLayout;
    gSonHotelItem hotel;
    private DataHotel dataHotel;
    private HotelRoomFragment roomFragment;

    private gSonHotelDetailModel.Result roomResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_room_detail);

        frameLayout = (FrameLayout) findViewById(R.id.main_frame_layout);

        // getExtras() must be non-null here, while the other two extras are read with
        // getParcelableExtra and come back null if absent.
        dataHotel = (DataHotel) getIntent().getExtras().getParcelable("mDataHotel");

        hotel = (gSonHotelItem) getIntent().getParcelableExtra("Hotel");
        roomResult = (gSonHotelDetailModel.Result) getIntent().getParcelableExtra("DataHotel");

        roomFragment = HotelRoomFragment.newInstance(hotel, roomResult, dataHotel);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, roomFragment);
        transaction.commit();
    }

    /**
     * This overload is called only for activities declared with a persistable mode, and it just
     * defers to the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);


    }
}
