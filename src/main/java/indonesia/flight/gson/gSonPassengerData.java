/*
 * Holds one passenger's booking data and lets it cross an Android Parcel. The data covers ids,
 * type, name and title, identity number, birth date, adult index, passport fields and checked
 * baggage. When the object is built with the public no-arg constructor, eleven fields start as "-"
 * and two as "". writeToParcel turns every null field into "" on the object itself before writing.
 * The private Parcel constructor reads all seventeen strings back in that same order.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonPassengerData implements Parcelable
{
    /**
     * order_passenger_id, order_detail_id, type and title have no initializer, so they stay null
     * until set. writeToParcel then sends each of them as "".
     */
    public String order_passenger_id;
    public String order_detail_id;
    public String type;

    /**
     * The "-" initializers give a placeholder when the object is built with the no-arg
     * constructor. The Parcel constructor replaces every one of them with what was written.
     */
    public String first_name = "-";
    public String last_name = "-";
    public String title;

    public String id_number = "";
    public String birth_date = "-";
    public String adult_index = "-";
    public String passport_no = "-";
    public String passport_expiry = "-";
    public String passport_issuing_country = "-";
    public String passport_nationality = "-";
    public String check_in_baggage = "-";
    public String check_in_baggage_size = "-";
    public String passport_issued_date = "-";

    public String check_in_baggage_unit = "";

    /**
     * Field initializers run before this body, and each read then overwrites them. A parceled copy
     * therefore shows "-" only where "-" itself was written. Example: a null title is written as
     * "", so the copy has title "" rather than null.
     */
    private gSonPassengerData(Parcel in){
        this.order_passenger_id = in.readString();
        this.order_detail_id = in.readString();
        this.type = in.readString();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.title = in.readString();
        this.id_number = in.readString();
        this.birth_date = in.readString();
        this.adult_index = in.readString();
        this.passport_no = in.readString();
        this.passport_expiry = in.readString();
        this.passport_issuing_country = in.readString();
        this.passport_nationality = in.readString();
        this.check_in_baggage = in.readString();
        this.check_in_baggage_size = in.readString();
        this.passport_issued_date = in.readString();
        this.check_in_baggage_unit = in.readString();
    }

    public gSonPassengerData()
    {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each pair first stores "" in the field when it is null, then writes the field. After
        // writing, this object no longer holds nulls, and a copy read back from the Parcel has no
        // null strings.
        this.order_passenger_id = this.order_passenger_id == null ? "":this.order_passenger_id;
        dest.writeString(this.order_passenger_id);
        this.order_detail_id = this.order_detail_id == null ? "":this.order_detail_id;
        dest.writeString(this.order_detail_id);
        this.type = this.type == null ? "":this.type;
        dest.writeString(this.type);
        this.first_name = this.first_name == null ? "":this.first_name;
        dest.writeString(this.first_name);
        this.last_name = this.last_name == null ? "":this.last_name;
        dest.writeString(this.last_name);
        this.title = this.title == null ? "":this.title;
        dest.writeString(this.title);
        this.id_number = this.id_number == null ? "":this.id_number;
        dest.writeString(this.id_number);
        this.birth_date = this.birth_date == null ? "":this.birth_date;
        dest.writeString(this.birth_date);
        this.adult_index = this.adult_index == null ? "":this.adult_index;
        dest.writeString(this.adult_index);
        this.passport_no = this.passport_no == null ? "":this.passport_no;
        dest.writeString(this.passport_no);
        this.passport_expiry = this.passport_expiry == null ? "":this.passport_expiry;
        dest.writeString(this.passport_expiry);
        this.passport_issuing_country = this.passport_issuing_country == null ? "":this.passport_issuing_country;
        dest.writeString(this.passport_issuing_country);
        this.passport_nationality = this.passport_nationality == null ? "":this.passport_nationality;
        dest.writeString(this.passport_nationality);
        this.check_in_baggage = this.check_in_baggage == null ? "":this.check_in_baggage;
        dest.writeString(this.check_in_baggage);
        this.check_in_baggage_size = this.check_in_baggage_size == null ? "":this.check_in_baggage_size;
        dest.writeString(this.check_in_baggage_size);
        this.passport_issued_date = this.passport_issued_date == null ? "":this.passport_issued_date;
        dest.writeString(this.passport_issued_date);
        this.check_in_baggage_unit = this.check_in_baggage_unit == null ? "":this.check_in_baggage_unit;
        dest.writeString(this.check_in_baggage_unit);
    }

    public static final Creator<gSonPassengerData> CREATOR = new Creator<gSonPassengerData>() {

        @Override
        public gSonPassengerData createFromParcel(Parcel source) {
            return new gSonPassengerData(source);
        }

        @Override
        public gSonPassengerData[] newArray(int size) {
            return new gSonPassengerData[size];
        }
    };
}
