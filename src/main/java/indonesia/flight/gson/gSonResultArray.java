/*
 * Wraps a list of flight results so it can travel as one Parcelable. writeToParcel hands the whole
 * list to writeTypedList, and the private Parcel constructor rebuilds it with
 * gSonFlightResult.CREATOR.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonResultArray implements Parcelable {
    public List<gSonFlightResult> result;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(result);
    }

    public gSonResultArray() {

    }

    private gSonResultArray(Parcel in) {
        // On a freshly built object the field is still null, so a new list is created each time
        // before readTypedList fills it.
        if (result == null) {
            result = new ArrayList<>();
        }
        in.readTypedList(result, gSonFlightResult.CREATOR);
    }

    public static final Parcelable.Creator<gSonResultArray> CREATOR = new Parcelable.Creator<gSonResultArray>() {
        @Override
        public gSonResultArray createFromParcel(Parcel in) {
            return new gSonResultArray(in);
        }

        @Override
        public gSonResultArray[] newArray(int size) {
            return new gSonResultArray[size];
        }
    };


}
