/*
 * Holds the amounts of a price check as boxed Doubles, with a currency and an integer order id,
 * and makes them Parcelable. This lets the result be nested inside other parcelled responses, as
 * the bank-transfer response does. The currency comes first, then the six amounts, then order_id,
 * in both writeToParcel and the private constructor.
 */
package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class gSOnPaymentCheckPriceResult implements Parcelable {
	public String currency;
	public Double payment_discount;
    public Double payment_charge;
	public Double sub_total;
    public Double unique_code;
    public Double grand_total;
	public Double grand_subtotal;
	/**
	 * order_id is a primitive int written with writeInt, so it is 0 when unset and can never be
	 * null.
	 */
	public int order_id;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each amount is written with writeValue, so a null amount is kept as null.
		dest.writeString(this.currency);
		dest.writeValue(this.payment_discount);
		dest.writeValue(this.payment_charge);
		dest.writeValue(this.sub_total);
		dest.writeValue(this.unique_code);
		dest.writeValue(this.grand_total);
		dest.writeValue(this.grand_subtotal);
		dest.writeInt(this.order_id);
	}

	public static final Creator<gSOnPaymentCheckPriceResult> CREATOR = new Creator<gSOnPaymentCheckPriceResult>() {
		@Override
		public gSOnPaymentCheckPriceResult createFromParcel(Parcel source) {
			return new gSOnPaymentCheckPriceResult(source);
		}

		@Override
		public gSOnPaymentCheckPriceResult[] newArray(int size) {
			return new gSOnPaymentCheckPriceResult[size];
		}
	};

	/**
	 * Each readValue result is cast to Double; the cast also accepts null, so amounts that were
	 * null when written stay null.
	 */
	private gSOnPaymentCheckPriceResult(Parcel in) {
		this.currency = in.readString();
		this.payment_discount = (Double) in.readValue(Double.class.getClassLoader());
		this.payment_charge = (Double) in.readValue(Double.class.getClassLoader());
		this.sub_total = (Double) in.readValue(Double.class.getClassLoader());
		this.unique_code = (Double) in.readValue(Double.class.getClassLoader());
		this.grand_total = (Double) in.readValue(Double.class.getClassLoader());
		this.grand_subtotal = (Double) in.readValue(Double.class.getClassLoader());
		this.order_id = in.readInt();
	}
}
