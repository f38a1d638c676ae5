/*
 * Lists a user's past orders with a text filter over order IDs and per-row actions to view flight
 * details, resend a ticket and download it. Orders go into allOrders through add or addOrder, but
 * rows are drawn only from visibleOrders, which OrderFilter fills, so a new order appears only
 * after the filter has run. Resending runs ResendTask in the background with the stored login
 * token, behind a cancellable progress dialog, and reports the server's diagnostic as a toast.
 * Downloading hands a PDF URL to the system DownloadManager once storage permission is held.
 */
package indonesia.flight.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import indonesia.flight.FlightTransitDetailActivity;
import indonesia.flight.R;
import indonesia.flight.gson.gSonCheckOrder;
import indonesia.flight.gson.gSonManageOrderPaid;
import indonesia.flight.gson.hotel.gSOnOrderPassengerHistory;
import indonesia.flight.gson.hotel.gSonOrderCartDetailHistory;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.Analytics;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.PassengerDetailView;
import indonesia.flight.util.ViewFlightDuration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOrderAdapter extends ArrayAdapter implements Filterable {
	/**
	 * Every order added; access is synchronized on this list because the filter reads it on a
	 * worker thread.
	 */
	private List<gSonOrderCartDetailHistory> allOrders = new ArrayList<>();
	/**
	 * The rows actually shown, replaced wholesale by OrderFilter.publishResults; getCount, getItem
	 * and getOrder all read it.
	 */
	private List<gSonOrderCartDetailHistory> visibleOrders = new ArrayList<>();
	private LayoutInflater inflater;
	private Filter filter;
	/**
	 * The most recently started resend, which the progress dialog's cancel listener cancels.
	 */
	private ResendTask resendTask;
	private Handler handler;
	private Activity activity;
	private gSonCheckOrder checkOrder;
	public Analytics callback;
	/**
	 * Reassigned by every getView call, so it only describes the row being bound during that call.
	 */
	private gSonOrderCartDetailHistory currentOrder;
	private SharedPreferences prefs;
	/**
	 * Read once from shared preferences in the constructor; a token saved later is not picked up
	 * by this adapter.
	 */
	private String token = "";
	private String textField1 = "";
	private String textField2 = "";
	private String textField3 = "";
	private String textField4 = "";
	private String textField5 = "";
	private int counter = 0;
	private String[] paymentBanks = { "mandiritransfer", "bcatransfer",
			"bnitransfer", "britransfer" };
	private View rootView;
	private ProgressDialog progressDialog;

	/**
	 * Routes ArrayAdapter.add to allOrders, so the superclass's own list stays empty.
	 */
	@Override
	public void add(Object object) {
		addOrder((gSonOrderCartDetailHistory) object);
	};

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	// constructor
	public CheckOrderAdapter(Activity activity, int resource, Handler handler,
			gSonCheckOrder checkOrder, Analytics callback, View rootView) {
		super(activity, resource);
		this.inflater = LayoutInflater.from(activity);
		this.handler = handler;
		this.activity = activity;
		this.checkOrder = checkOrder;
		this.callback = callback;
		this.prefs = activity.getSharedPreferences(
				activity.getString(R.string.pref_key), Context.MODE_PRIVATE);
		this.token = prefs.getString("Token", "");
		this.rootView = rootView;
		this.progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(true);
		// Pressing back cancels the dialog, which also cancels the running resend; touches outside
		// the dialog do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (resendTask != null) {
					resendTask.cancelTask();
				}
			}
		});
	}

	@Override
	public void sort(Comparator comparator) {
		super.sort(comparator);
	};

	// This method is called to write the data.
	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		// Reads visibleOrders by position, the same list that getCount and getOrder use.
		currentOrder = getOrder(position);
		CheckOrderViewHolder holder;
		// A new row is inflated only when no recycled view is offered; the holder kept in its tag
		// saves repeated findViewById calls.
		if (row == null) {
			// 1. Get viewHolder or create a new one and populate it.
			row = inflater.inflate(R.layout.row_check_order, null);
			holder = new CheckOrderViewHolder();
			holder.date = (TextView)row.findViewById(R.id.textViewDate);
			holder.duration = (ViewFlightDuration)row.findViewById(R.id.viewFlightDuration);
			holder.flightDestination = (TextView)row.findViewById(R.id.textViewFlightDestination);
			holder.bookCode = (TextView)row.findViewById(R.id.textViewBookCode);
			holder.flightName = (TextView)row.findViewById(R.id.textViewFlightName);
			holder.totalPrice = (TextView)row.findViewById(R.id.textViewFlightTotalPrice);
			holder.resendButton = (Button)row.findViewById(R.id.buttonResendTicket);
			holder.downloadButton = (Button)row.findViewById(R.id.buttonDownloadTicket);
			holder.departDetail = (TextView)row.findViewById(R.id.textViewDetailDepart);
			holder.passengerLayout = (LinearLayout)row.findViewById(R.id.linearLayoutPassenger);
			row.setTag(holder);
		} else {
			// reuse holder
			holder = (CheckOrderViewHolder) row.getTag();
		}

		try {
			// A missing or empty booking code shows as '-'; the try keeps a null detail from
			// stopping the rest of the row.
			if (currentOrder.detail.booking_code == null) {
				holder.bookCode.setText("-");
			} else if (currentOrder.detail.booking_code.equals("")) {
				holder.bookCode.setText("-");
			} else {
				holder.bookCode.setText(currentOrder.detail.booking_code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.flightName.setText(currentOrder.order_name_detail);
		holder.flightDestination.setText(currentOrder.order_name);
		// Date, times and the flight-detail link are set only for flight orders.
		if (checkOrder.result.all_order_type.equals("flight")) {
			try {
				holder.date.setText(AppUtils2.reformatDateTimeFull(currentOrder.detail.departure_time));
				holder.duration.setTimesOnly(
						AppUtils2.formatTimeOnly(currentOrder.detail.departure_time),
						AppUtils2.formatTimeOnly(currentOrder.detail.arrival_time) );
				holder.departDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This row's order, not the most recently bound one.
						gSonOrderCartDetailHistory currentOrder = getOrder(position);
						if (currentOrder != null) {
							if (currentOrder.detail != null) {
								if (currentOrder.detail.flight_infos != null) {
									if (currentOrder.detail.flight_infos.flight_info != null) {
										// The detail screen opens only when the order has at least
										// one flight_info entry; any null along the chain, or an
										// empty list, falls through to the toast below. The order
										// is passed as a Parcelable extra, so its class must
										// implement Parcelable for the cast to succeed.
										if (currentOrder.detail.flight_infos.flight_info
												.size() > 0) {
											Intent goToFlightDetail = new Intent(
													v.getContext(),
													FlightTransitDetailActivity.class);
											goToFlightDetail.putExtra(
													"dataCheckOrder",
													(Parcelable) getOrder(position));
											goToFlightDetail.putExtra(
													"fromCheckOrder", true);
											v.getContext().startActivity(
													goToFlightDetail);
											return;
										}
									}
								}
							}
						}
						Toast.makeText(
								activity,
								activity.getResources()
										.getString(
												R.string.Tiket_FILED_DETAIL_FLIGHT),
								Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// check if intended to resend
		if (currentOrder.send_uri != null) {
			holder.resendButton.setVisibility(View.VISIBLE);
			// Captured at bind time so the click resends this row's order.
			final gSonOrderCartDetailHistory history = getOrder(position);
			holder.resendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A fresh task on each tap, since an AsyncTask can run only once; the field is
					// overwritten so that the dialog cancels the latest one.
					resendTask = new ResendTask();
					resendTask.execute(history.send_uri);

				}
			});
		} else {
			holder.resendButton.setVisibility(View.GONE);
		}
		if (currentOrder.print_uri != null) {
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadTicket(getOrder(position));
				}
			});
		} else {
			holder.downloadButton.setVisibility(View.GONE);
		}
		populatePassengers(holder.passengerLayout, currentOrder);
		return row;
	}
	
	/**
	 * Rebuilds a row's passenger list: clears any views left by a recycled row, then adds one
	 * PassengerDetailView per passenger, numbered from 1. Each part of the description is built in
	 * its own try, so a failure in one part still leaves the others.
	 */
	public void populatePassengers(LinearLayout target,
			gSonOrderCartDetailHistory orderCardHistory) {
		if (orderCardHistory != null) {
			target.removeAllViews();
			int pCount = 1;
			for (gSOnOrderPassengerHistory passenger : orderCardHistory.passanger) {

				String description = "";
				try {
					if (passenger.account_salutation_name != null) {
						description += "<b>"
								+ passenger.account_salutation_name + " ";
						description += "</b>";
					} else {
						// Without a salutation name, the passenger_name of the same passenger is
						// used, since pCount - 1 is the current loop index.
						if (orderCardHistory.passanger != null) {
							if (orderCardHistory.passanger.size() > 0) {
								description += "<b>"
										+ orderCardHistory.passanger.get(pCount-1).passenger_name
										+ " ";
								description += "</b>";
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (passenger.passenger_birth_date != null
							&& !passenger.passenger_birth_date.isEmpty()) {
						description += " ("
								+ passenger.passenger_birth_date + ")";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Baggage is shown only when present and not '0'; for example, baggage '20'
					// with unit 'kg' adds a line break, the formatted resource text for 20, then '
					// kg'.
					if (passenger.passanger_baggage != null
								&& !passenger.passanger_baggage.isEmpty()
								&& !passenger.passanger_baggage.equals("0")) {
							description += "<br/>"
									+ activity
											.getString(
													R.string.Tiket_DETAIL_ORDER_CHECKED_BAG,
													passenger.passanger_baggage)
									+ " " + passenger.passanger_baggage_unit;
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (passenger.passenger_id_number != null
							&& !passenger.passenger_id_number.isEmpty()) {
						description += "<br/>"
								+ passenger.passenger_id_number;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				PassengerDetailView view = new PassengerDetailView(activity);
				view.bindPassenger(pCount, description);
				target.addView(view);
				pCount++;
			}
		}
	}
	/**
	 * Fetches the resend endpoint on a background thread and keeps the parsed reply in response;
	 * showResult reads that field, not the string passed through onPostExecute.
	 */
	class ResendTask extends AsyncTask<String, Void, String> {
		String url;
		gSonManageOrderPaid response;

		@Override
		protected String doInBackground(String... url) {
			return fetchResendResult(url);
		}

		@Override
		protected void onPostExecute(String s) {
			showResult(s);
		}

		/**
		 * Sends a GET to the given URI with token and output=json as parameters. Any failure is
		 * printed and leaves response null, which showResult reports as a connection error.
		 */
		protected String fetchResendResult(String... url) {
			String result = null;
			try {
				this.url = url[0];
				WebFetcher web = new WebFetcher(this.url, activity);
				Map<String, String> map = new HashMap<>();
				map.put("token", token);
				map.put("output", "json");
				result = web.get("", map);
				
				DebugLog.logInfo("zz", result);
				
				response = new Gson().fromJson(result, gSonManageOrderPaid.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no result toast
		 * is shown.
		 */
		public void cancelTask() {
			this.cancel(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			
		}

		/**
		 * Dismisses the dialog, then picks one toast: server error messages first, a 'success'
		 * confirmation next, and a connection error for anything else, including no reply at all.
		 */
		protected void showResult(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (response != null) {
				if (response.diagnostic.error_msgs != null) {
					AppUtils2.showLongToast(activity,
							response.diagnostic.error_msgs);
				} else if (response.diagnostic.confirm != null) {
					if (response.diagnostic.confirm.equals("success")) {
						AppUtils2.showToastResource(activity,
								R.string.suc_resend_Success);
					} else {
						AppUtils2.showToastResource(activity,
								R.string.err_connectionError);
					}
				} else {
					AppUtils2.showToastResource(activity,
							R.string.err_connectionError);
				}
			} else {
				AppUtils2.showToastResource(activity,
						R.string.err_connectionError);
			}
		}

	}

	/**
	 * When storage permission is missing, this call only triggers the permission request and
	 * starts no download.
	 */
	public void downloadTicket(gSonOrderCartDetailHistory data) {
		if (checkStoragePermission()) {
			// print_uri gets output=json and the token appended with '&' separators.
			String url = data.print_uri + "&" + "output" + "=" + "json"
					+ "&token=" + token;
			DownloadManager downloadManager;
			DownloadManager.Request request;
			DebugLog.logInfo("zz", data.print_uri);
			request = new DownloadManager.Request(Uri.parse(url));
			request.setDescription(data.detail.airlines_name
					+ " (" + data.detail.flight_number + ")" + "\n"
					+ data.detail.departure_city + " - "
					+ data.detail.arrival_city + " #" + checkOrder.result.order_id);
			request.setTitle(data.detail.airlines_name
					+ " (" + data.detail.flight_number + ")" + "\n"
					+ data.detail.departure_city + " - "
					+ data.detail.arrival_city + " #" + checkOrder.result.order_id);
			// Media scanning and the completion notification are set only from API 11.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			// Saved under public Downloads as '<airline> (<flight number>) <departure> -
			// <arrival>.pdf'; for example airline A, flight 12 and cities B and C give 'A (12) B -
			// C.pdf'.
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, data.detail.airlines_name
							+ " (" + data.detail.flight_number + ")" + " "
							+ data.detail.departure_city + " - "
							+ data.detail.arrival_city + ".pdf");
			// get download service and enqueue file
			downloadManager = (DownloadManager) activity
					.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.enqueue(request);

		}
	}

	/**
	 * Runtime permissions exist only from API 23; below that the install-time grant is taken as
	 * given and true is returned. On 23 and above, a missing grant starts a request and returns
	 * false.
	 */
	public boolean checkStoragePermission() {
		boolean retval = true;
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionState = activity
					.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			if (permissionState == PackageManager.PERMISSION_GRANTED) {
				DebugLog.logDebug("zz", "Permission is granted");
				retval = true;
			} else {
				retval = requestStoragePermission();
			}
		} else { // permission is automatically granted on sdk<23 upon
					// installation
			DebugLog.logDebug("zz", "Permission is granted");
			retval = true;
		}
		return retval;
	}

	/**
	 * Returns false in every case, because any grant arrives later through the activity's
	 * permission callback with request code 1. When the system advises a rationale, the request is
	 * made only after the user confirms the dialog.
	 */
	private boolean requestStoragePermission() {
		DebugLog.logDebug("zz","Permission is revoked");
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				"android.permission.WRITE_EXTERNAL_STORAGE")) {
			// popup, and then continue
			AppUtils2.showDialogWithListener(
					activity,
					activity.getString(R.string.Tiket_CHECKOUT_REQUEST_PERMISSION),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(activity,
									new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
									1);
						}
					});
		} else {
			// ask for permission directly
			ActivityCompat.requestPermissions(activity,
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
					1);
		}
		return false;
	}

	@Override
	public void clear() {
		// Same monitor as the filter's read of allOrders.
		synchronized (allOrders) {
			allOrders.clear();
		}
		visibleOrders.clear();
		CheckOrderAdapter.this.notifyDataSetChanged();
		super.clear();
	}

	/**
	 * Does not touch visibleOrders; the order becomes visible once the filter runs again.
	 */
	public void addOrder(gSonOrderCartDetailHistory data) {
		synchronized (allOrders) {
			allOrders.add(data);
		}
		CheckOrderAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visibleOrders.size();
	}

	public gSonOrderCartDetailHistory getOrder(int position) {
		return visibleOrders.get(position);
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards.
		if (filter == null)
			filter = new OrderFilter();
		return filter;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private class OrderFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			synchronized (allOrders) {
			// A null or empty constraint shows every order; otherwise an order is kept when its
			// order_detail_id contains the constraint, ignoring case, so 'ab' keeps 'XAB-7' but
			// not 'XA-B7'. A copy is taken so later changes to allOrders do not reach the shown
			// list.
			if (constraint == null || constraint.length() == 0) {
				ArrayList<gSonOrderCartDetailHistory> list = new ArrayList<>(
						allOrders);
				results.values = list;
				results.count = list.size();
			} else {
				ArrayList<gSonOrderCartDetailHistory> list = new ArrayList<>();
				for (int i = 0; i < allOrders.size(); i++) {
					// check for similarity
					if (allOrders.get(i).order_detail_id.toLowerCase().contains(
							constraint.toString().toLowerCase()))
						list.add(allOrders.get(i));
				}
				results.values = list;
				results.count = list.size();
			}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread and swaps in the list built by performFiltering.
			visibleOrders = (List<gSonOrderCartDetailHistory>) results.values;
			CheckOrderAdapter.this.notifyDataSetChanged();
		}

	}
}
