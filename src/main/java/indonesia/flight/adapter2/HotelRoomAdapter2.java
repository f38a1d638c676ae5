/*
 * Shows the bookable rooms of one hotel in a RecyclerView. Each bind fills a RoomViewHolder from
 * one room result: promo badge, breakfast and wifi indicators, current and struck-through old
 * price, rooms left and occupancy. A tap on the choose button opens AddOrderHotelActivity, and a
 * tap on the room layout opens HotelDetailRoomActivity. Both pass the room and the hotel held in
 * the hotel field at tap time, and the detail screen also gets hotelItem.
 */
package indonesia.flight.adapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.R;
import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.hotel.AddOrderHotelActivity;
import indonesia.flight.hotel.HotelDetailRoomActivity;
import indonesia.flight.hotel.HotelListBookActivity;
import indonesia.flight.util.AppUtils2;

import java.util.List;

public class HotelRoomAdapter2 extends RecyclerView.Adapter {

    private Context context;
    /**
     * Must be non-null, since getItemCount reads its size directly; the list is kept as given.
     */
    private List<gSonHotelDetailModel.Result> rooms;
    /**
     * Gives the language for plurals and the context for Picasso and image loading.
     */
    private HotelListBookActivity activity;
    DataHotel hotel;
    gSonHotelItem hotelItem;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRoomViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRoom((RoomViewHolder) viewHolder, position);
    }

    public HotelRoomAdapter2(Context context,List<gSonHotelDetailModel.Result> rooms, HotelListBookActivity activity, DataHotel hotel, gSonHotelItem hotelItem) {
        this.context = context;
        this.rooms = rooms;
        this.activity = activity;
        this.hotel = hotel;
        this.hotelItem = hotelItem;
    }

    public RoomViewHolder createRoomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_book_room, parent, false);
        return new RoomViewHolder(view);
    }

    public void bindRoom(final RoomViewHolder mHolder, final int position) {
        final gSonHotelDetailModel.Result mRoom = rooms.get(position);

        // A null or empty promo title hides the badge. For any other title, both branches below
        // overwrite the stripped text with "PROMO", so "<p>Diskon 20%</p>" and "Free night" both
        // show PROMO.
        if (mRoom.promo_title != null && !mRoom.promo_title.equalsIgnoreCase("")) {
            mHolder.promoText.setVisibility(View.VISIBLE);
            // Drops opening p tags with any attributes, ignoring case, and lowercase closing p
            // tags.
            mHolder.promoText.setText(mRoom.promo_title.replaceAll("(?i)<p.*?>", "").replaceAll("</p>", ""));

            if (mRoom.promo_title.contains("%") || mRoom.promo_title.contains("Diskon") || mRoom.promo_title.contains("Discount")){
                mHolder.promoText.setVisibility(View.VISIBLE);
                mHolder.promoText.setText("PROMO");

            } else if(!mRoom.promo_title.equalsIgnoreCase("")) {
                mHolder.promoText.setVisibility(View.VISIBLE);
                mHolder.promoText.setText("PROMO");

            }
        } else
            mHolder.promoText.setVisibility(View.GONE);

        // with_breakfasts must be non-null. This text stays only for values other than "0" and
        // "1", which are set again further down.
        String breakfast = mRoom.with_breakfasts.equalsIgnoreCase("1") ? context.getResources().getString(R.string.hotel_free_breakfast) : context
                .getResources().getString(R.string.hotel_room_only);

        mHolder.breakfastText.setText(breakfast);
        mHolder.hotelName.setText(mRoom.room_name);
        // price must parse as a double, for example "450000", before AppUtils2.formatPrice formats
        // it.
        mHolder.priceText.setText(AppUtils2.formatPrice(Double.parseDouble(mRoom.price)));

        // room_available must be an integer string: "3" with "en" gives "3", the room string plus
        // "s", then the left string, while "1" or any other language keeps the plain string.
        String room =(Integer.parseInt(mRoom.room_available) > 1 && activity.getLanguage().equalsIgnoreCase("en")) ? context.getResources().getString(R.string.hotel_fragment_home_room)+"s" : context.getResources().getString(R.string.hotel_fragment_home_room);
        mHolder.roomsLeftText.setText(mRoom.room_available+" "+room+" "+context.getResources().getString(R.string.hotel_book_left));

        if (mRoom.max_occupancy != null && !mRoom.max_occupancy.equalsIgnoreCase(""))
            mHolder.maxOccupancyText.setText(context.getResources().getString(R.string.hotel_max_occupancy).replace("{count}", mRoom.max_occupancy));
        // The struck-through old price is set even when it equals the current price; the view is
        // hidden in that case and shown otherwise.
        if (mRoom.oldprice != null && mRoom.price != null) {
            if (mRoom.oldprice.equalsIgnoreCase(mRoom.price))
                mHolder.oldPriceText.setVisibility(TextView.GONE);
            else
                mHolder.oldPriceText.setVisibility(TextView.VISIBLE);
            // oldprice must parse as a double whenever both prices are present.
            mHolder.oldPriceText.setText(AppUtils2.formatPrice(Double.parseDouble(mRoom.oldprice)));
            // Adds the strike-through flag and keeps the other paint flags.
            mHolder.oldPriceText.setPaintFlags(mHolder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (mRoom.oldprice == null)
            mHolder.oldPriceText.setVisibility(TextView.INVISIBLE);

        if (mRoom.photo_url != null && !mRoom.photo_url.equalsIgnoreCase(""))
            AppUtils2.loadImageSized(activity,mRoom.photo_url, mHolder.roomImage, 90);

        // "0" gives the grey icon and the without-breakfast text, "1" the red icon and free
        // breakfast; any other value leaves the icon as it was and keeps the text set above.
        if (mRoom.with_breakfasts.equalsIgnoreCase("0")) {
            Picasso.with(activity).load(R.drawable.ic_breakfast_grey).into(mHolder.breakfastIcon);
            mHolder.breakfastText.setText(activity.getResources().getString(R.string.hotel_without_breakfast));
        } else if (mRoom.with_breakfasts.equalsIgnoreCase("1")) {
            Picasso.with(activity).load(R.drawable.ic_breakfast_red).into(mHolder.breakfastIcon);
            mHolder.breakfastText.setText(activity.getResources().getString(R.string.hotel_free_breakfast));
        }

        // Becomes true once any facility contains "Wifi", matched case-sensitively: ["AC", "Free
        // Wifi"] gives true, ["wifi"] gives false.
        Boolean wifiStatus = false;
        if (mRoom.room_facility != null && mRoom.room_facility.size() > 0) {

            for (String status : mRoom.room_facility)
                wifiStatus = status.contains("Wifi") ? true : wifiStatus;
        }

        if (wifiStatus) {
            Picasso.with(activity).load(R.drawable.ic_wifi_red).into(mHolder.wifiIcon);
            mHolder.wifiText.setText(activity.getResources().getString(R.string.hotel_free_wifi));
        } else {
            Picasso.with(activity).load(R.drawable.ic_wifi_grey).into(mHolder.wifiIcon);
            mHolder.wifiText.setText(activity.getResources().getString(R.string.hotel_without_wifi));
        }

        mHolder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Choosing a room passes the hotel under "mDataHotel" and the room under
                // "DataHotel".
                Intent intent = new Intent(context,
                        AddOrderHotelActivity.class);

                intent.putExtra("mDataHotel",hotel);
                intent.putExtra("DataHotel",mRoom);
                context.startActivity(intent);
            }
        });

        mHolder.roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The detail screen also receives the hotel item under "Hotel".
                Intent intent = new Intent(context, HotelDetailRoomActivity.class);
                intent.putExtra("mDataHotel",hotel);
                intent.putExtra("Hotel",hotelItem);
                intent.putExtra("DataHotel",mRoom);
                context.startActivity(intent);
            }
        });


    }

    /**
     * The listeners read this field when tapped, so existing rows use the new hotel without
     * rebinding.
     */
    public void setHotel(DataHotel hotel) {
        this.hotel = hotel;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public class RoomViewHolder extends RecyclerView.ViewHolder {

        ImageView roomImage;
        TextView promoText;
        TextView breakfastText;
        TextView hotelName;
        TextView priceText;
        TextView roomsLeftText;
        TextView oldPriceText;
        Button chooseButton;
        CardView cardView;
        TextView viewDetailText;
        ImageView breakfastIcon;
        ImageView wifiIcon;
        TextView wifiText;
        TextView maxOccupancyText;
        LinearLayout roomLayout;

        public RoomViewHolder(View itemView) {

            super(itemView);
            // Views are looked up once per inflated row and reused on every bind.
            roomImage = (ImageView) itemView.findViewById(R.id.ivHotelRoom);
            promoText = (TextView) itemView.findViewById(R.id.textviewPromo);
            breakfastText = (TextView) itemView.findViewById(R.id.tvBreakfast);
            hotelName = (TextView) itemView.findViewById(R.id.tvHotelName);
            priceText = (TextView) itemView.findViewById(R.id.tvPricePerday);
            roomsLeftText = (TextView) itemView.findViewById(R.id.tvRoomleft);
            oldPriceText = (TextView) itemView.findViewById(R.id.tvOldPrice);
            chooseButton = (Button) itemView.findViewById(R.id.btnChooseRoom);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            viewDetailText = (TextView) itemView.findViewById(R.id.btnViewBookDetail);
            breakfastIcon = (ImageView) itemView.findViewById(R.id.ivBreakfast);
            wifiIcon = (ImageView) itemView.findViewById(R.id.ivWifi);
            wifiText = (TextView) itemView.findViewById(R.id.tvWifi);
            maxOccupancyText = (TextView) itemView.findViewById(R.id.tvMaxOccupancy);
            roomLayout = (LinearLayout) itemView.findViewById(R.id.layout);


        }
    }
}
