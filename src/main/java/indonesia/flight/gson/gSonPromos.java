/*
 * Wraps a list of promo results and lets it cross an Android Parcel as one typed list.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonPromos implements Parcelable
{
    public List<gSonPromosResult> result;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.result);
    }

    private gSonPromos(Parcel in){
        // result has no initializer, so it is null here. The new list gives readTypedList a target
        // to fill with items built by the promo result CREATOR.
        if(result == null)
        {
            result = new ArrayList<>();
        }
        in.readTypedList(this.result, gSonPromosResult.CREATOR);
    }

    public static final Parcelable.Creator<gSonPromos> CREATOR = new Parcelable.Creator<gSonPromos>() {

        @Override
        public gSonPromos createFromParcel(Parcel source) {
            return new gSonPromos(source);
        }

        @Override
        public gSonPromos[] newArray(int size) {
            return new gSonPromos[size];
        }
    };
}
