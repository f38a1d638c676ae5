/*
 * Carries one nearby business (distance, photo, name and URI) across an Android Parcel.
 * writeToParcel and the Parcel constructor share one field order, and distance is the only number.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonHotelDearbyModel implements Parcelable {
    public Double distance;
    public String business_primary_photo;
    public String business_name;
    public String business_uri;

    /**
     * CREATOR is what Android calls to rebuild instances from a Parcel.
     */
    public static final Creator<gSonHotelDearbyModel> CREATOR = new Creator<gSonHotelDearbyModel>() {
        @Override
        public gSonHotelDearbyModel createFromParcel(Parcel in) {
            return new gSonHotelDearbyModel(in);
        }

        @Override
        public gSonHotelDearbyModel[] newArray(int size) {
            return new gSonHotelDearbyModel[size];
        }
    };

    /**
     * The layout is one double then three strings. distance has no presence byte, so a missing
     * value is written as NaN and read back as null.
     */
    protected gSonHotelDearbyModel(Parcel in) {
        double d = in.readDouble();
        distance = Double.isNaN(d) ? null : d;
        business_primary_photo = in.readString();
        business_name = in.readString();
        business_uri = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A real NaN distance and a null one are written alike, so both come back as null.
        // Example: 1.5 goes out and comes back as 1.5.
        dest.writeDouble(distance != null ? distance : Double.NaN);
        dest.writeString(business_primary_photo);
        dest.writeString(business_name);
        dest.writeString(business_uri);
    }
}
