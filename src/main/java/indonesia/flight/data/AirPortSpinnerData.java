/*
 * Holds one airport entry for a picker list: code, location, country, airport name, a country
 * position and a favourite flag. toString and toStringHTML render the entry as location followed
 * by the code in brackets, and Parcelable lets the object pass between Android components.
 */
package indonesia.flight.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class AirPortSpinnerData implements Parcelable {
    public String airport_code = "";
    public String location_name = "";
    public String country_name = "";
    public String airport_name = "";
    private boolean fav = false;

    /**
     * Stays 0 unless the five-argument constructor sets it.
     */
    public int country_pos;

    public AirPortSpinnerData(String airport_code, String location_name, String country_name, String airport_name, int country_pos) {
        this.airport_code = airport_code;
        this.location_name = location_name;
        this.country_name = country_name;
        this.country_pos = country_pos;
        this.airport_name = airport_name;
    }

    public AirPortSpinnerData(String airport_code, String location_name, String country_name, String airport_name) {
        this.airport_code = airport_code;
        this.location_name = location_name;
        this.country_name = country_name;
        this.airport_name = airport_name;
    }

    /**
     * Only code, location and fav are set here, so country_name and airport_name keep their ""
     * defaults; fav is auto-unboxed, so passing null throws NullPointerException.
     */
    public AirPortSpinnerData(Boolean fav, String airport_code, String location_name, Context context) {
        this.airport_code = airport_code;
        this.location_name = location_name;
        this.fav = fav;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected AirPortSpinnerData(Parcel in) {
        airport_code = in.readString();
        location_name = in.readString();
        country_name = in.readString();
        country_pos = in.readInt();
        fav = in.readByte() != 0;
    }

    public static final Creator<AirPortSpinnerData> CREATOR = new Creator<AirPortSpinnerData>() {
        @Override
        public AirPortSpinnerData createFromParcel(Parcel in) {
            return new AirPortSpinnerData(in);
        }

        @Override
        public AirPortSpinnerData[] newArray(int size) {
            return new AirPortSpinnerData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(airport_code);
        dest.writeString(location_name);
        dest.writeString(country_name);
        dest.writeInt(country_pos);
        // The flag travels as one byte, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (fav ? 1 : 0));
    }

    public boolean isFav() {
        return fav;
    }

    @Override
    public String toString() {
        return location_name +
                " " + "(" + airport_code + ")";
    }


    /**
     * Same text as toString but with the code wrapped in bold, coloured font tags, so it only
     * looks as intended where the string is interpreted as HTML.
     */
    public String toStringHTML() {
        return location_name +
                " " + "(" + "<b><font color=\"#ce2e2a\">" + airport_code + "</font></b>" + ")";
    }
}
