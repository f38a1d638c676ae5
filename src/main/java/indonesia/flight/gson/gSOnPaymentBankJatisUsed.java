/*
 * Carries a payment response and makes it Parcelable so Android can pass it between components.
 * Its contents are a diagnostic, a nested result, the orderId, vanumber, message, login_status, id
 * and token strings, a grand total and a list of named step groups. A Parcel holds no field names,
 * so writeToParcel and the private Parcel constructor must handle the fields in exactly the same
 * order. CREATOR is what Android calls to rebuild an instance, and it delegates to that
 * constructor.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSOnPaymentBankJatisUsed implements Parcelable {
    public gSonDiagnostic diagnostic;
    public gSOnPaymentBankJatisUsedResult result;
    public String output_type;
    public String orderId;
    public String vanumber;
    public String message;
    public Double grand_total;
    public String login_status;
    public String id;
    public String token;
    public List<gSOnPaymentBankJatisUsedPrimaBersama> steps;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.diagnostic, flags);
        dest.writeString(this.output_type);
        dest.writeString(this.orderId);
        dest.writeString(this.vanumber);
        dest.writeString(this.message);
        // writeValue tags the value with its type, so a null grand_total survives and reads back
        // as null rather than 0.
        dest.writeValue(this.grand_total);
        dest.writeString(this.login_status);
        dest.writeString(this.id);
        dest.writeString(this.token);
        dest.writeParcelable(this.result, flags);
        dest.writeTypedList(this.steps);
    }

    public static final Parcelable.Creator<gSOnPaymentBankJatisUsed> CREATOR = new Parcelable.Creator<gSOnPaymentBankJatisUsed>() {
        @Override
        public gSOnPaymentBankJatisUsed createFromParcel(Parcel source) {
            return new gSOnPaymentBankJatisUsed(source);
        }

        @Override
        public gSOnPaymentBankJatisUsed[] newArray(int size) {
            return new gSOnPaymentBankJatisUsed[size];
        }
    };

    /**
     * Reached only through CREATOR; each read mirrors one write in writeToParcel, in the same
     * position.
     */
    private gSOnPaymentBankJatisUsed(Parcel in) {
        this.diagnostic = in.readParcelable(gSonDiagnostic.class.getClassLoader());
        this.output_type = in.readString();
        this.orderId = in.readString();
        this.vanumber = in.readString();
        this.message = in.readString();
        this.grand_total = (Double) in.readValue(Double.class.getClassLoader());
        this.login_status = in.readString();
        this.id = in.readString();
        this.token = in.readString();
        this.result = in.readParcelable(gSOnPaymentBankJatisUsedResult.class.getClassLoader());

        // readTypedList fills a list it is given instead of returning one, so the list must exist
        // first. A steps list that was null when written (a -1 count) therefore comes back empty,
        // not null.
        if (steps == null) {
            steps = new ArrayList<>();
        }
        in.readTypedList(this.steps, gSOnPaymentBankJatisUsedPrimaBersama.CREATOR);
    }
}
