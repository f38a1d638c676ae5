/*
 * Bundles one flight search as a Parcelable: the query, a round-trip flag, detail blocks for each
 * direction and the departure and return result lists. Each nested object goes through
 * writeParcelable, so their types must themselves be Parcelable. The private Parcel constructor
 * restores fields in the order writeToParcel wrote them.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonSearchFlightUsed implements Parcelable {
    public gSonDiagnostic diagnostic;
    /**
     * Stored in the parcel as byte 1 or 0 and restored by comparing with 1.
     */
    public boolean round_trip = false;
    public gSonSearch_queries search_queries;
    public gSonDet go_det;
    public gSonDet ret_det;
    public gSonResultArray departures;
    public gSonResultArray returns;


    public gSonSearchFlightUsed() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class along with its data and accepts null, so
        // missing nested parts round-trip as null.
        dest.writeParcelable(this.diagnostic, flags);
        dest.writeByte(this.round_trip ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.search_queries, flags);
        dest.writeParcelable(this.go_det, flags);
        dest.writeParcelable(this.ret_det, flags);
        dest.writeParcelable(this.departures, flags);
        dest.writeParcelable(this.returns, flags);
    }


    private gSonSearchFlightUsed(Parcel in) {

        // This class's loader is passed so the stored class names of nested objects can be
        // resolved; order must match the writes above.
        this.diagnostic = in.readParcelable(gSonSearchFlightUsed.class.getClassLoader());
        this.round_trip = in.readByte() == 1;
        this.search_queries = in.readParcelable(gSonSearchFlightUsed.class.getClassLoader());
        this.go_det = in.readParcelable(gSonSearchFlightUsed.class.getClassLoader());
        this.ret_det = in.readParcelable(gSonSearchFlightUsed.class.getClassLoader());
        this.departures = in.readParcelable(gSonSearchFlightUsed.class.getClassLoader());
        this.returns = in.readParcelable(gSonSearchFlightUsed.class.getClassLoader());

    }

    public static final Parcelable.Creator<gSonSearchFlightUsed> CREATOR = new Parcelable.Creator<gSonSearchFlightUsed>() {
        @Override
        public gSonSearchFlightUsed createFromParcel(Parcel in) {
            return new gSonSearchFlightUsed(in);
        }

        @Override
        public gSonSearchFlightUsed[] newArray(int size) {
            return new gSonSearchFlightUsed[size];
        }
    };
}
