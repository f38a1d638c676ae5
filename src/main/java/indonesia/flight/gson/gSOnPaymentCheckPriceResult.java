package indonesia.flight.gson;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Boxed Double fields, so the JSON mapping can leave missing amounts null.
 */
public class gSOnPaymentCheckPriceResult implements Parcelable {
	public String currency;
	public Double payment_discount;
    public Double payment_charge;
	public Double sub_total;
    public Double unique_code;
    public Double grand_total;
	public Double grand_subtotal;
	public int order_id;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each writeDouble unboxes its field, so any null amount throws NullPointerException here.
		dest.writeString(this.currency);
		dest.writeDouble(this.payment_discount);
		dest.writeDouble(this.payment_charge);
		dest.writeDouble(this.sub_total);
		dest.writeDouble(this.unique_code);
		dest.writeDouble(this.grand_total);
		dest.writeDouble(this.grand_subtotal);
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
	 * Reads back in write order: currency, the six amounts, then order_id.
	 */
	private gSOnPaymentCheckPriceResult(Parcel in) {
		this.currency = in.readString();
		this.payment_discount = in.readDouble();
		this.payment_charge = in.readDouble();
		this.sub_total = in.readDouble();
		this.unique_code = in.readDouble();
		this.grand_total = in.readDouble();
		this.grand_subtotal = in.readDouble();
		this.order_id = in.readInt();
	}
}
