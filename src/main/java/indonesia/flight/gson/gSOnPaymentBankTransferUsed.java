/*
 * Holds a bank-transfer payment response and makes it Parcelable. It carries a diagnostic, order
 * id, message, confirm string, grand total, a list of banks and a price-check result.
 * writeToParcel and the private constructor use one shared field order, which matches the
 * declaration order.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gSOnPaymentBankTransferUsed implements Parcelable {
	public gSonDiagnostic diagnostic;
	public String orderId;
    public String message;
    public String confirm_payment;
    public Double grand_total;
	public List<gSonBank> banks;
	public gSOnPaymentCheckPriceResult result;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.diagnostic, flags);
		dest.writeString(this.orderId);
		dest.writeString(this.message);
		dest.writeString(this.confirm_payment);
		// writeValue keeps a null grand_total as null on the reading side.
		dest.writeValue(this.grand_total);
		dest.writeTypedList(this.banks);
		dest.writeParcelable(this.result, flags);
	}

	public static final Creator<gSOnPaymentBankTransferUsed> CREATOR = new Creator<gSOnPaymentBankTransferUsed>() {
		@Override
		public gSOnPaymentBankTransferUsed createFromParcel(Parcel source) {
			return new gSOnPaymentBankTransferUsed(source);
		}

		@Override
		public gSOnPaymentBankTransferUsed[] newArray(int size) {
			return new gSOnPaymentBankTransferUsed[size];
		}
	};

	private gSOnPaymentBankTransferUsed(Parcel in) {
		this.diagnostic = in.readParcelable(gSonBank.class.getClassLoader());
		this.orderId = in.readString();
		this.message = in.readString();
		this.confirm_payment = in.readString();
		this.grand_total = (Double) in.readValue(Double.class.getClassLoader());
		// banks must exist before readTypedList fills it in place. A banks list written as null (a
		// -1 count) reads back as an empty list.
		if (banks == null) {
			banks = new ArrayList<>();
		}
		in.readTypedList(this.banks, gSonBank.CREATOR);
		this.result = in.readParcelable(gSOnPaymentCheckPriceResult.class.getClassLoader());
	}
}
