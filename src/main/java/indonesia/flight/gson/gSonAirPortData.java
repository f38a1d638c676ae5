/*
 * Describes an airport as ten String fields: code, international marker, names, business ids, and
 * country, city, province and location names. It is Parcelable. The public no-argument constructor
 * leaves every field null for direct creation, while CREATOR rebuilds an instance through the
 * private Parcel constructor. writeToParcel and that constructor handle the ten strings in the
 * same order, which is the declaration order.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonAirPortData implements Parcelable {
    public static final Creator<gSonAirPortData> CREATOR = new Creator<gSonAirPortData>() {
        @Override
        public gSonAirPortData createFromParcel(Parcel in) {
            return new gSonAirPortData(in);
        }

        @Override
        public gSonAirPortData[] newArray(int size) {
            return new gSonAirPortData[size];
        }
    };

    public String airport_code;
    public String international;
    public String trans_name_id;
    public String business_name;
    public String business_name_trans_id;
    public String business_id;
    public String country_name;
    public String city_name;
    public String province_name;
    public String location_name;

    /**
     * Needed because declaring the private Parcel constructor removes the implicit default
     * constructor.
     */
    public gSonAirPortData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so any of these fields may be null and will read back as null.
        dest.writeString(this.airport_code);
        dest.writeString(this.international);
        dest.writeString(this.trans_name_id);
        dest.writeString(this.business_name);
        dest.writeString(this.business_name_trans_id);
        dest.writeString(this.business_id);
        dest.writeString(this.country_name);
        dest.writeString(this.city_name);
        dest.writeString(this.province_name);
        dest.writeString(this.location_name);
    }

    private gSonAirPortData(Parcel in) {
        this.airport_code = in.readString();
        this.international = in.readString();
        this.trans_name_id = in.readString();
        this.business_name = in.readString();
        this.business_name_trans_id = in.readString();
        this.business_id = in.readString();
        this.country_name = in.readString();
        this.city_name = in.readString();
        this.province_name = in.readString();
        this.location_name = in.readString();
    }
}
