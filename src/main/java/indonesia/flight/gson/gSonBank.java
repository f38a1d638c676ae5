/*
 * Holds one bank account entry and makes it Parcelable, so lists of banks can be sent inside
 * payment responses. Its fields are photo_1, photo_2, Nama, Bank, Cabang, No_Rekening and
 * Destination. The public constructor sets every field to an empty string, so a freshly built
 * entry starts with no null fields. A parcelled entry can still hold nulls if they were null when
 * written.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonBank implements Parcelable {
    public String photo_1;
    public String photo_2;
    public String Nama;
    public String Bank;
    public String Cabang;
    public String No_Rekening;
    public String Destination;

    public gSonBank() {
        // Starting from empty strings means a new entry's fields are non-null until something
        // assigns them.
        photo_1 = "";
        photo_2 = "";
        Nama = "";
        Bank = "";
        Cabang = "";
        No_Rekening = "";
        Destination = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photo_1);
        dest.writeString(this.photo_2);
        dest.writeString(this.Nama);
        dest.writeString(this.Bank);
        dest.writeString(this.Cabang);
        dest.writeString(this.No_Rekening);
        dest.writeString(this.Destination);
    }

    /**
     * Reached only through CREATOR; reads the seven strings in the same order writeToParcel wrote
     * them.
     */
    private gSonBank(Parcel in) {
        this.photo_1 = in.readString();
        this.photo_2 = in.readString();
        this.Nama = in.readString();
        this.Bank = in.readString();
        this.Cabang = in.readString();
        this.No_Rekening = in.readString();
        this.Destination = in.readString();
    }

    public static final Creator<gSonBank> CREATOR = new Creator<gSonBank>() {
        public gSonBank createFromParcel(Parcel source) {
            return new gSonBank(source);
        }

        public gSonBank[] newArray(int size) {
            return new gSonBank[size];
        }
    };
}
