/*
 * Pairs the departure and arrival airport details of a search result and lets the pair be sent
 * through an Android Parcel. The constructor reads the two fields in the same order that
 * writeToParcel writes them.
 */
package indonesia.flight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

public class AirportResult implements Parcelable {

    public AirportResultDetail departure;
    public AirportResultDetail arrival;


    protected AirportResult(Parcel in) {
        departure = ((AirportResultDetail) in.readValue(AirportResultDetail.class.getClassLoader()));
        arrival = ((AirportResultDetail) in.readValue(AirportResultDetail.class.getClassLoader()));
    }

    public static final Creator<AirportResult> CREATOR = new Creator<AirportResult>() {
        @Override
        public AirportResult createFromParcel(Parcel in) {
            return new AirportResult(in);
        }

        @Override
        public AirportResult[] newArray(int size) {
            return new AirportResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the class of each nested object, so the constructor can rebuild it
        // with readValue and the detail class loader. Swapping these two lines on one side alone
        // would swap departure and arrival.
        dest.writeValue(departure);
        dest.writeValue(arrival);
    }
}
