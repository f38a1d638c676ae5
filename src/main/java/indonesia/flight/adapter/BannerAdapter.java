/*
 * Shows promo banners in a RecyclerView and opens PromoDetailActivity for the banner that is
 * tapped. Banners arrive one at a time through addBanner and are removed together by clearBanners;
 * the adapter's count is always the size of that list. A tap goes from the row view's onClick to
 * the holder's current adapter position, then to itemClickListener, which reads the banner at that
 * position. Binding fills the image, title, value and date from the banner and hides each one
 * whose field is empty, so a recycled holder shows nothing from its previous banner.
 */
package indonesia.flight.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.PromoDetailActivity;
import indonesia.flight.R;
import indonesia.flight.gson.gSonGetBanner;
import indonesia.flight.util.CustomImageViewFillWidth;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    private List<gSonGetBanner.Datum> banners;
    private Activity activity;
    /**
     * Holders read this field when a tap happens, not when they are created, so a listener set
     * later through setItemClickListener also applies to rows already on screen.
     */
    ItemClickListener itemClickListener;

    public BannerAdapter(Activity activity){
        this.activity = activity;
        this.banners = new ArrayList<>();
         // The banner is looked up by position when the tap happens, so it follows later additions
         // to the list. It is passed whole under the key "detail_promo", which requires Datum to
         // be Serializable or Parcelable for putExtra to accept it.
         ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                gSonGetBanner.Datum banner = banners.get(position);
                Intent i = new Intent(view.getContext(), PromoDetailActivity.class);
                i.putExtra("detail_promo", banner);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BannerAdapter.this.activity.startActivity(i);
            }
        };
        setItemClickListener(itemClickListener);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public BannerAdapter.BannerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return inflateRow(viewGroup, viewType);
    };

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position){
        bindBanner(holder, position);
    }

    /**
     * The new banner is appended, and its index is reported as inserted. For example, with 3
     * banners the add makes the size 4 and notifies index 3.
     */
    public void addBanner(gSonGetBanner.Datum banner) {
        banners.add(banner);
        notifyItemInserted(banners.size() - 1);
    }

    /**
     * Nothing is notified when the list is already empty, so repeated clears cause no redraw.
     */
    public void clearBanners() {
        if(banners != null && banners.isEmpty() == false) {
            banners.clear();
            notifyDataSetChanged();
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CustomImageViewFillWidth imageView;
        public TextView titleText, valueText, dateText;
        public LinearLayout dateLayout;

        public BannerViewHolder(View view){
            super(view);
            imageView = (CustomImageViewFillWidth) view.findViewById(R.id.imgView);
            titleText = (TextView) view.findViewById(R.id.textViewTeaser);
            valueText = (TextView) view.findViewById(R.id.textViewNominal);
            dateLayout = (LinearLayout) view.findViewById(R.id.layoutTanggal);
            dateText = (TextView) view.findViewById(R.id.textViewTanggal);
            // The whole row is the click target, and it forwards to onClick below.
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition is the holder's current position in the adapter data, which is
            // the index used with banners in the listener.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemClickListener != null) itemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Every banner uses the single row_promo layout, and viewType is ignored. attachToRoot is
     * false because RecyclerView adds the view to the parent itself.
     */
    public BannerViewHolder inflateRow(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_promo, parent, false);
        return new BannerViewHolder(view);
    }

    public void bindBanner(final BannerViewHolder bannerViewHolder, final int position){
        final gSonGetBanner.Datum banner = banners.get(position);

        // Only this field is read without a null check, so image must not be null. When the image
        // is empty the view is hidden.
        if(banner.image.isEmpty())
        {
            bannerViewHolder.imageView.setVisibility(View.GONE);
        }
        else
        {
            bannerViewHolder.imageView.setVisibility(View.VISIBLE);

            // banner_bg is shown while Picasso loads the image into the view.
            Picasso.with(activity).load(banner.image)
                    .placeholder(R.drawable.banner_bg).into(
bannerViewHolder.imageView);
        }

        // A null title and an empty title are handled the same way, and both hide the text view.
        if(banner.short_description_mobile != null && !banner.short_description_mobile.isEmpty())
        {
            bannerViewHolder.titleText.setText(banner.short_description_mobile);
            bannerViewHolder.titleText.setVisibility(View.VISIBLE);
        }
        else
        {
            bannerViewHolder.titleText.setVisibility(View.GONE);
        }

        if(banner.promo_value != null && !banner.promo_value.isEmpty())
        {
            bannerViewHolder.valueText.setText(banner.promo_value);
            bannerViewHolder.valueText.setVisibility(View.VISIBLE);
        }
        else
        {
            bannerViewHolder.valueText.setVisibility(View.GONE);
        }

        // The whole date layout is hidden or shown, not only its text view, so its surrounding
        // views go away with an empty date.
        if(banner.date_description != null && !banner.date_description.equals(""))
        {
            bannerViewHolder.dateText.setText(banner.date_description);
            bannerViewHolder.dateLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            bannerViewHolder.dateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount(){
        return banners.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }
}
