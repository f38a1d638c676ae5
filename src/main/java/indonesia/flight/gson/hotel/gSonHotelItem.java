/*
 * Holds one hotel list entry (location names, price and old price, ratings, facilities, stay
 * length and a toolbar title) and flattens it to a Parcel and back. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. The one nested object goes through
 * writeValue and readValue, and the facility list is preceded by a presence byte.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonHotelItem implements Parcelable {

    public String province_name;
    public String kecamatan_name;
    public String kelurahan_name;
    public String business_uri;
    public String photo_primary;
    public String star_rating;
    public String id;
    public String room_available;
    /**
     * Coordinates are kept as strings here, unlike the Double fields in
     * gSonHotelDetailModel.General.
     */
    public String latitude;
    public String longitude;
    public String room_max_occupancies;
    public String rating;
    public gSonTripAdvisorRating tripadvisor_avg_rating;
    public String room_facility_name;
    public String oldprice;
    public String address;
    public String wifi;
    public String promo_name;
    public String price;
    public String total_price;
    public String regional;
    public String name;
    public String hotel_id;
    public List<String> hotel_facilities = null;
    public String lama_tinggal;
    public String tittle_toolbar;

    /**
     * Reads the fields in the order writeToParcel writes them. name comes back already unescaped,
     * because the write side replaced each "&amp;" before writing.
     */
    public gSonHotelItem(Parcel in) {
        province_name = in.readString();
        kecamatan_name = in.readString();
        kelurahan_name = in.readString();
        business_uri = in.readString();
        photo_primary = in.readString();
        star_rating = in.readString();
        id = in.readString();
        room_available = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        room_max_occupancies = in.readString();
        rating = in.readString();
        // readValue returns null if null was written for the rating object.
        tripadvisor_avg_rating = (gSonTripAdvisorRating) in.readValue(gSonTripAdvisorRating.class.getClassLoader());
        room_facility_name = in.readString();
        oldprice = in.readString();
        address = in.readString();
        wifi = in.readString();
        promo_name = in.readString();
        price = in.readString();
        total_price = in.readString();
        regional = in.readString();
        name = in.readString();
        hotel_id = in.readString();
        // A 0x01 byte means a list of strings follows; 0x00 means the field stays null and nothing
        // more is read for it.
        if (in.readByte() == 0x01) {
            hotel_facilities = new ArrayList<String>();
            in.readList(hotel_facilities, String.class.getClassLoader());
        } else {
            hotel_facilities = null;
        }
        lama_tinggal = in.readString();
        tittle_toolbar = in.readString();
    }

    /**
     * Builds an empty entry in code; every field then starts null.
     */
    public gSonHotelItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province_name);
        dest.writeString(kecamatan_name);
        dest.writeString(kelurahan_name);
        dest.writeString(business_uri);
        dest.writeString(photo_primary);
        dest.writeString(star_rating);
        dest.writeString(id);
        dest.writeString(room_available);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(room_max_occupancies);
        dest.writeString(rating);
        dest.writeValue(tripadvisor_avg_rating);
        dest.writeString(room_facility_name);
        dest.writeString(oldprice);
        dest.writeString(address);
        dest.writeString(wifi);
        dest.writeString(promo_name);
        dest.writeString(price);
        dest.writeString(total_price);
        dest.writeString(regional);
        // The hotel name is unescaped on write: "A &amp; B" becomes "A & B". Only the parceled
        // copy changes. The null check keeps replace from being called on a missing name.
        dest.writeString(name == null ? null : name.replace("&amp;", "&"));
        dest.writeString(hotel_id);
        if (hotel_facilities == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(hotel_facilities);
        }
        dest.writeString(lama_tinggal);
        dest.writeString(tittle_toolbar);
    }

    /**
     * Entry point the platform uses to rebuild an item. newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Parcelable.Creator<gSonHotelItem> CREATOR = new Parcelable.Creator<gSonHotelItem>() {
        @Override
        public gSonHotelItem createFromParcel(Parcel in) {
            return new gSonHotelItem(in);
        }

        @Override
        public gSonHotelItem[] newArray(int size) {
            return new gSonHotelItem[size];
        }
    };

}
