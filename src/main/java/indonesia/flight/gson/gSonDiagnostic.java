/*
 * Holds a response's status block: status, timing and memory figures, confirm, language, currency,
 * error text and a list of instruction strings. It can pass through an Android Parcel.
 * writeToParcel and the private Parcel constructor must handle the eight fields in the same order,
 * or every later value lands in the wrong field.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSonDiagnostic implements Parcelable {

    public String status;

    public String elapsetime;

    public String memoryusage;

    public String confirm;

    public String lang;

    public String currency;

    public String error_msgs;

    public List<String> instruction;


    public gSonDiagnostic() {

    }

    public static final Creator<gSonDiagnostic> CREATOR = new Creator<gSonDiagnostic>() {
        @Override
        public gSonDiagnostic createFromParcel(Parcel in) {
            return new gSonDiagnostic(in);
        }

        @Override
        public gSonDiagnostic[] newArray(int size) {
            return new gSonDiagnostic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(elapsetime);
        dest.writeString(memoryusage);
        dest.writeString(confirm);
        dest.writeString(lang);
        dest.writeString(currency);
        dest.writeString(error_msgs);
        dest.writeStringList(instruction);
    }

    private gSonDiagnostic(Parcel in) {
        status = in.readString();
        elapsetime = in.readString();
        memoryusage = in.readString();
        confirm = in.readString();
        lang = in.readString();
        currency = in.readString();
        error_msgs = in.readString();
        // readStringList fills a list passed in rather than returning one, so a list is created
        // first. As a result, instruction is never null after unparcelling, even if it was null
        // when written.
        if(instruction == null) instruction = new ArrayList<>();
        in.readStringList(instruction);

    }

}
