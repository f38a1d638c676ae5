/*
 * Shows flight search results in a RecyclerView. Results are collected into a master list and
 * reordered by one of the sort methods. applyFilters then copies them into the visible list,
 * keeping only those that match the airline, segment-count and departure-time filters, and
 * notifies the view. Each visible row is bound from its result, and a tap goes through
 * FlightViewHolder either to the detail listener, which opens the transit detail screen, or to the
 * item listener, which starts booking or the return-leg search. setActivity and setSearchParams
 * must be called before rows are bound or tapped, because binding reads strings through the
 * activity and the search date, and one-way taps read the round_trip flag.
 */
package indonesia.flight.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.AddOrderActivity;
import indonesia.flight.FlightTransitDetailActivity;
import indonesia.flight.ListFlightPagerTitleStrip;
import indonesia.flight.R;
import indonesia.flight.data.DataFlight;
import indonesia.flight.gson.gSonDet;
import indonesia.flight.gson.gSonFlightResult;
import indonesia.flight.gson.gSonFlightResultFlightInfo;
import indonesia.flight.gson.gSonSearchFlightUsed;
import indonesia.flight.gson.gSonSearch_queries;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.Analytics;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.ViewFlightDuration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FlightResultAdapter extends RecyclerView.Adapter<FlightResultAdapter.FlightViewHolder> {

	/**
	 * Set only through setActivity and used for every string lookup while binding; the
	 * constructors store their Activity in context instead.
	 */
	private Activity activity;
	private Analytics tracker;
	private OnItemClickListener clickListener;
	private OnItemClickListener detailClickListener;
	/**
	 * Outbound leg chosen earlier, set only by the round-trip constructor and null otherwise.
	 */
	private gSonFlightResult selectedFlight;
	/**
	 * Activity from the constructor, used for Picasso, colours and dp conversion.
	 */
	private Activity context;
	/**
	 * True only when built by the five-argument constructor; the list then shows return legs and a
	 * tap books both legs together.
	 */
	private boolean roundTrip = false;
	private DataFlight flight;
	/**
	 * Passed on unchanged to the return-leg list screen when an outbound flight of a round-trip
	 * search is tapped.
	 */
	private int plusDay = 0;
	private gSonSearchFlightUsed searchParams;
	/**
	 * The setters replace these with the caller's own lists, so later edits to those lists take
	 * effect at the next applyFilters. An empty filter lets no result through.
	 */
	private ArrayList<Integer> segmentFilter = new ArrayList<Integer>();
	private ArrayList<String> airlineFilter = new ArrayList<String>();
	private ArrayList<Integer> timeFilter = new ArrayList<Integer>();
	/**
	 * Rows the RecyclerView shows; rebuilt only by applyFilters and emptied by clearResults. Tap
	 * positions index into this list.
	 */
	private List<gSonFlightResult> displayedResults = new ArrayList<gSonFlightResult>();
	/**
	 * Master list fed by addResult; the sort methods reorder this list, not the displayed one.
	 */
	private List<gSonFlightResult> allResults = new ArrayList<gSonFlightResult>();

	/**
	 * Receives the tapped view and the adapter position, which can be -1 when the row is being
	 * removed.
	 */
	public static interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * Used for outbound or one-way lists: roundTrip stays false, so a tap either books directly or
	 * opens the return-leg list, depending on searchParams.round_trip.
	 */
	public FlightResultAdapter(Activity context, Analytics tracker, DataFlight flight) {
		this.tracker = tracker;
		this.flight = flight;
		this.context = context;
		initItemClick();
		initDetailClick();
	}

	/**
	 * Used for the return-leg list: flight is the outbound leg already chosen, and roundTrip is
	 * set so that a tap books both legs.
	 */
	public FlightResultAdapter(Activity context, Analytics tracker, gSonDet det, gSonFlightResult flight, gSonSearch_queries queries) {
		this.tracker = tracker;
		this.selectedFlight = flight;
		roundTrip = true;
		this.context = context;
		initItemClick();
		initDetailClick();
	}

	private void initDetailClick() {
		this.setDetailClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// getAdapterPosition gives -1 for a row being removed, and the list may shrink
				// after the view was bound, so out-of-range taps are dropped.
				if (position < 0 || displayedResults.size() <= position) return;
				final gSonFlightResult result = displayedResults.get(position);
				Intent intent = new Intent(view.getContext(), FlightTransitDetailActivity.class);
				// The whole result object goes into the Intent, so gSonFlightResult has to be
				// Serializable or Parcelable.
				intent.putExtra("data", result);
				view.getContext().startActivity(intent);
			}
		});
	}

	private void initItemClick() {
		this.setItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				DebugLog.logInfo("zz", "masuk click");
				// Same range check as the detail tap.
				if (position < 0 || displayedResults.size() <= position) return;
				final gSonFlightResult result = displayedResults.get(position);

				// Return-leg mode: selectedFlight is the outbound leg and result is the return
				// leg. Both ids and both sss keys go to the order screen, and the round-trip price
				// and deal flag are taken from the return leg.
				if (roundTrip) {
					tracker.trackEvent(AppConstants.Tracking.SELECT_FLIGHT, result.airlines_name);
					tracker.trackEvent("Airlines", "Round Trip To", result.airlines_name);
					tracker.trackEvent("City", "Round Trip From", selectedFlight.departure_city);
					tracker.trackEvent("City", "Round Trip To", selectedFlight.arrival_city);
					tracker.trackEvent("City", "Round Trip", selectedFlight.departure_city + "-" + selectedFlight.arrival_city);
					Intent intent = new Intent(view.getContext(), AddOrderActivity.class);
					intent.putExtra("round_trip", roundTrip);
					intent.putExtra("gSonFlightResultID", selectedFlight.flight_id);
					intent.putExtra("ret_gSonFlightResultID", result.flight_id);
					intent.putExtra("arr", selectedFlight.arrival_city);
					intent.putExtra("dep", selectedFlight.departure_city);
					intent.putExtra("ret_arr", result.departure_city);
					intent.putExtra("ret_dep", result.arrival_city);
					intent.putExtra("sss", selectedFlight.sss_key);
					intent.putExtra("sssr", result.sss_key);
					intent.putExtra("discountRT", result.round_trip_final_price);
					intent.putExtra("RTDeals", result.is_round_trip_deals);

					// The baggage flag is set only for two airline names, compared in lowercase; a
					// null airlines_name on the outbound leg throws here.
					if (selectedFlight.airlines_name.toLowerCase().equals("mandala") || selectedFlight.airlines_name.toLowerCase().equals("tiger"))
						intent.putExtra("needLoadBaggage", true);

					view.getContext().startActivity(intent);
				} else {

					// searchParams must already be set through setSearchParams, or this throws. A
					// round-trip search reopens the result list for the return leg, carrying the
					// chosen outbound flight, the search data and plusDay.
					if (searchParams.round_trip) {
						Intent intent = new Intent(view.getContext(), ListFlightPagerTitleStrip.class);
						intent.putExtra("gSonFlightResult", result);
						intent.putExtra("flight", flight);
						intent.putExtra("isReturn", true);
						intent.putExtra("plusDay", plusDay);
						view.getContext().startActivity(intent);

						tracker.trackEvent(AppConstants.Tracking.SELECT_FLIGHT, result.airlines_name);
						tracker.trackEvent("Airlines", "Round Trip From", result.airlines_name);
					} else {

						tracker.trackEvent(AppConstants.Tracking.SELECT_FLIGHT, result.airlines_name);
						tracker.trackEvent("Airlines", "One Way", result.airlines_name);
						tracker.trackEvent("City", "One Way From", result.departure_city);
						tracker.trackEvent("City", "One Way To", result.arrival_city);
						tracker.trackEvent("City", "One Way", result.departure_city + "-" + result.arrival_city);
						// One-way search: the order screen gets only this flight's id, cities and
						// sss key.
						Intent intent = new Intent(view.getContext(), AddOrderActivity.class);
						intent.putExtra("gSonFlightResultID", result.flight_id);
						intent.putExtra("arr", result.arrival_city);
						intent.putExtra("dep", result.departure_city);
						intent.putExtra("sss", result.sss_key);
						DebugLog.logInfo("zz", result.airlines_name.toLowerCase());
						view.getContext().startActivity(intent);
					}
				}
			}

		});

	}

	public void setItemClickListener(final OnItemClickListener mItemClickListener) {
		this.clickListener = mItemClickListener;
	}

	public void setDetailClickListener(final OnItemClickListener mItemClickListener) {
		this.detailClickListener = mItemClickListener;
	}

	@Override
	public FlightViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

		// attachToRoot is false because the RecyclerView adds the row itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fligt_row, parent, false);

		return new FlightViewHolder(itemView);

	}

	@Override
	public void onBindViewHolder(final FlightViewHolder holder, final int position) {

		// Rows are recycled, so every view below is set or hidden on each bind; a view left
		// untouched would show values from an earlier flight.
		final gSonFlightResult result = displayedResults.get(position);

		holder.airlineName.setText(result.airlines_name);
		try {
			// The crossed-out price appears only when a markup exists above the adult price. For
			// example, a markup of 600000 over 500000 shows 600000/pax struck through.
			if (result.markup_price != null && result.markup_price > result.price_adult) {
				holder.strikePriceText.setText(AppUtils2.formatPrice(result.markup_price) + "/pax");
				holder.strikePriceText.setPaintFlags(holder.strikePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.strikePriceText.setVisibility(View.VISIBLE);
			} else {
				holder.strikePriceText.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		holder.durationView.setFlightInfo(result.simple_departure_time, result.simple_arrival_time, result.departure_city, result.arrival_city);

		// Picasso loads the airline logo asynchronously and shows the plane icon until then.
		Picasso.with(context).load(result.image).placeholder(R.drawable.ic_flight).into(holder.airlineLogo);

		// For two or more segments, a name is collected whenever the airline changes from the
		// previous segment, so X, X, Y gives "X\nY" and X, Y, X gives "X\nY\nX". isMulti is set
		// when any segment's airline differs from the first, ignoring case. Only then are the
		// transit icon and the joined names shown; otherwise the single name set at the top of
		// this method stays.
		if (result.flight_infos != null) {
			if (result.flight_infos.flight_info != null) {
				if (result.flight_infos.flight_info.size() > 1) {
					String pairValue = "";
					String firstAir = "";
					boolean isMulti = false;
					String name = "";
					for (gSonFlightResultFlightInfo info : result.flight_infos.flight_info) {
						if (!pairValue.equalsIgnoreCase(info.airlines_name)) {
							pairValue = info.airlines_name;
							name += info.airlines_name + "\n";
						}
						if (firstAir.isEmpty()) {
							firstAir = info.airlines_name;
						} else if (!firstAir.equalsIgnoreCase(info.airlines_name)) {
							isMulti = true;
						}

					}
					if (isMulti) {
						holder.airlineLogo.setImageResource(R.drawable.ic_transit);
						if (name.isEmpty()) {
							holder.airlineName.setText(result.airlines_name);
						} else {
							// Drops the trailing newline left by the loop.
							if (name.charAt(name.length() - 1) == '\n') {
								name = name.substring(0, name.length() - 1);
							}
							holder.airlineName.setText(name);
						}
					}
				}
			}
		}

		// -1 means unknown. It stays -1 if the date string can't be parsed or searchParams is
		// missing, and the urgency label is then hidden.
		int minutes = -1;
		try {
			Date dateNow = Calendar.getInstance().getTime();
			// The departure moment is built from the search date, a space, this flight's HH:mm
			// time and ":00" seconds.
			Date dateDepart = AppUtils2.parseDateTimeChecked(searchParams.search_queries.date + " " + result.simple_departure_time + ":00");
			minutes = AppUtils2.hoursBetween(dateNow, dateDepart);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any value up to 8 shows the label, including negative values other than -1.
		if (minutes != -1 && minutes <= 8) {
			holder.urgencyText.setVisibility(View.VISIBLE);
		} else {
			holder.urgencyText.setVisibility(View.GONE);
		}
		// A non-empty sss_key shows the header, and its colour is set again on each bind.
		if (result.sss_key != null && !result.sss_key.equals("")) {
			holder.promoHeaderText.setVisibility(View.VISIBLE);
			holder.promoHeaderText.setBackgroundColor(ContextCompat.getColor(context, R.color.flight_search_card_header));
			holder.promoHeaderText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_SSS));
		} else {
			holder.promoHeaderText.setVisibility(View.GONE);
		}

		// Saving shown in the promo text; it stays 0 when there is no markup price.
		double markupMinusPrice = 0;
		try {
			if (result.markup_price != null) {
				markupMinusPrice = result.markup_price - result.price_adult;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// New params on each bind give a 5dp top margin. The right margin becomes 10dp only when
		// the promo text is hidden, and the params are applied again then so the changed margin
		// takes effect.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
		);
		params.setMargins(AppUtils2.dpToPx(context, 0),
				AppUtils2.dpToPx(context, 5),
				AppUtils2.dpToPx(context, 0),
				AppUtils2.dpToPx(context, 0));
		holder.roundTripLayout.setLayoutParams(params);

		// Promo text order: an sss_key wins and shows the markup saving, even when that is 0.
		// Otherwise a saving of at least 30000 is shown; for example, a markup of 550000 over
		// 500000 shows 50000. Otherwise is_promo 1 shows the generic promo text, and in all other
		// cases the text is hidden.
		if (result.sss_key != null && !result.sss_key.equals("")) {
			holder.promoText.setVisibility(View.VISIBLE);
			holder.promoText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_PROMO_SSS, AppUtils2.formatPrice(markupMinusPrice)));
		} else if (markupMinusPrice >= 30000) {
			holder.promoText.setVisibility(View.VISIBLE);
			holder.promoText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_PROMO_SSS, AppUtils2.formatPrice(result.markup_price - result.price_adult)));
		} else if (result.is_promo == 1) {
			holder.promoText.setVisibility(View.VISIBLE);
			holder.promoText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_PROMO));
		} else {
			holder.promoText.setVisibility(View.GONE);
			params.setMargins(AppUtils2.dpToPx(context, 0),
					AppUtils2.dpToPx(context, 5),
					AppUtils2.dpToPx(context, 10),
					AppUtils2.dpToPx(context, 0));
			holder.roundTripLayout.setLayoutParams(params);
		}
		// The duration appears in brackets, then the stop value in bold; Html.fromHtml turns the
		// <b> tag into bold styling.
		holder.transitText.setText("(" + result.duration + ")");
		holder.transitText.append(Html.fromHtml(" | <b>" + result.stop + "</b>"));
		holder.transitText.setVisibility(View.VISIBLE);

		holder.priceText.setText(AppUtils2.formatPrice(result.price_adult));

		try {
			// A depart-side deal shows only the round-trip label.
			if (result.is_round_trip_deals_depart) {
				holder.roundTripLabel.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_Round_Trip));
				holder.roundTripLabel.setVisibility(View.VISIBLE);
				holder.roundTripSaveText.setVisibility(View.GONE);
			} else {
				if (result.is_round_trip_deals) {
					// The save text needs selectedFlight, which is set only in round-trip mode.
					if (selectedFlight != null) {
						// Example: a round_trip_adult_price of 900000 and an outbound price_adult
						// of 500000 give depart 400000; a return price_adult of 450000 then puts
						// 50000 in the save text.
						double depart = result.round_trip_adult_price - selectedFlight.price_adult;
						holder.roundTripSaveText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_Round_Trip_Value, AppUtils2.formatPrice(result.price_adult - depart)));
					}
					holder.roundTripSaveText.setVisibility(View.GONE);
					holder.roundTripLabel.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_Round_Trip));
					holder.roundTripLabel.setVisibility(View.VISIBLE);
				} else {
					holder.roundTripLabel.setVisibility(View.GONE);
					holder.roundTripSaveText.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	public int getItemCount() {
		// Counts only filtered rows, so results added with addResult appear only after
		// applyFilters.
		return displayedResults.size();
	}

	public int getAllResultCount() {
		return allResults.size();
	}

	/**
	 * Returns the live list, not a copy, so changes by the caller reach the adapter directly.
	 */
	public List<gSonFlightResult> getAllResults() {
		return allResults;
	}

	public List<gSonFlightResult> getDisplayedResults() {
		return displayedResults;
	}

	/**
	 * Must run before any row is bound, because binding reads every string through this activity.
	 */
	public void setActivity(final Activity activity) {
		this.activity = activity;
	}

	public void setSegmentFilter(ArrayList<Integer> segmentFilter) {
		this.segmentFilter = segmentFilter;
	}

	public void setTimeFilter(ArrayList<Integer> timeFilter) {
		this.timeFilter = timeFilter;
	}

	public void setAirlineFilter(ArrayList<String> airlineFilter) {
		this.airlineFilter = airlineFilter;
	}

	/**
	 * Stores the search data that binding and one-way taps read; plusDay is only forwarded to the
	 * return-leg screen.
	 */
	public void setSearchParams(gSonSearchFlightUsed searchParams, int plusDay, boolean roundTrip) {
		this.searchParams = searchParams;
		this.plusDay = plusDay;
	}

	/**
	 * Removing first keeps a single entry for results that are equal by gSonFlightResult.equals,
	 * and moves the re-added one to the end; without an equals override this matches only the same
	 * object.
	 */
	public void addResult(final gSonFlightResult result) {
		if (allResults != null) {
			allResults.remove(result);
		}
		allResults.add(result);
	}

	/**
	 * Indexes the master list, while tap positions refer to the displayed list, so the two can
	 * point at different results once filtering drops rows.
	 */
	public gSonFlightResult getResult(int pos) {
		return allResults.get(pos);
	}

	/**
	 * Rebuilds the displayed list from all results using the airline, segment and time filters.
	 *
	 * @param prioritizeSSS put SSS and round trip deal results at the top
	 */
	public void applyFilters(boolean prioritizeSSS) {
		// Rebuilt from scratch on each call; the order of allResults, set by the last sort,
		// decides the order here.
		displayedResults.clear();
		for (gSonFlightResult result : allResults) {

			// A result needs its airline in airlineFilter, segment info present, and its segment
			// count in segmentFilter.
			if (airlineFilter.contains(result.airlines_name) &&
					result.flight_infos != null && result.flight_infos.flight_info != null &&
					segmentFilter.contains(result.flight_infos.flight_info.size())) {

				// check time filter
				if (isInTimeSlot(timeFilter, result.departure_flight_date)) {
					// check promo (sss & deals)
					try {
						// With prioritizeSSS, promo results are inserted at index 0, which
						// reverses their relative order: allResults A(sss), B, C(sss) become C, A,
						// B.
						if (result.sss_key != null && !result.sss_key.equals("")) {
							if (prioritizeSSS) {
								displayedResults.add(0, result);
							} else {
								displayedResults.add(result);
							}

						} else if (result.is_round_trip_deals) {
							if (prioritizeSSS) {
								displayedResults.add(0, result);
							} else {
								displayedResults.add(result);
							}

						} else {
							displayedResults.add(result);
						}

					} catch (Exception e) {
						// If the promo checks throw, the result is still shown, appended at the
						// end.
						displayedResults.add(result);
						e.printStackTrace();
					}
				}
			}
		}
		// Only this method notifies the RecyclerView; the sorts, addResult and clearResults do
		// not.
		notifyDataSetChanged();
	}

	/**
	 * True when the departure time of day falls in any slot listed in currentTimeFilter. Slots 0
	 * to 4 are inclusive at both ends, so a boundary time such as 04:00 matches both neighbouring
	 * slots. Unparseable input returns false, which keeps the result out of the list.
	 */
	public boolean isInTimeSlot(ArrayList<Integer> currentTimeFilter, String time) {
		boolean res = false;

		SimpleDateFormat receiveSDF = new SimpleDateFormat("HH:mm");
		SimpleDateFormat formatSDF = new SimpleDateFormat("HH:mm");
		try {
			Date departDate = AppUtils2.parseDateTimeChecked(time);
			// Formatting to HH:mm and parsing back drops the date and seconds, so departDate
			// compares cleanly with slot times parsed the same way; 23:59:30 becomes 23:59 and
			// still fits slot 4.
			departDate = receiveSDF.parse(formatSDF.format(departDate));

			// time slot 0 (00:00 - 04:00)
			Date slot0Start = formatSDF.parse("00:00");
			Date slot0End = formatSDF.parse("04:00");

			// time slot 1 (04:00 - 11:00)
			Date slot1Start = formatSDF.parse("04:00");
			Date slot1End = formatSDF.parse("11:00");

			// time slot 2 (11:00 - 15:00)
			Date slot2Start = formatSDF.parse("11:00");
			Date slot2End = formatSDF.parse("15:00");

			// time slot 3 (15:00 - 18:00)
			Date slot3Start = formatSDF.parse("15:00");
			Date slot3End = formatSDF.parse("18:00");

			// time slot 4 (18:00 - 23:59)
			Date slot4Start = formatSDF.parse("18:00");
			Date slot4End = formatSDF.parse("23:59");

			// Later checks override earlier ones, but each runs only for slots in the filter.
			// selectedSlot therefore ends as the last listed slot that contains the time, or -1
			// when none does; 11:00 with filter [1, 2] ends at 2.
			Integer selectedSlot = -1;
			if (currentTimeFilter.contains(0)) {
				if ((departDate.equals(slot0Start) || departDate.after(slot0Start)) && (departDate.before(slot0End) || departDate.equals(slot0End))) {
					selectedSlot = 0;
				}
			}
			if (currentTimeFilter.contains(1)) {
				if ((departDate.equals(slot1Start) || departDate.after(slot1Start)) && (departDate.before(slot1End) || departDate.equals(slot1End))) {
					selectedSlot = 1;
				}
			}
			if (currentTimeFilter.contains(2)) {
				if ((departDate.equals(slot2Start) || departDate.after(slot2Start)) && (departDate.before(slot2End) || departDate.equals(slot2End))) {
					selectedSlot = 2;
				}
			}
			if (currentTimeFilter.contains(3)) {
				if ((departDate.equals(slot3Start) || departDate.after(slot3Start)) && (departDate.before(slot3End) || departDate.equals(slot3End))) {
					selectedSlot = 3;
				}
			}
			if (currentTimeFilter.contains(4)) {
				if ((departDate.equals(slot4Start) || departDate.after(slot4Start)) && (departDate.before(slot4End) || departDate.equals(slot4End))) {
					selectedSlot = 4;
				}
			}
			// selectedSlot is set only for slots in the filter, so this is true exactly when some
			// selected slot matched.
			res = currentTimeFilter.contains(selectedSlot);
		} catch (Exception ignored) {

		}

		return res;
	}

	/**
	 * Sorts the master list by price_value, lowest first; the display changes only after
	 * applyFilters.
	 */
	public void sortByPrice() {
		Collections.sort(allResults, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareByPrice((gSonFlightResult) o1, (gSonFlightResult) o2);
			}

			public int compareByPrice(gSonFlightResult f1, gSonFlightResult f2) {
				return f1.price_value.compareTo(f2.price_value);
			}
		});
	}

	public Double getLowestPrice() {
		// tempResult is a copy of displayedResults, so the visible list keeps its order.
		// Sorting is by price_value, but the returned value is price_adult. An empty list
		// throws instead of returning null.
		List<gSonFlightResult> tempResult = new ArrayList<gSonFlightResult>(displayedResults);
		Collections.sort(tempResult, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareByPrice((gSonFlightResult) o1, (gSonFlightResult) o2);
			}

			public int compareByPrice(gSonFlightResult f1, gSonFlightResult f2) {
				return f1.price_value.compareTo(f2.price_value);
			}
		});
		return tempResult.get(0).price_adult;
	}

	/**
	 * Results with an sss_key come first and keep their order, since Collections.sort is stable.
	 * The rest are ordered by is_promo descending, so 1 comes before 0.
	 */
	public void sortByPromo() {
		Collections.sort(allResults, new Comparator() {

			public int compare(Object o1, Object o2) {
				return compareByPromo((gSonFlightResult) o1, (gSonFlightResult) o2);
			}

			public int compareByPromo(gSonFlightResult f1, gSonFlightResult f2) {
				String sss1 = f1.sss_key == null ? "" : f1.sss_key;
				String sss2 = f2.sss_key == null ? "" : f2.sss_key;
				if (sss2.isEmpty() && sss1.isEmpty()) {
					return Integer.valueOf(f2.is_promo).compareTo(f1.is_promo);
				} else if (sss1.isEmpty() && !sss2.isEmpty()) {
					return 1;
				} else if (!sss1.isEmpty() && sss2.isEmpty()) {
					return -1;
				}
				return 0;
			}
		});
	}

	public void sortByDepartureAsc() {
		Collections.sort(allResults, new Comparator() {

			// One formatter per sort call; each comparison parses both HH:mm strings.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

			public int compare(Object o1, Object o2) {
				return compareByDepartureAsc((gSonFlightResult) o1, (gSonFlightResult) o2);
			}

			public int compareByDepartureAsc(gSonFlightResult f1, gSonFlightResult f2) {
				try {
					Date dep1 = sdf.parse(f1.simple_departure_time);
					Date dep2 = sdf.parse(f2.simple_departure_time);
					return dep1.compareTo(dep2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// An unparseable time compares as equal to the other flight.
				return 0;
			}
		});
	}

	public void sortByDepartureDesc() {
		Collections.sort(allResults, new Comparator() {

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

			public int compare(Object o1, Object o2) {
				return compareByDepartureDesc((gSonFlightResult) o1, (gSonFlightResult) o2);
			}

			public int compareByDepartureDesc(gSonFlightResult f1, gSonFlightResult f2) {
				try {
					Date dep1 = sdf.parse(f1.simple_departure_time);
					Date dep2 = sdf.parse(f2.simple_departure_time);
					// Arguments are reversed so the latest departure comes first.
					return dep2.compareTo(dep1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return 0;
			}
		});
	}

	public void sortByAirline() {
		Collections.sort(allResults, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareByAirline((gSonFlightResult) o1, (gSonFlightResult) o2);
			}

			public int compareByAirline(gSonFlightResult f1, gSonFlightResult f2) {
				// String.compareTo is case-sensitive, so upper-case names sort before lower-case
				// ones; a null name throws.
				return f1.airlines_name.compareTo(f2.airlines_name);
			}
		});
	}

	/**
	 * Empties both lists without notifying, so follow it with applyFilters or
	 * notifyDataSetChanged; otherwise the RecyclerView keeps rows it can no longer read.
	 */
	public void clearResults() {
		allResults.clear();
		displayedResults.clear();
	}

	/**
	 * Looks up the row's views once. Taps on detailLayout go to the detail listener; taps on the
	 * row or the transit text go to the item listener.
	 */
	public class FlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView airlineName;
		TextView priceText;
		TextView departureTimeText, transitText, promoText, strikePriceText;
		TextView promoHeaderText, roundTripLabel, urgencyText, roundTripSaveText;
		CardView cardView;
		ImageView airlineLogo;
		LinearLayout layout, roundTripLayout, detailLayout;
		ViewFlightDuration durationView;

		public FlightViewHolder(final View itemView) {
			super(itemView);
			airlineName = (TextView) itemView.findViewById(R.id.textViewFlightName);
			airlineLogo = (ImageView) itemView.findViewById(R.id.imageViewMaskapai);
			priceText = (TextView) itemView.findViewById(R.id.textViewPrice);
			departureTimeText = (TextView) itemView.findViewById(R.id.textViewDepatureTime);
			transitText = (TextView) itemView.findViewById(R.id.textViewTransit);
			promoHeaderText = (TextView) itemView.findViewById(R.id.textViewPilihan);
			layout = (LinearLayout) itemView.findViewById(R.id.layout);
			promoText = (TextView) itemView.findViewById(R.id.textviewPromo);
			urgencyText = (TextView) itemView.findViewById(R.id.textViewSegeraDitutup);
			strikePriceText = (TextView) itemView.findViewById(R.id.textViewPriceCoret);

			cardView = (CardView) itemView.findViewById(R.id.card_view);
			roundTripLabel = (TextView) itemView.findViewById(R.id.textViewRoundTrip);
			roundTripLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutRoundtrip);
			detailLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutFlightDetail);
			roundTripSaveText = (TextView) itemView.findViewById(R.id.textViewRoundTripSave);
			durationView = (ViewFlightDuration) itemView.findViewById(R.id.viewFlightDuration);
			transitText.setOnClickListener(this);
			itemView.setOnClickListener(this);
			detailLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition may be -1 here; both listeners reject that.
			if (v == detailLayout) {
				if (detailClickListener != null)
					detailClickListener.onItemClick(v, getAdapterPosition());
			} else {
				if (clickListener != null)
					clickListener.onItemClick(v, getAdapterPosition());
			}
		}

	}
}
