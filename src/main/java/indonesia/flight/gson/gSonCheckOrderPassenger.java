/*
 * Holds one passenger of a checked order as six Strings: baggage, name, age group, ID number,
 * birth date and gender. It implements Parcelable so it can travel inside
 * gSonCheckOrderCartDetail's passenger list. writeToParcel and the Parcel constructor handle the
 * six fields in the same order, and CREATOR lets readList rebuild each element.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonCheckOrderPassenger implements Parcelable {
    public String passanger_baggage;
    public String passenger_name;
    public String passenger_age_group;
    public String passenger_id_number;
    public String passenger_birth_date;
    public String passenger_gender;

    /**
     * Reads must follow the order of writeToParcel. A field written as a null string comes back
     * null.
     */
    protected gSonCheckOrderPassenger(Parcel in) {
        passanger_baggage = in.readString();
        passenger_name = in.readString();
        passenger_age_group = in.readString();
        passenger_id_number = in.readString();
        passenger_birth_date = in.readString();
        passenger_gender = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(passanger_baggage);
        dest.writeString(passenger_name);
        dest.writeString(passenger_age_group);
        dest.writeString(passenger_id_number);
        dest.writeString(passenger_birth_date);
        dest.writeString(passenger_gender);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<gSonCheckOrderPassenger> CREATOR = new Parcelable.Creator<gSonCheckOrderPassenger>() {
        @Override
        public gSonCheckOrderPassenger createFromParcel(Parcel in) {
            return new gSonCheckOrderPassenger(in);
        }

        @Override
        public gSonCheckOrderPassenger[] newArray(int size) {
            return new gSonCheckOrderPassenger[size];
        }
    };
}
