/*
 * Carries one passenger's values (baggage, names, age group, id number, birth date, gender,
 * account and contact fields) across an Android Parcel as fifteen strings. writeToParcel writes
 * them in one fixed order and the Parcel constructor reads them back in the same order. Adding,
 * removing or moving a field therefore means editing both at the same place.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

public class gSOnOrderPassengerHistory implements Parcelable {

	public String passanger_baggage;
	public String passanger_baggage_unit;
	public String passenger_name;
	public String passenger_age_group;
	public String passenger_id_number;
	public String passenger_birth_date;
	public String passenger_gender;
	public String account_salutation_name;
	public String account_first_name;
	public String account_last_name;
	public String address_country;
	public String account_phone;
	public String first_name;
	public String last_name;
	public String title;

	/**
	 * Android rebuilds instances through CREATOR; newArray only allocates an empty array.
	 */
	public static final Creator<gSOnOrderPassengerHistory> CREATOR = new Creator<gSOnOrderPassengerHistory>() {
		@Override
		public gSOnOrderPassengerHistory createFromParcel(Parcel in) {
			return new gSOnOrderPassengerHistory(in);
		}

		@Override
		public gSOnOrderPassengerHistory[] newArray(int size) {
			return new gSOnOrderPassengerHistory[size];
		}
	};

	protected gSOnOrderPassengerHistory(Parcel in) {
		passanger_baggage = (passanger_baggage == null) ? "" : passanger_baggage;
		passanger_baggage = in.readString();
		passanger_baggage_unit = (passanger_baggage_unit == null) ? ""
				: passanger_baggage_unit;
		passanger_baggage_unit = in.readString();
		// Each readString returns null where null was written, so absent values stay null after
		// the round trip.
		passenger_name = in.readString();
		passenger_age_group = in.readString();
		passenger_id_number = in.readString();
		passenger_birth_date = in.readString();
		passenger_gender = in.readString();
		account_salutation_name = in.readString();
		account_first_name = in.readString();
		account_last_name = in.readString();
		address_country = in.readString();
		account_phone = in.readString();
		first_name = in.readString();
		last_name = in.readString();
		title = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * These are fifteen writeString calls in field order. No presence bytes are needed because
	 * writeString encodes null itself.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(passanger_baggage);
		dest.writeString(passanger_baggage_unit);
		dest.writeString(passenger_name);
		dest.writeString(passenger_age_group);
		dest.writeString(passenger_id_number);
		dest.writeString(passenger_birth_date);
		dest.writeString(passenger_gender);
		dest.writeString(account_salutation_name);
		dest.writeString(account_first_name);
		dest.writeString(account_last_name);
		dest.writeString(address_country);
		dest.writeString(account_phone);
		dest.writeString(first_name);
		dest.writeString(last_name);
		dest.writeString(title);
	}
}
