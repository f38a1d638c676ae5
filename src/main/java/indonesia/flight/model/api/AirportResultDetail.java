/*
 * Describes one airport (code, name, time zone, country, province, city and an image list) and
 * writes it into a Parcel. Six strings go first, in declaration order. A one-byte flag then tells
 * whether the image list follows, so a null list comes back as null rather than as an empty list.
 */
package indonesia.flight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AirportResultDetail  implements Parcelable {

    public String airport_code;
    public String airport_name;
    public String airport_tz;
    public String country_id;
    public String province_name;
    public String city_name;
    public List<String> images = null;

    protected AirportResultDetail(Parcel in) {
        airport_code = in.readString();
        airport_name = in.readString();
        airport_tz = in.readString();
        country_id = in.readString();
        province_name = in.readString();
        city_name = in.readString();
        // A flag of 0x01 means writeToParcel wrote the list. Any other byte, including 0x00,
        // leaves images null.
        if (in.readByte() == 0x01) {
            images = new ArrayList<String>();
            in.readList(images, String.class.getClassLoader());
        } else {
            images = null;
        }
    }

    public static final Creator<AirportResultDetail> CREATOR = new Creator<AirportResultDetail>() {
        @Override
        public AirportResultDetail createFromParcel(Parcel in) {
            return new AirportResultDetail(in);
        }

        @Override
        public AirportResultDetail[] newArray(int size) {
            return new AirportResultDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(airport_code);
        dest.writeString(airport_name);
        dest.writeString(airport_tz);
        dest.writeString(country_id);
        dest.writeString(province_name);
        dest.writeString(city_name);
        // The flag byte lets the reader tell null from empty. A null list writes only 0x00, while
        // an empty list writes 0x01 followed by the list itself.
        if (images == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(images);
        }
    }
}
