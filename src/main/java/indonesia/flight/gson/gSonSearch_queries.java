/*
 * Holds a flight search query, route, dates and passenger counts, as a Parcelable. writeToParcel
 * writes four strings then three ints, and the private Parcel constructor reads them back in that
 * same order through CREATOR.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonSearch_queries implements Parcelable {
    public String from;
    public String to;
    public String date;
    public String ret_date;
    public int adult;
    public int child;
    public int infant;

    public gSonSearch_queries()
    {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.date);
        dest.writeString(this.ret_date);
        dest.writeInt(this.adult);
        dest.writeInt(this.child);
        dest.writeInt(this.infant);
    }
    /**
     * Private, so outside code gets parcel-built instances only through CREATOR.
     */
    private gSonSearch_queries(Parcel in) {
        this.from = in.readString();
        this.to = in.readString();
        this.date = in.readString();
        this.ret_date = in.readString();
        this.adult = in.readInt();
        this.child = in.readInt();
        this.infant = in.readInt();
    }
    public static final Parcelable.Creator<gSonSearch_queries> CREATOR = new Parcelable.Creator<gSonSearch_queries>() {
        @Override
        public gSonSearch_queries createFromParcel(Parcel source) {
            return new gSonSearch_queries(source);
        }
        @Override
        public gSonSearch_queries[] newArray(int size) {
            return new gSonSearch_queries[size];
        }
    };
}
