/*
 * Shows one promo banner image in a pager page and opens the promo detail when it is tapped.
 * newInstance stores the banner item and a position in the arguments, onCreateView binds the image
 * view, and onActivityCreated reads the item back, loads the image and sets the click handler.
 */
package indonesia.flight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import indonesia.flight.gson.gSonGetBanner;
import indonesia.flight.util.CustomImageViewFillWidth;

public class BannerFragment extends Fragment {
    private CustomImageViewFillWidth bannerImage;
    /**
     * items may be null; the page then shows the local default banner and ignores taps.
     */
    public static BannerFragment newInstance(gSonGetBanner.Datum items,int pos) {
        BannerFragment bannerFragment = new BannerFragment();
        Bundle data = new Bundle(1);
        data.putParcelable("items", items);
        data.putInt("pos",pos);
        bannerFragment.setArguments(data);
        return bannerFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.banner_item, container, false);
        bindViews(v);
        return v;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindViews(View v) {
        bannerImage=(CustomImageViewFillWidth)v.findViewById(R.id.imgView);
    }

    /**
     * Runs after onCreateView, so bannerImage is already bound when the image and listener are set
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int pos = getArguments().getInt("pos");
        final gSonGetBanner.Datum datum = (gSonGetBanner.Datum)getArguments().getParcelable("items");
        String url = datum== null ? null : datum.url;
        // With no item the local banner_bg is shown; otherwise Picasso shows banner_bg as a
        // placeholder until the remote image has loaded.
        if(datum == null)
        {
            bannerImage.setImageResource(R.drawable.banner_bg);
        }
        else
            Picasso.with(getContext()).load(datum.image).placeholder(R.drawable.banner_bg)
.into(bannerImage);

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(datum != null)//gak boleh null
                {
                    // startActivities stacks PromoActivity under PromoDetailActivity, so Back from
                    // the detail lands on the promo list rather than on the banner screen.
                    getActivity().startActivities(new Intent[]{new Intent(getActivity(), PromoActivity.class),new Intent(getActivity(), PromoDetailActivity.class).putExtra("detail_promo", datum)});
                }
            }
        });

    }
}
