/*
 * Groups passengers into adult, child and infant lists. The three cross an Android Parcel as typed
 * lists of passenger data, written and read in that order.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonPassengers implements Parcelable
{
    public List<gSonPassengerData> adult;
    public List<gSonPassengerData> child;
    public List<gSonPassengerData> infant;

    public gSonPassengers()
    {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.adult);
        dest.writeTypedList(this.child);
        dest.writeTypedList(this.infant);
    }

    private gSonPassengers(Parcel in) {
        // None of the lists has an initializer, so each is null here. Each is replaced by an empty
        // list, which readTypedList then fills with items built by the passenger data CREATOR.
        if(adult == null)
        {
            adult = new ArrayList<>();
        }
        if(child == null)
        {
            child = new ArrayList<>();
        }
        if(infant == null)
        {
            infant = new ArrayList<>();
        }

        in.readTypedList(this.adult, gSonPassengerData.CREATOR);
        in.readTypedList(this.child, gSonPassengerData.CREATOR);
        in.readTypedList(this.infant, gSonPassengerData.CREATOR);
    }

    public static final Parcelable.Creator<gSonPassengers> CREATOR = new Parcelable.Creator<gSonPassengers>() {

        @Override
        public gSonPassengers createFromParcel(Parcel source) {
            return new gSonPassengers(source);
        }

        @Override
        public gSonPassengers[] newArray(int size) {
            return new gSonPassengers[size];
        }
    };
}
