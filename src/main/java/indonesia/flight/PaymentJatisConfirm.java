/*
 * Shows virtual-account payment instructions for a flight or hotel order. onCreate reads the
 * payment data and the matching order from the launching Intent, then fills in the total, the
 * order ID, the HTML status and the virtual number. It then inflates one instruction block per
 * bank from the payment steps. Back press asks for confirmation, quoting the order ID, and every
 * destroy relaunches TiketTabActivity with the checkorder flag. A menu item saves a screenshot of
 * the content layout, first requesting storage permission under code 100 if it is not yet held.
 */
package indonesia.flight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import indonesia.flight.gson.gSOnPaymentBankJatisUsed;
import indonesia.flight.gson.gSOnPaymentBankJatisUsedPrimaBersama;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.PermissionUtils;

import java.io.File;
import java.util.HashMap;

import screenshot.capture.util.ScreenshotHelper;

public class PaymentJatisConfirm extends BaseActivity {
	private TextView totalPriceView;
	private TextView orderIdView;
	private TextView statusView;
	private TextView virtualNumberView;
	private LinearLayout bankDataLayout;
	private Toolbar toolbar6;
	private LinearLayout contentLayout;
	private gSOnPaymentBankJatisUsed paymentData;
	private ProgressDialog progressDialog;
	/**
	 * Decides whether the "myorder" extra is read as a MyorderHotel or a gSonMyOrder; only one of
	 * hotelOrder and myOrder is ever set.
	 */
	private Boolean isHotelOrder = false;
	private HashMap<String, String> valueMap = new HashMap<String, String>();
	private gSonMyOrder myOrder;
	private MyorderHotel hotelOrder;

    @Override
    public void onBackPressed() {

        // Back press never finishes the activity directly; only the dialog's positive button does.
        showExitDialog();


    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        builder.setNegativeButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null);
        // Relies on paymentData having been set in onCreate; the payment_dialog string takes the
        // order ID as its only format argument.
        builder.setMessage(String.format(getString(R.string.payment_dialog), paymentData.orderId));
        builder.setTitle(R.string.payment_dialog_attention);

        builder.show();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
            // Runs on every destroy but a configuration change, including the toolbar arrow and the
            // home menu item, so the order tabs open whichever way this screen closes. NEW_TASK is
            // needed because the application context starts the activity, and CLEAR_TOP drops
            // anything above an existing TiketTabActivity.
            Intent intent = new Intent(getApplicationContext(), TiketTabActivity.class);
            intent.putExtra("checkorder", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!isChangingConfigurations())
                startActivity(intent);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_jatis_detail);
		analyticsHelper.trackScreen("/PaymentJatisDetail");
		isHotelOrder = getIntent().getBooleanExtra(
				PaymentActivity.EXTRA_HOTEL, false);
		resetTitle();
		// Every view filled below reads from paymentData, so a missing "data" extra makes onCreate
		// throw a NullPointerException.
		paymentData = getIntent().getParcelableExtra("data");
		if (isHotelOrder)
			hotelOrder = getIntent().getParcelableExtra("myorder");
		else
			myOrder = getIntent().getParcelableExtra("myorder");

		progressDialog = new ProgressDialog(PaymentJatisConfirm.this);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		totalPriceView = (TextView) findViewById(R.id.tvHargaTotal);
		orderIdView = (TextView) findViewById(R.id.tvIdPesanan);
		bankDataLayout = (LinearLayout) findViewById(R.id.BankDataDetail);
		statusView = (TextView) findViewById(R.id.TextViewStatus);
		virtualNumberView = (TextView) findViewById(R.id.tvIdVirtual);
		toolbar6 = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar6);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar6.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar6.setNavigationOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		setupToolbar(getResources().getString(R.string.page_bankJatis), null);
		totalPriceView.setText(AppUtils2.formatPrice(paymentData.grand_total));
		// The order ID is followed by a space and the Tiket_PAYMENT_JATIS_DIGIT_AKHIR label.
		orderIdView.setText(paymentData.orderId
                + " "
                + getResources().getString(
				R.string.Tiket_PAYMENT_JATIS_DIGIT_AKHIR));
		// The status message arrives as HTML and is rendered through Html.fromHtml rather than
		// shown as raw tags.
		statusView.setText(Html.fromHtml(paymentData.message));
		virtualNumberView.setText(paymentData.vanumber);
		addBankSteps();
		// Only flight orders go through AppUtils2.processData, and only the first entry of
		// myOrder.data is passed; an empty data list would throw here.
		if (!isHotelOrder)
			AppUtils2.processData(PaymentJatisConfirm.this, myOrder.data.get(0));
	}

	/**
	 * For each bank entry in paymentData.steps, inflates a payment_jatis_detail row, puts the bank
	 * name in the title and the numbered steps in the detail, and appends the row to
	 * bankDataLayout in response order. For example, steps "Insert card" and "Choose transfer"
	 * become "1. Insert card\n2. Choose transfer\n", with a trailing newline.
	 */
	private void addBankSteps() {
		for (gSOnPaymentBankJatisUsedPrimaBersama step : paymentData.steps) {
			View pv = View.inflate(PaymentJatisConfirm.this,
					R.layout.payment_jatis_detail, null);

			TextView titleView = (TextView) pv.findViewById(R.id.tvTitle);
			titleView.setText(step.name);
			TextView detailView = (TextView) pv.findViewById(R.id.tvDetail);
			// The counter restarts for every bank, so each block is numbered from 1.
			int i = 0;
			String content = "";
			for (String item : step.step) {
				i++;
				content += i + ". " + item + "\n";
			}
			detailView.setText(content);
			bankDataLayout.addView(pv);
		}
	}

	/**
	 * Requested with code 100, which onRequestPermissionsResult matches to resume the screenshot.
	 */
	private static final String[] storagePermissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};


	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 99 is the one onOptionsItemSelected maps to the screenshot request.
		menu.addSubMenu(Menu.NONE, 99, 0, "Share")
				.setIcon(R.drawable.ic_screenshot).getItem()
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Below SDK 11 the home item is consumed without closing the screen.
				if (android.os.Build.VERSION.SDK_INT >= 11)
					finish();
				return true;
			case 99:
				requestScreenshot();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private Bitmap screenshot;


	/**
	 * Saves at once if write permission is held; otherwise the save waits for a grant delivered to
	 * onRequestPermissionsResult.
	 */
	private void requestScreenshot() {
		if (PermissionUtils.hasPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			saveScreenshot();
		} else {
			PermissionUtils.requestPermissions(this,
					storagePermissions,
					100);
		}
	}

	/**
	 * Captures contentLayout into the screenshot field and saves it through ScreenshotHelper under
	 * "indonesiaFlight", then toasts the returned folder path. Any exception is printed and a
	 * failure toast appears.
	 */
	private void saveScreenshot() {
		try {
			screenshot = ScreenshotHelper.getInstance().takeScreenshot(contentLayout);
			File folder = ScreenshotHelper.getInstance().saveScreenshot(PaymentJatisConfirm.this,
					screenshot, "indonesiaFlight");
			Toast.makeText(PaymentJatisConfirm.this,
					"Screenshot Saved at " + folder.getAbsolutePath(),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(PaymentJatisConfirm.this, "Screenshot not saved", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 100:
				// handleGrantResults chooses between onGranted and onDenied; onGranted also checks
				// the first result, since a single permission was requested.
				PermissionUtils.handleGrantResults(grantResults, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						// Response to permission granted
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
							saveScreenshot();
					}

					@Override
					public void onDenied() {
						Toast.makeText(PaymentJatisConfirm.this, getResources().getString(R.string.fragment_scan_qrcode_permissionStorageFailed), Toast.LENGTH_SHORT).show();
					}
				});
				break;
			default:
		}
	}
}
