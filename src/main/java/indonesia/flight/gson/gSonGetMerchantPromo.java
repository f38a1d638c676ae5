/*
 * Holds a merchant promo lookup response and lets the whole tree pass through an Android Parcel.
 * The response carries timing, status, message and currency, a Result with the promo's details,
 * and the QueryString sent with the request. Each class writes its fields in a fixed order in
 * writeToParcel and reads them back in that same order in its Parcel constructor, which its
 * CREATOR calls. The nested Result and QueryString travel inside the outer parcel through
 * writeValue and readValue.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonGetMerchantPromo implements Parcelable
{
    public double elapsed_time;
    public String status;
    public String message;
    public Result result;
    public QueryString query_string;
    public String currency;

    public gSonGetMerchantPromo()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The Parcel holds no field names,
     * so moving, adding or removing a field on only one side shifts every later read onto the
     * wrong bytes.
     */
    protected gSonGetMerchantPromo(Parcel in)
    {
        this.elapsed_time = in.readDouble();
        this.status = in.readString();
        this.message = in.readString();
        // readValue needs a class loader that can find Result, so it can look up Result.CREATOR
        // from the class name that writeValue stored. A null result was written as a null marker
        // and reads back as null.
        this.result = (Result) in.readValue(Result.class.getClassLoader());
        this.query_string = (QueryString) in.readValue(QueryString.class.getClassLoader());
        this.currency = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.elapsed_time);
        dest.writeString(this.status);
        dest.writeString(this.message);
        // writeValue tags the value with its kind and, for a Parcelable, with its class name
        // before its fields, so the reader can rebuild it. A null value is allowed here.
        dest.writeValue(this.result);
        dest.writeValue(this.query_string);
        dest.writeString(this.currency);
    }

    /**
     * Holds the device id and code sent with the request. It declares only a Parcel constructor,
     * so in the code shown, instances come from CREATOR.
     */
    public static class QueryString implements Parcelable
    {
        public String deviceID;
        public String qr_code;

        protected QueryString(Parcel in)
        {
            this.deviceID = in.readString();
            this.qr_code = in.readString();
        }

        public static final Creator<QueryString> CREATOR = new Creator<QueryString>() {

            @Override
            public QueryString createFromParcel(Parcel source) {
                return new QueryString(source);
            }

            @Override
            public QueryString[] newArray(int size) {
                return new QueryString[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.deviceID);
            dest.writeString(this.qr_code);
        }
    }

    /**
     * Holds the promo's details. The two int fields are written with writeInt, so unlike the
     * strings they can never be null, and they default to 0.
     */
    public static class Result implements Parcelable
    {
        public String promo_public_id;
        public String promo_name;
        public String image;
        public String description;
        public String terms_condition;
        public String how_to_use;
        public int is_limited_per_day;
        public String message;
        public String type;
        public String url;
        public int isAvailable;

        protected Result(Parcel in)
        {
            this.promo_public_id = in.readString();
            this.promo_name = in.readString();
            this.image = in.readString();
            this.description = in.readString();
            this.terms_condition = in.readString();
            this.how_to_use = in.readString();
            // This readInt and the one at the end must stay between the same strings as the
            // matching writeInt calls in writeToParcel.
            this.is_limited_per_day = in.readInt();
            this.message = in.readString();
            this.type = in.readString();
            this.url = in.readString();
            this.isAvailable = in.readInt();
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {

            @Override
            public Result createFromParcel(Parcel source)
            {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.promo_public_id);
            dest.writeString(this.promo_name);
            dest.writeString(this.image);
            dest.writeString(this.description);
            dest.writeString(this.terms_condition);
            dest.writeString(this.how_to_use);
            dest.writeInt(this.is_limited_per_day);
            dest.writeString(this.message);
            dest.writeString(this.type);
            dest.writeString(this.url);
            dest.writeInt(this.isAvailable);
        }
    }

    public static final Creator<gSonGetMerchantPromo> CREATOR = new Creator<gSonGetMerchantPromo>() {
        @Override
        public gSonGetMerchantPromo createFromParcel(Parcel in) {
            return new gSonGetMerchantPromo(in);
        }

        @Override
        public gSonGetMerchantPromo[] newArray(int size) {
            return new gSonGetMerchantPromo[size];
        }
    };
}
