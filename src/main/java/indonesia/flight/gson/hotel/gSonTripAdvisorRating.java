/*
 * Holds a rating summary (average, review count and two addresses, all as strings) and passes it
 * through an Android Parcel. The four strings are written and read in the same fixed order.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonTripAdvisorRating implements Parcelable {

    public String avg_rating;
    public String image_url;
    public String review_count;
    public String url;

    /**
     * The constructor is protected, so code outside the package and its subclasses gets instances
     * only through CREATOR from a Parcel, reading the same four strings in write order.
     */
    protected gSonTripAdvisorRating(Parcel in) {
        avg_rating = in.readString();
        image_url = in.readString();
        review_count = in.readString();
        url = in.readString();
    }

    public static final Creator<gSonTripAdvisorRating> CREATOR = new Creator<gSonTripAdvisorRating>() {
        @Override
        public gSonTripAdvisorRating createFromParcel(Parcel in) {
            return new gSonTripAdvisorRating(in);
        }

        @Override
        public gSonTripAdvisorRating[] newArray(int size) {
            return new gSonTripAdvisorRating[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avg_rating);
        dest.writeString(image_url);
        dest.writeString(review_count);
        dest.writeString(url);
    }
}
