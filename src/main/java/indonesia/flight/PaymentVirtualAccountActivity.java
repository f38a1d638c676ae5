/*
 * Shows the payment options of one payment group passed in the launching intent, and opens a
 * detail screen for the one the user picks. loadData reads the hotel flag, the payment data, the
 * title and the order from intent extras. It takes the token from the session for hotel orders and
 * from shared preferences for flight orders. An adapter is bound only when there is at least one
 * payment group. A tap forwards the url, title, order and hotel flag to either the transfer screen
 * or the virtual-account detail screen, depending on the group's type.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import indonesia.flight.adapter.PaymentAdapter;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSonAvailablePayments;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.util.CustomAutoFitRecyclerView;

public class PaymentVirtualAccountActivity extends BaseActivity {

	private gSonMyOrder myOrder;
	private gSonAvailablePayments availablePayments;

	private CustomAutoFitRecyclerView recyclerView;
	private String orderId = "";
	private Boolean isHotel;
	private MyorderHotel hotelOrder;
	private String token;
	private SharedPreferences prefs;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_virtual_account);

		loadData();
	}


	private void loadData() {

		// The flag defaults to false, so a missing extra sends the screen down the flight branch,
		// which reads "myorder" as a flight order.
		isHotel = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);
		availablePayments = getIntent().getParcelableExtra("data");
		setToolbarTitle(getIntent().getStringExtra("title"));
		recyclerView = (CustomAutoFitRecyclerView) findViewById(R.id.recyclerview_virtual_account_list);

		// Both branches read order_id from the "myorder" extra, so the caller must pass an order
		// of the type that matches the hotel flag.
		if (isHotel) {
			token = AnalyticsApplication.getInstance().getSession().getToken();
			hotelOrder = getIntent().getParcelableExtra("myorder");
			orderId = hotelOrder.order_id;
		} else {
			prefs = this.getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
			token = prefs.getString("Token", "");
			myOrder = getIntent().getParcelableExtra("myorder");
			orderId = myOrder.order_id;
		}

		// With no payment data or an empty group list no adapter is set, and the list simply stays
		// empty.
		if (availablePayments!=null && availablePayments.payment_group!=null && availablePayments.payment_group.size()>0) {

			PaymentAdapter adapter = new PaymentAdapter(this, availablePayments.payment_group, new PaymentAdapter.PaymentClickListener() {
				@Override
				public void onPaymentSelected(String title, String url) {
					// a url of "#" has no detail page to open
					if(!url.equals("#")) {
						// the bank-transfer entry's banks are paid by manual transfer, the others by virtual account
						Intent intent = new Intent(PaymentVirtualAccountActivity.this, "banktransfer".equals(availablePayments.type) ? PaymentTransfer.class : PaymentVirtualAccountDetailActivity.class);
						intent.putExtra("url", url);
						intent.putExtra(PaymentVirtualAccountDetailActivity.TOOLBAR_EXTRA_KEY, title);
						if (isHotel) {
							intent.putExtra("myorder", hotelOrder);
						} else {
							intent.putExtra("myorder", myOrder);
						}
						// The flag is passed on so the next screen reads "myorder" as the same
						// order type that was put in just above.
						intent.putExtra(PaymentActivity.EXTRA_HOTEL, isHotel);
						startActivity(intent);
					}

				}
			});
			recyclerView.setAdapter(adapter);
		}
	}

}
