/*
 * Holds a hotel search response whose Results wrapper holds a list of Result entries. Only Result
 * is Parcelable, so single entries can be passed between Android components, but this code cannot
 * write the outer response or its Results wrapper to a Parcel. Result adds two boolean flags,
 * false by default, next to its text fields.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import indonesia.flight.gson.gSonDiagnostic;

import java.util.List;

public class gSonHotelSearch{

    public gSonDiagnostic diagnostic;
    public String output_type;
    public String id;
    public Results results;
    public String token;
    public String login_email;
    public String login_status;


    /**
     * A non-static inner class with a list that starts as null, so readers must check for null
     * before iterating.
     */
    public class Results {
        public List<Result> result = null;

    }

    public static class Result implements Parcelable{
        /**
         * Both flags start false and are each carried through the Parcel as one byte.
         */
        public boolean isHeader = false;
        public boolean isSearchString = false;
        public String id;
        public String weight;
        public String distance;
        public String skey;
        public String country_id;
        public String label;
        public String value;
        public String category;
        public String tipe;
        public String business_uri;

        public Result(){

        }

        protected Result(Parcel in) {
            // Any non-zero byte reads as true, and writeToParcel writes 1 for true and 0 for
            // false. These two reads must stay first to line up with the write order.
            isHeader = in.readByte() != 0;
            isSearchString = in.readByte() != 0;
            id = in.readString();
            weight = in.readString();
            distance = in.readString();
            skey = in.readString();
            country_id = in.readString();
            label = in.readString();
            value = in.readString();
            category = in.readString();
            tipe = in.readString();
            business_uri = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isHeader ? 1 : 0));
            dest.writeByte((byte) (isSearchString ? 1 : 0));
            // The ten string fields follow the two flag bytes in declaration order; writeString
            // accepts null, and readString returns it as null.
            dest.writeString(id);
            dest.writeString(weight);
            dest.writeString(distance);
            dest.writeString(skey);
            dest.writeString(country_id);
            dest.writeString(label);
            dest.writeString(value);
            dest.writeString(category);
            dest.writeString(tipe);
            dest.writeString(business_uri);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
