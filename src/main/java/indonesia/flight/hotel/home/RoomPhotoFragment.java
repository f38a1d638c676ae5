/*
 * Displays one banner photo and opens the full photo list when tapped. newInstance stores the
 * photo, its index and optionally the whole photo set as arguments. onCreateView inflates the
 * layout and binds the image view, then onActivityCreated reads the arguments, loads the image
 * with Picasso and sets the click handler.
 */
package indonesia.flight.hotel.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import indonesia.flight.R;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonPhotoHotelDetail;
import indonesia.flight.hotel.HotelImageListActivity;
import indonesia.flight.util.CustomImageViewFillWidth;

public class RoomPhotoFragment extends Fragment {
    private CustomImageViewFillWidth imageView;
    gSonHotelDetailModel.AllPhoto allPhoto;
    /**
     * Variant without a photo set: a tap then opens the list with only the position.
     */
    public static RoomPhotoFragment newInstance(gSonPhotoHotelDetail items, int p) {
        RoomPhotoFragment f = new RoomPhotoFragment();
        Bundle bdl = new Bundle(1);
        bdl.putParcelable("items", items);
        bdl.putInt("pos", p);
        f.setArguments(bdl);
        return f;
    }

    public static RoomPhotoFragment newInstance(gSonHotelDetailModel.AllPhoto allPhoto, gSonPhotoHotelDetail items, int p) {
        RoomPhotoFragment f = new RoomPhotoFragment();
        Bundle bdl = new Bundle(1);
        bdl.putParcelable("items", items);
        bdl.putParcelable("data", allPhoto);
        bdl.putInt("pos", p);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banner_item, container, false);
        bindImageView(view);
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before onActivityCreated, which sets the image and the click listener on this view.
     */
    private void bindImageView(View view) {
        imageView = (CustomImageViewFillWidth) view.findViewById(R.id.imgView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int position = getArguments().getInt("pos");
        allPhoto = getArguments().getParcelable("data");
        final gSonPhotoHotelDetail photoDetail = getArguments().getParcelable("items");

        if ( photoDetail != null && photoDetail.file_name==null){

        }
        // A missing photo or file name shows the default banner drawable, and names containing
        // default-default show the hotel placeholder. For other names every ".s" is replaced by
        // ".room" before loading, so a.s.jpg becomes a.room.jpg.
        if(photoDetail==null || photoDetail.file_name==null){
            imageView.setImageResource(R.drawable.banner_bg);
        }else{
            if(!photoDetail.file_name.contains("default-default")) {
                String newURL = photoDetail.file_name.replace(".s", ".room");
                Picasso.with(getContext()).load(newURL).placeholder(R.drawable.banner_bg).into(imageView);
            } else {
                Picasso.with(getContext()).load(R.drawable.ic_hotel_placeholder).placeholder(R.drawable.banner_bg).into(imageView);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HotelImageListActivity.class);
                // The photo set is attached only when present, so the list screen may receive just
                // the position.
                if (allPhoto != null) {
                    intent.putExtra(HotelImageListActivity.dataExtra, allPhoto);
                }
                intent.putExtra(HotelImageListActivity.positionExtra, position);
                startActivity(intent);
                if (photoDetail != null) {
                }
            }
        });
    }
}
