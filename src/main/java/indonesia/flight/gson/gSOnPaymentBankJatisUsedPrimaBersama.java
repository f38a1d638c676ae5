/*
 * A named group holding a list of step strings, made Parcelable so it can travel inside the
 * payment response and the steps holder. The name is written before the list and read back in that
 * same order.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSOnPaymentBankJatisUsedPrimaBersama implements Parcelable {
    public String name;
    public List<String> step;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeStringList(this.step);
    }

    public static final Parcelable.Creator<gSOnPaymentBankJatisUsedPrimaBersama> CREATOR = new Parcelable.Creator<gSOnPaymentBankJatisUsedPrimaBersama>() {
        @Override
        public gSOnPaymentBankJatisUsedPrimaBersama createFromParcel(Parcel source) {
            return new gSOnPaymentBankJatisUsedPrimaBersama(source);
        }

        @Override
        public gSOnPaymentBankJatisUsedPrimaBersama[] newArray(int size) {
            return new gSOnPaymentBankJatisUsedPrimaBersama[size];
        }
    };

    private gSOnPaymentBankJatisUsedPrimaBersama(Parcel in) {
        this.name = in.readString();
        // readStringList fills an existing list rather than returning one, so one is created
        // first. A null step list is written as a -1 count and reads back as an empty list rather
        // than null.
        if (step == null) {
            step = new ArrayList<>();
        }
        in.readStringList(this.step);
    }
}
