/*
 * Wraps the list of flight segments for one flight result and parcels it as a typed list. Each
 * element is written through its own writeToParcel, without a class name per item.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonFlightResultFlightInfos implements Parcelable{

    public List<gSonFlightResultFlightInfo> flight_info;


    public static final Creator<gSonFlightResultFlightInfos> CREATOR = new Creator<gSonFlightResultFlightInfos>() {
        @Override
        public gSonFlightResultFlightInfos createFromParcel(Parcel in) {
            return new gSonFlightResultFlightInfos(in);
        }

        @Override
        public gSonFlightResultFlightInfos[] newArray(int size) {
            return new gSonFlightResultFlightInfos[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores no element types, so the reader must supply
        // gSonFlightResultFlightInfo.CREATOR itself.
        dest.writeTypedList(flight_info);
    }

    private gSonFlightResultFlightInfos(Parcel in) {
        // readTypedList fills a list passed in, so one is created first. Its elements are then
        // rebuilt through gSonFlightResultFlightInfo.CREATOR.
        if(flight_info == null) flight_info = new ArrayList<>();
        in.readTypedList(flight_info, gSonFlightResultFlightInfo.CREATOR);
    }

}
