/*
 * Holds a promo list response and makes it Parcelable, including its nested promo entries. The
 * outer object writes its scalar fields in a fixed order, with the non-Parcelable Result in the
 * middle, encoded by hand; each Datum parcels itself. The protected Parcel constructor must read
 * in exactly the order writeToParcel writes.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class gSonRQCodePromo implements Parcelable {
    /**
     * Public no-arg constructor, since the Parcel constructor is protected and not usable for
     * normal creation.
     */
    public gSonRQCodePromo() {}

    public double elapsed_time;
    public String status;
    public String message;
    public Result result;
    public String api_version;
    public String currency;
    public int login_status;
    public String token;
    public String token_tiket;

    /**
     * Non-static inner class with no Parcelable support; Gson can fill it, and writeToParcel
     * parcels its data list directly.
     */
    public class Result {
        public List<Datum> data;
    }

    /**
     * Declared static so it can hold its own static CREATOR and be built from a Parcel without an
     * enclosing gSonRQCodePromo.
     */
    public static class Datum implements Parcelable {
        public String page_public_id;
        public String title;
        public String image;
        public String description;
        public String location;
        public String terms_condition;
        public String how_to_use;
        public String promo_period;

        /**
         * Reads the eight strings in the same order writeToParcel at the bottom of this class
         * writes them.
         */
        protected Datum(Parcel in) {
            page_public_id = in.readString();
            title = in.readString();
            image = in.readString();
            description = in.readString();
            location = in.readString();
            terms_condition = in.readString();
            how_to_use = in.readString();
            promo_period = in.readString();
        }

        public static final Creator<Datum> CREATOR = new Creator<Datum>() {
            @Override
            public Datum createFromParcel(Parcel in) {
                return new Datum(in);
            }

            @Override
            public Datum[] newArray(int size) {
                return new Datum[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(page_public_id);
            dest.writeString(title);
            dest.writeString(image);
            dest.writeString(description);
            dest.writeString(location);
            dest.writeString(terms_condition);
            dest.writeString(how_to_use);
            dest.writeString(promo_period);
        }
    }

    // parcelable part
    protected gSonRQCodePromo(Parcel in) {
        elapsed_time = in.readDouble();
        status = in.readString();
        message = in.readString();
        // Mirrors the presence flag and data list; a null result round-trips as null.
        if (in.readByte() != 0) {
            // Created inside the outer constructor, so the new Result is tied to this instance.
            result = new Result();
            // If a null data list was written, this reads back null rather than an empty list.
            result.data = in.createTypedArrayList(Datum.CREATOR);
        }
        api_version = in.readString();
        currency = in.readString();
        // Read as int to match writeInt; a mismatch here would misalign token and token_tiket.
        login_status = in.readInt();
        token = in.readString();
        token_tiket = in.readString();
    }

    public static final Creator<gSonRQCodePromo> CREATOR = new Creator<gSonRQCodePromo>() {
        @Override
        public gSonRQCodePromo createFromParcel(Parcel in) {
            return new gSonRQCodePromo(in);
        }

        @Override
        public gSonRQCodePromo[] newArray(int size) {
            return new gSonRQCodePromo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sequence must match the protected constructor step for step; for example with result
        // null the byte 0 is written and no list follows, so the reader goes straight to
        // api_version.
        dest.writeDouble(elapsed_time);
        dest.writeString(status);
        dest.writeString(message);
        // Result is not Parcelable, so write a presence flag and its data list.
        dest.writeByte((byte) (result == null ? 0 : 1));
        if (result != null) {
            dest.writeTypedList(result.data);
        }
        dest.writeString(api_version);
        dest.writeString(currency);
        dest.writeInt(login_status);
        dest.writeString(token);
        dest.writeString(token_tiket);
    }

}
