/*
 * Shows hotel search results in a RecyclerView with endless scrolling. A null entry in the list is
 * drawn as a loading row, and every other entry as a hotel card with photo, stars, price, rooms
 * left, facility icons, promo label and TripAdvisor rating. The constructor hooks a scroll
 * listener that calls the LoadMoreListener once when the end of the list is near, then blocks
 * further calls until resetLoading is called. Items are added through addItem or through the
 * shared list from getItems. Tapping a card opens the hotel detail screen with that item and its
 * position.
 */
package indonesia.flight.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.R;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.hotel.HotelDetailActivity;
import indonesia.flight.hotel.HotelSearchListActivity;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class HotelListAdapter extends RecyclerView.Adapter {

    /**
     * View type constants for getItemViewType: 1 for hotel rows, 0 for the loading row shown for a
     * null entry.
     */
    private final int TYPE_HOTEL = 1;
    private final int TYPE_LOADING = 0;
    private Activity activity;
    private List<gSonHotelItem> items;

    private RecyclerView recyclerView;
    private ItemClickListener itemClickListener;

    private LoadMoreListener loadMoreListener;
    /**
     * Set true when a load is requested and cleared only by resetLoading, so onLoadMore fires once
     * per page.
     */
    private boolean loading;
    private int lastVisiblePosition, itemCount;
    /**
     * How many rows before the end a load is requested; with 1 it fires when the last row comes
     * into view.
     */
    private int threshold = 1;

    public HotelListAdapter(Activity activity, RecyclerView recyclerView, ArrayList<gSonHotelItem> item) {
        this.activity = activity;
        this.items = item;
        initDefaultClickListener();
        this.recyclerView = recyclerView;

        // The load-more hook is added only for a LinearLayoutManager or a subclass; with other
        // layout managers onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 items and last visible position 19, 20 <= 19 + 1 holds, so
                    // a load starts; at position 18 it does not.
                    if (!loading && itemCount <= (lastVisiblePosition + threshold)) {
                        DebugLog.logInfo("zz", "load more jalan");
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is set, so a listener added later is not
                        // called until resetLoading.
                        loading = true;
                    }
                }

            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, so callers add null to show the spinner and remove
        // it when data arrives.
        return items.get(position) != null ? TYPE_HOTEL : TYPE_LOADING;
    }

    /**
     * Out-of-range positions are ignored.
     */
    public void removeItem(int position){
        if(position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);

            // The range change rebinds the rows after the removed one, since each card's click
            // handler keeps the position it was bound with.
            notifyItemRangeChanged(position, items.size());
        }
    }

    public void resetLoading(){
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Called from the constructor, so itemClickListener is set before any row is bound;
     * setItemClickListener replaces it.
     */
    private void initDefaultClickListener() {
        // this listener will do nothing
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than TYPE_HOTEL gets the loading layout.
        if (viewType == TYPE_HOTEL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_hotel_row, parent, false);
            vh = new HotelViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_item, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    /**
     * Empties the list without notifying the RecyclerView; the caller must call a notify method
     * afterwards.
     */
    public void clearItems(){
        items.clear();
        items.clear();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HotelViewHolder) {

            // item is not null here, since a null entry gets TYPE_LOADING and therefore a
            // ProgressViewHolder.
            final gSonHotelItem item = items.get(position);

            // The photo URL has "sq2" replaced with "room" before loading, "&amp;" in the name is
            // turned back into "&", and a null or empty star rating shows 0 stars.
            AppUtils2.loadImage(activity, item.photo_primary.replace("sq2", "room"), ((HotelViewHolder) holder).image);
            ((HotelViewHolder) holder).name.setText(item.name.replace("&amp;", "&"));

            ((HotelViewHolder) holder).ratingBar.setRating(item.star_rating == null || item.star_rating.equalsIgnoreCase("") ? 0 : Float.parseFloat(item.star_rating));

            ((HotelViewHolder) holder).card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The detail screen gets the bound position under "Position" and the item
                    // under "DataHotel".
                    Intent hotelDetailIntent = new Intent(activity, HotelDetailActivity.class);
                    hotelDetailIntent.putExtra("Position", position);
                    hotelDetailIntent.putExtra("DataHotel", item);
                    activity.startActivity(hotelDetailIntent);
                }
            });

            // The room word gets a plain "s" only when more than one room is left and
            // getLanguage() returns "en", ignoring case. Any exception, such as a count that is
            // not a number or an activity that is not a HotelSearchListActivity, leaves the word
            // empty. Example: "3" in English shows "3", the room word plus "s", then the left-text
            // string.
            String strRoom = "";
            try {
                if(Integer.parseInt(item.room_available) > 1 && ((HotelSearchListActivity)activity).getLanguage().equalsIgnoreCase("en")){
                    strRoom = activity.getResources().getString(R.string.hotel_fragment_home_room) + "s";
                }else {
                    strRoom = activity.getResources().getString(R.string.hotel_fragment_home_room);
                }
            }catch (Exception e){}

            // Counts of 8 or more, or a count that is not a number, show no text.
            if(item.room_available != null && item.room_available.matches("\\d+") && Integer.parseInt(item.room_available) < 8) {
                ((HotelViewHolder) holder).roomAvailable.setText(item.room_available + " " + strRoom + " " + activity.getResources().getString(R.string.hotel_book_left));
            } else {
                ((HotelViewHolder) holder).roomAvailable.setText("");
            }

            // Facility names match ignoring case: "Wifi" lights the wifi icon, and "Kolam renang"
            // or "Pool" lights the pool icon. Each icon loads red when present and grey otherwise,
            // so a recycled row is always reset.
            Boolean isHasWifi = false, isHasPool = false;

            if (item.hotel_facilities!=null) {
                if (item.hotel_facilities.size() > 0) {
                    for (String facility : item.hotel_facilities) {
                        if (facility.equalsIgnoreCase("Wifi")) {
                            isHasWifi = true;
                        }

                        if (facility.equalsIgnoreCase("Kolam renang") || facility.equalsIgnoreCase("Pool")) {
                            isHasPool = true;
                        }
                    }
                }
            }

            Picasso.with(activity)
                    .load( isHasWifi ? R.drawable.ic_wifi_red : R.drawable.ic_wifi_grey )
                    .into(((HotelViewHolder) holder).wifiIcon);

            Picasso.with(activity)
                    .load( isHasPool ? R.drawable.ic_pool_red : R.drawable.ic_pool_grey )
                    .into(((HotelViewHolder) holder).poolIcon);

            // The old price is hidden but keeps its space (INVISIBLE) when it is null, equals the
            // price as a string, or is "0.00". Otherwise it is shown struck through next to the
            // current price. Both values are parsed with Double.parseDouble before formatting.
            if (item.oldprice == null) {
                ((HotelViewHolder) holder).oldPrice.setVisibility( View.INVISIBLE);
                ((HotelViewHolder) holder).price.setText(AppUtils2.formatPrice(Double.parseDouble(item.price)));
            }else if (item.oldprice.equalsIgnoreCase(item.price) || item.oldprice.equalsIgnoreCase("0.00")){
                ((HotelViewHolder) holder).oldPrice.setVisibility(View.INVISIBLE);
                ((HotelViewHolder) holder).price.setText(AppUtils2.formatPrice(Double.parseDouble(item.price)));
            }else{
                ((HotelViewHolder) holder).oldPrice.setVisibility(View.VISIBLE);
                ((HotelViewHolder) holder).oldPrice.setPaintFlags(((HotelViewHolder) holder).oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((HotelViewHolder) holder).oldPrice.setText(AppUtils2.formatPrice(Double.parseDouble(item.oldprice)));
                ((HotelViewHolder) holder).price.setText(AppUtils2.formatPrice(Double.parseDouble(item.price)));
            }

            // The checks run in order and are case-sensitive: "TOP HOTEL" shows the badge, a name
            // with "%", "Diskon" or "Discount" shows the fixed text "PROMO", any other non-empty
            // name is shown as it is, and an empty name hides both.
            if(item.promo_name.contains("TOP HOTEL")){
                ((HotelViewHolder) holder).topHotelBadge.setVisibility(View.VISIBLE);
                ((HotelViewHolder) holder).promoLabel.setVisibility( View.GONE);
            }else if(item.promo_name.contains("%") || item.promo_name.contains("Diskon") || item.promo_name.contains("Discount")){
                ((HotelViewHolder) holder).promoLabel.setVisibility( View.VISIBLE);
                ((HotelViewHolder) holder).promoLabel.setText("PROMO");
                ((HotelViewHolder) holder).topHotelBadge.setVisibility(View.GONE);
            }else if (!item.promo_name.equalsIgnoreCase("") && !item.promo_name.contains("TOP HOTEL")){
                ((HotelViewHolder) holder).promoLabel.setVisibility(View.VISIBLE);
                ((HotelViewHolder) holder).promoLabel.setText(item.promo_name);
                ((HotelViewHolder) holder).topHotelBadge.setVisibility(View.GONE);
            }else {
                ((HotelViewHolder) holder).topHotelBadge.setVisibility(View.GONE);
                ((HotelViewHolder) holder).promoLabel.setVisibility( View.GONE);
            }

            // The TripAdvisor block shows only when an image URL is present, and the review count
            // is shown in brackets.
            if(item.tripadvisor_avg_rating != null && item.tripadvisor_avg_rating.image_url != null){
                ((HotelViewHolder) holder).tripadvisorLayout.setVisibility(View.VISIBLE);
                ((HotelViewHolder) holder).reviewCount.setText("(" + item.tripadvisor_avg_rating.review_count + " " + activity.getResources().getString(R.string.hotel_review) + ")");
                // The rating image is resized to 86 by 14 dp, converted to pixels by
                // AppUtils2.dpToPx.
                Picasso.with(activity).load(item.tripadvisor_avg_rating.image_url).resize(AppUtils2.dpToPx(activity, 86), AppUtils2.dpToPx(activity, 14)).into(((HotelViewHolder) holder).tripadvisorRating);
            }else {
                ((HotelViewHolder) holder).tripadvisorLayout.setVisibility(View.GONE);
            }

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Loading rows are counted too, since they are entries in the same list.
        return items.size();
    }

    /**
     * Returns the adapter's own list, so changes made through it show only after a notify call.
     */
    public List<gSonHotelItem> getItems() {
        return items;
    }

    /**
     * Stores the toolbar title on the item before adding it; like clearItems, it does not notify
     * the RecyclerView.
     */
    public void addItem(gSonHotelItem data, String tittle) {
        data.tittle_toolbar = tittle;
        items.add(data);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface LoadMoreListener{
        void onLoadMore();
    }

    public class HotelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, price, oldPrice, roomAvailable, reviewCount, promoLabel;
        ImageView image, wifiIcon, poolIcon, topHotelBadge, tripadvisorRating;
        RatingBar ratingBar;
        LinearLayout tripadvisorLayout;
        CardView card;

        public HotelViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textViewHotelName);
            image = (ImageView) itemView.findViewById(R.id.imagehotel);
            price = (TextView) itemView.findViewById(R.id.tvNormalPrice);
            oldPrice = (TextView) itemView.findViewById(R.id.tvGimmickPrice);
            roomAvailable = (TextView) itemView.findViewById(R.id.tvRoomAvailable);
            reviewCount = (TextView) itemView.findViewById(R.id.tvTotalReviewer);
            wifiIcon = (ImageView) itemView.findViewById(R.id.ivWifi);
            poolIcon = (ImageView) itemView.findViewById(R.id.ivAC);
            tripadvisorLayout = (LinearLayout) itemView.findViewById(R.id.layout_tripadvisor);
            topHotelBadge = (ImageView) itemView.findViewById(R.id.ivTopHotel);
            promoLabel = (TextView) itemView.findViewById(R.id.textviewPromo);
            tripadvisorRating = (ImageView) itemView.findViewById(R.id.ratingTripadvisor);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingHotel);
            card = (CardView) itemView.findViewById(R.id.card_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // After the constructor the listener is non-null unless null is passed to
            // setItemClickListener; the position is read at click time.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
