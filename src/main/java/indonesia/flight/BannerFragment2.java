/*
 * Builds one page of the promo banner carousel from a parcelled promo entry. newInstance stores
 * the entry and its position as arguments, onCreateView inflates the page and keeps its image
 * view, and onActivityCreated reads the entry back to load the picture and wire the tap. The image
 * view field is set in onCreateView, so onActivityCreated relies on running after it, which the
 * fragment lifecycle guarantees.
 */
package indonesia.flight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import indonesia.flight.gson.gSonRQCodePromo;
import indonesia.flight.util.CustomImageViewFillWidth;

/**
 * One page of the QR promo banner carousel; a tap opens that promo's detail screen.
 */
public class BannerFragment2 extends Fragment {
    private CustomImageViewFillWidth bannerImage;

    /**
     * The entry travels in the argument bundle, so it is restored with the fragment when the
     * system recreates it.
     */
    public static BannerFragment2 newInstance(gSonRQCodePromo.Datum items, int pos) {
        BannerFragment2 bannerFragment = new BannerFragment2();
        Bundle data = new Bundle(2);
        data.putParcelable("items", items);
        data.putInt("pos", pos);
        bannerFragment.setArguments(data);
        return bannerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.banner_item, container, false);
        bannerImage = (CustomImageViewFillWidth) v.findViewById(R.id.imgView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final gSonRQCodePromo.Datum datum = getArguments().getParcelable("items");
        // A null datum shows the default banner image and the tap does nothing.
        if (datum == null || datum.image == null || datum.image.isEmpty()) {
            bannerImage.setImageResource(R.drawable.banner_bg);
        } else {
            // Picasso shows the default banner while the remote picture loads.
            Picasso.with(getContext()).load(datum.image).placeholder(R.drawable.banner_bg).into(bannerImage);
        }

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final datum, and the detail screen receives the whole
                // entry under the "data" extra.
                if (datum != null) {
                    startActivity(new Intent(getActivity(), QRCodePromoDetailActivity.class).putExtra("data", datum));
                }
            }
        });
    }
}
