/*
 * Describes an available payment option and makes both it and its nested group type Parcelable.
 * The option carries a link, text, message, type, description, image strings and a list of payment
 * groups. Unlike the typed-list classes beside it, each list here is preceded by a flag byte: 0x01
 * when present and 0x00 when null, so a null list comes back as null rather than empty. The
 * constructor must read the five strings, then the image flag and list, then the group flag and
 * list, matching writeToParcel exactly.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonAvailablePayments implements Parcelable {
    public String link;
    public String text;
    public String message;
    public String type;
    public String desc;
    public List<String> app_images;
    public List<PaymentGroup> payment_group;

    protected gSonAvailablePayments(Parcel in) {
        this.link = in.readString();
        this.text = in.readString();
        this.message = in.readString();
        this.type = in.readString();
        this.desc = in.readString();

        // Only a flag of exactly 0x01 reads a list. Any other byte leaves the field null and
        // consumes no list data.
        if (in.readByte() == 0x01) {
            app_images = new ArrayList<>();
            // readList appends into the list it is given, using the class loader to resolve each
            // element.
            in.readList(app_images, String.class.getClassLoader());
        } else {
            app_images = null;
        }

        if (in.readByte() == 0x01) {
            payment_group = new ArrayList<>();
            // writeList stored each group as a tagged Parcelable value with its class name, so the
            // PaymentGroup class loader is needed to find its CREATOR.
            in.readList(payment_group, PaymentGroup.class.getClassLoader());
        } else {
            payment_group = null;
        }
    }

    public static final Creator<gSonAvailablePayments> CREATOR = new Creator<gSonAvailablePayments>() {
        @Override
        public gSonAvailablePayments createFromParcel(Parcel in) {
            return new gSonAvailablePayments(in);
        }

        @Override
        public gSonAvailablePayments[] newArray(int size) {
            return new gSonAvailablePayments[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.link);
        dest.writeString(this.text);
        dest.writeString(this.message);
        dest.writeString(this.type);
        dest.writeString(this.desc);

        // The flag byte written here is what the constructor checks before it reads the list.
        if (app_images == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(app_images);
        }

        if (payment_group == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(payment_group);
        }
    }

    /**
     * One group within a payment option: six strings, written and read in the same order by
     * writeToParcel and the Parcel constructor.
     */
    public static class PaymentGroup implements Parcelable {
        public String type;
        public String link;
        public String text;
        public String message;
        public String images;
        public String desc;

        public static final Creator<PaymentGroup> CREATOR = new Creator<PaymentGroup>() {
            @Override
            public PaymentGroup createFromParcel(Parcel in) {
                return new PaymentGroup(in);
            }

            @Override
            public PaymentGroup[] newArray(int size) {
                return new PaymentGroup[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.link);
            dest.writeString(this.text);
            dest.writeString(this.message);
            dest.writeString(this.images);
            dest.writeString(this.desc);
        }

        /**
         * Protected, so besides CREATOR it is reachable from this package and from subclasses.
         */
        protected PaymentGroup(Parcel in) {
            this.type = in.readString();
            this.link = in.readString();
            this.text = in.readString();
            this.message = in.readString();
            this.images = in.readString();
            this.desc = in.readString();
        }
    }
}
