/*
 * Groups three named step sets as fields and makes the holder Parcelable. Each field is written
 * with writeParcelable and read with readParcelable in the same order: Prima, then Bersama, then
 * Permata. writeParcelable records a null field as null, so a missing group reads back as null.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSOnPaymentBankJatisUsedSteps implements Parcelable {
    public gSOnPaymentBankJatisUsedPrimaBersama Prima;
    public gSOnPaymentBankJatisUsedPrimaBersama Bersama;
    public gSOnPaymentBankJatisUsedPrimaBersama Permata;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.Prima, flags);
        dest.writeParcelable(this.Bersama, flags);
        dest.writeParcelable(this.Permata, flags);
    }

    public static final Parcelable.Creator<gSOnPaymentBankJatisUsedSteps> CREATOR = new Parcelable.Creator<gSOnPaymentBankJatisUsedSteps>() {
        @Override
        public gSOnPaymentBankJatisUsedSteps createFromParcel(Parcel source) {
            return new gSOnPaymentBankJatisUsedSteps(source);
        }

        @Override
        public gSOnPaymentBankJatisUsedSteps[] newArray(int size) {
            return new gSOnPaymentBankJatisUsedSteps[size];
        }
    };

    private gSOnPaymentBankJatisUsedSteps(Parcel in) {
        // The step type's class loader lets readParcelable find its CREATOR; these three reads
        // must stay in the written order.
        this.Prima = in.readParcelable(gSOnPaymentBankJatisUsedPrimaBersama.class.getClassLoader());
        this.Bersama = in.readParcelable(gSOnPaymentBankJatisUsedPrimaBersama.class.getClassLoader());
        this.Permata = in.readParcelable(gSOnPaymentBankJatisUsedPrimaBersama.class.getClassLoader());
    }
}
