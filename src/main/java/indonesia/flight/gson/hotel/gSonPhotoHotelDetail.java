/*
 * Holds one hotel photo entry, a file name and a photo type, and can be written to and read from
 * an Android Parcel as two strings in that order.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

public class gSonPhotoHotelDetail implements Parcelable {
    public String file_name;
    public String photo_type;

    /**
     * Reads file_name and then photo_type, the same order writeToParcel uses; a null string comes
     * back as null.
     */
    public gSonPhotoHotelDetail(Parcel in){
        file_name = in.readString();
        photo_type = in.readString();
    }

    public gSonPhotoHotelDetail(){

    }

    public static final Creator<gSonPhotoHotelDetail> CREATOR = new Creator<gSonPhotoHotelDetail>() {
        @Override
        public gSonPhotoHotelDetail createFromParcel(Parcel in) {
            return new gSonPhotoHotelDetail(in);
        }

        @Override
        public gSonPhotoHotelDetail[] newArray(int size) {
            return new gSonPhotoHotelDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file_name);
        dest.writeString(photo_type);
    }
}
