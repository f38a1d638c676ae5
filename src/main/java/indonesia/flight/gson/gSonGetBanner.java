/*
 * Holds a banner or promo listing: elapsed time, status, message, currency, and a Result whose
 * data list contains Datum entries with promo text, codes, image fields and share texts. All three
 * classes are Android Parcelable and nest inside one another. The outer writeToParcel hands result
 * to writeValue, Result writes its Datum list with writeList, and each Datum writes its own
 * fields. In every class the Parcel constructor must read the same types in the same order that
 * writeToParcel writes them.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonGetBanner implements Parcelable {

    public double elapsed_time;

    public String status;

    public String message;

    public String currency;

    public Result result;

    /**
     * Creates an instance directly, with every field at its default: zero elapsed time and null
     * references.
     */
    public gSonGetBanner(){}

    /**
     * Reads in write order, where currency comes after result even though it is declared before
     * it.
     */
    protected gSonGetBanner(Parcel in) {
        elapsed_time = in.readDouble();
        status = in.readString();
        message = in.readString();
        // readValue rebuilds the Result through its CREATOR, found via the Result class loader. It
        // returns null if a null result was written.
        result = (Result) in.readValue(Result.class.getClassLoader());
        currency = in.readString();
    }



    public static class Result implements Parcelable {

        public List<Datum> data;


        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        /**
         * The leading byte records whether data was null. 0x01 means a list follows and is read
         * into a new ArrayList, and any other byte leaves data null, so a null list and an empty
         * list stay distinct after a round trip.
         */
        protected Result(Parcel in) {
            if (in.readByte() == 0x01) {
                data = new ArrayList<Datum>();
                // readList rebuilds each element with readValue, so the Datum class loader is
                // needed to find Datum and its CREATOR.
                in.readList(data, Datum.class.getClassLoader());
            } else {
                data = null;
            }
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (data == null) {
                dest.writeByte((byte) (0x00));
            } else {
                dest.writeByte((byte) (0x01));
                // writeList writes each Datum through writeValue, which records its class so
                // readList can rebuild it.
                dest.writeList(data);
            }
        }


    }


    /**
     * One banner or promo entry. All fields are strings except product, a nullable list of
     * strings, and the int promo_ladies.
     */
    public static class Datum implements Parcelable {

        public String url;

        public String uri;

        public String judul;

        public String meta_description;

        public String syarat_ketentuan;

        public String tanpa_syarat;

        public String promo_value;

        public String promo_code;

        public String image;

        public String image_small;

        public String image_long;

        public String image_tutorial;

        public String description;

        public String short_description_mobile;

        public String short_description_home;

        public String short_description_promo;

        public String fb_share;

        public String tw_share;

        public String gp_share;

        public String date_description;

        public List<String> product;

        public String link_type;

        public String promo_code_share;

        public String syarat_ketentuan_share;

        public int promo_ladies;

        public String promo_ladies_code;

        public String description_mobile;

        public String image_phone;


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

        /**
         * The parcel order differs from the declaration order: image_phone follows image_tutorial,
         * and description_mobile comes before promo_ladies. writeToParcel uses the same sequence,
         * so both methods must change together.
         */
        protected Datum(Parcel in) {
            url = in.readString();
            uri = in.readString();
            judul = in.readString();
            meta_description = in.readString();
            syarat_ketentuan = in.readString();
            tanpa_syarat = in.readString();
            promo_value = in.readString();
            promo_code = in.readString();
            image = in.readString();
            image_small = in.readString();
            image_long = in.readString();
            image_tutorial = in.readString();
            image_phone = in.readString();
            description = in.readString();
            short_description_mobile = in.readString();
            short_description_home = in.readString();
            short_description_promo = in.readString();
            fb_share = in.readString();
            tw_share = in.readString();
            gp_share = in.readString();
            date_description = in.readString();
            // Follows the same presence-byte rule as Result.data. For example, a two-element
            // product parcels as 0x01 followed by the list, while a null product is just 0x00 and
            // comes back null.
            if (in.readByte() == 0x01) {
                product = new ArrayList<String>();
                in.readList(product, String.class.getClassLoader());
            } else {
                product = null;
            }
            link_type = in.readString();
            promo_code_share = in.readString();
            syarat_ketentuan_share = in.readString();
            description_mobile = in.readString();
            // promo_ladies is the only int here, so it is read with readInt between two string
            // reads.
            promo_ladies = in.readInt();
            promo_ladies_code = in.readString();

        }



        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(uri);
            dest.writeString(judul);
            dest.writeString(meta_description);
            dest.writeString(syarat_ketentuan);
            dest.writeString(tanpa_syarat);
            dest.writeString(promo_value);
            dest.writeString(promo_code);
            dest.writeString(image);
            dest.writeString(image_small);
            dest.writeString(image_long);
            dest.writeString(image_tutorial);
            dest.writeString(image_phone);
            dest.writeString(description);
            dest.writeString(short_description_mobile);
            dest.writeString(short_description_home);
            dest.writeString(short_description_promo);
            dest.writeString(fb_share);
            dest.writeString(tw_share);
            dest.writeString(gp_share);
            dest.writeString(date_description);
            // A null product writes only the 0x00 byte and no list, matching the reader above.
            if (product == null) {
                dest.writeByte((byte) (0x00));
            } else {
                dest.writeByte((byte) (0x01));
                dest.writeList(product);
            }
            dest.writeString(link_type);
            dest.writeString(promo_code_share);
            dest.writeString(syarat_ketentuan_share);
            dest.writeString(description_mobile);
            // promo_ladies sits between description_mobile and promo_ladies_code. Moving it on one
            // side only would misalign every later read.
            dest.writeInt(promo_ladies);
            dest.writeString(promo_ladies_code);

        }


    }

    public static final Creator<gSonGetBanner> CREATOR = new Creator<gSonGetBanner>() {
        @Override
        public gSonGetBanner createFromParcel(Parcel in) {
            return new gSonGetBanner(in);
        }

        @Override
        public gSonGetBanner[] newArray(int size) {
            return new gSonGetBanner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // elapsed_time is a primitive double, so it needs no presence byte, and an unset value
        // parcels as 0.0.
        dest.writeDouble(elapsed_time);
        dest.writeString(status);
        dest.writeString(message);
        // writeValue stores the Result's type before its contents and writes a null marker for a
        // null result, so no extra flag byte is needed here.
        dest.writeValue(result);
        dest.writeString(currency);
    }





}
