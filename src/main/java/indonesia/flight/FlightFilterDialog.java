/*
 * Lets the user narrow flight search results by departure time slot, number of stops and airline,
 * showing a live count and the lowest price before handing the choices back. The host passes its
 * result adapter, the stop counts, airlines and enabled slots on offer, and the selections applied
 * last time. onActivityCreated copies every result into a private FlightResultAdapter, builds one
 * check box per option and computes the count once. Each box change re-runs updateResults, which
 * reads all boxes into new selection lists and pushes the filters to the private adapter. Apply
 * passes those lists to the FilterListener and closes, Reset unchecks every box, and the host
 * activity must be a ListFlightPagerTitleStrip.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.adapter.FlightResultAdapter;
import indonesia.flight.data.DataFlight;
import indonesia.flight.gson.gSonDet;
import indonesia.flight.gson.gSonFlightResult;
import indonesia.flight.gson.gSonSearch_queries;
import indonesia.flight.ui.HeaderView;
import indonesia.flight.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its state in constructor fields rather than arguments, so a fragment recreated by the
 * framework through the no-argument constructor does not have them and closes itself.
 */
@SuppressLint("ValidFragment")
public class FlightFilterDialog extends DialogFragment {
    private HeaderView header;
    private TextView airlineText,transitText, dateText,infoText;


    private LinearLayout transitLayout, airlineLayout, dateLayout;
    private Button resetButton, applyButton;
    private ListFlightPagerTitleStrip pagerHost;

    /**
     * filter is the dialog's own adapter, which receives the filters and supplies the count and
     * lowest price; dataSource is the host's adapter and is only read, to copy its results into
     * filter.
     */
    FlightResultAdapter filter,dataSource;
    /**
     * Stop counts offered as transit boxes: 1 is labelled non-stop, and any other value n is
     * labelled with n - 1 transits.
     */
    ArrayList<Integer> stopCounts;
    ArrayList<String> airlineNames;

    ArrayList<Integer> selectedTransits = new ArrayList<>();
    ArrayList<String> selectedAirlines = new ArrayList<>();

    /**
     * Time slot indices (0 to 4) whose boxes stay enabled; slots not listed still get a box, but
     * it is disabled.
     */
    ArrayList<Integer> enabledTimeSlots = new ArrayList<>();
    ArrayList<Integer> selectedTimeSlots = new ArrayList<>();


    private FilterListener listener;
    /**
     * Chooses which FlightResultAdapter constructor builds filter: the search-query form or the
     * DataFlight form.
     */
    Boolean hasQueries;

    private gSonDet details;
    private gSonFlightResult flightResult;
    private gSonSearch_queries searchQueries;
    private DataFlight dataFlight;


    /**
     * Used by the framework to recreate the dialog (a rotation, a restored process);
     * onActivityCreated then dismisses it.
     */
    public FlightFilterDialog() {
    }

    /**
     * The selected lists start as the caller's lists, to restore the boxes; updateResults puts
     * its own lists in their place, so the caller's lists change only through Apply.
     */
    public FlightFilterDialog(Boolean hasQueries, FilterListener listener, FlightResultAdapter dataSource,
                              gSonDet details, gSonFlightResult flightResult,
                              DataFlight dataFlight, gSonSearch_queries searchQueries,
                              ArrayList<Integer> stopCounts, ArrayList<String> airlineNames,
                              ArrayList<Integer> selectedTransits, ArrayList<String> selectedAirlines, ArrayList<Integer> selectedTimeSlot, ArrayList<Integer> slotArray) {


        this.hasQueries = hasQueries;
        this.listener = listener;

        this.dataSource = dataSource;
        this.stopCounts = stopCounts;
        this.airlineNames = airlineNames;

        this.details = details;
        this.flightResult = flightResult;
        this.searchQueries = searchQueries;
        this.dataFlight = dataFlight;

        this.selectedAirlines = selectedAirlines;
        this.selectedTransits = selectedTransits;

        this.selectedTimeSlots = selectedTimeSlot;
        this.enabledTimeSlots = slotArray;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_flight_filter, container, false);

        bindViews(view);

        header.setTitleWithTextSize(getResources().getString(R.string.hotel_filter), 18.0F);
        return view;
    }

    private void bindViews(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        // Closing through the toolbar or the back key just dismisses, so the host keeps its
        // applied filters, because updateResults never writes into the lists the host passed in.
        toolbar.setNavigationIcon(R.drawable.ic_close_dark);
        toolbar.inflateMenu(R.menu.menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        header =  (HeaderView) v.findViewById(R.id.toolbar_header_view);
        airlineText =  (TextView)v.findViewById(R.id.left_drawer_text_maskapai);
        transitText =  (TextView)v.findViewById(R.id.left_drawer_text_transit);
        dateText =  (TextView)v.findViewById(R.id.left_drawer_text_date);
        transitLayout = (LinearLayout) v.findViewById(R.id.left_drawer_transit);
        airlineLayout = (LinearLayout) v.findViewById(R.id.left_drawer_maskapai);
        dateLayout = (LinearLayout) v.findViewById(R.id.left_drawer_date);
        infoText = (TextView) v.findViewById(R.id.tvFlightInfo);
        resetButton = (Button) v.findViewById(R.id.btnReset);
        applyButton = (Button) v.findViewById(R.id.btnApply);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recreated through the empty constructor, it has no results to filter.
        if (listener == null) {
            dismiss();
            return;
        }
        // The host activity must be a ListFlightPagerTitleStrip; its analyticsHelper is passed to
        // the adapter, and its getLanguage is read when the count text is built.
        pagerHost = (ListFlightPagerTitleStrip) getActivity();
        if(hasQueries) {
            filter = new FlightResultAdapter(getActivity(), pagerHost.analyticsHelper, details, flightResult, searchQueries);
        } else {
            filter = new FlightResultAdapter(getActivity(), pagerHost.analyticsHelper, dataFlight);
        }

        filter.setActivity(getActivity());
        // Every result from the host's adapter is added to the private one, so the filters set in
        // this dialog act only on filter; an empty or null list leaves filter with no results.
        List<gSonFlightResult> sampletList = dataSource.getAllResults();
        if (sampletList != null && sampletList.size() > 0) {
            for (gSonFlightResult list : sampletList) {
                filter.addResult(list);
            }
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the last updateResults run; with zero matches the "no
                // results" message is animated again and nothing is sent to the listener.
                if (filter.getItemCount() == 0) {
                    Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);

                    infoText.setBackgroundColor(getResources().getColor(R.color.primary_gray_dark));
                    infoText.setTextColor(getResources().getColor(R.color.white));
                    infoText.setText(getResources().getString(R.string.Tiket_SEARCH_INFO_NO));
                    infoText.startAnimation(animFadeIn);
                } else {
                    applyFilters();
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
            }
        });

        // Boxes must exist before updateResults reads them. This first run is needed because
        // restoring checked states fires no listener, as each listener is attached after its box
        // is checked.
        populateCheckBoxes();
        updateResults(false);
    }

    /**
     * Each of the three groups skips a value that already has a box, so a repeated value in an
     * input list gives one box, not two. A box is checked when its value is in the saved
     * selection.
     */
    private void populateCheckBoxes() {


        int paddingBottom = 5;
        int paddingLeft = 5;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every box shares this one LayoutParams object, with a 10-pixel left margin and a
        // 10-pixel bottom margin (5 * 2 each).
        llp.setMargins(paddingLeft * 2, 0, 0, paddingBottom * 2);



        // Slot indices 0 to 4 map to fixed time ranges; the index, stored as a string tag, is what
        // updateResults parses back into the time filter.
        for (int i = 0; i < 5; i++) {
            if (!hasTimeTag(String.valueOf(i))) {
                CheckBox cb = new CheckBox(getActivity());
                cb.setTag(String.valueOf(i));
                if (i==0) { cb.setText("00:00 - 04:00"); }
                else if (i==1) {  cb.setText("04:00 - 11:00"); }
                else if (i==2) { cb.setText("11:00 - 15:00");}
                else if (i==3) { cb.setText("15:00 - 18:00");}
                else if (i==4) { cb.setText("18:00 - 23:59");}

                if(!enabledTimeSlots.contains(i)) { cb.setEnabled(false); }

                // A new box starts unchecked, so the isChecked test always passes, and the box is
                // checked when its index is in the saved slots; for example, saved [1, 3] checks
                // the 04:00 and 15:00 boxes.
                if(!selectedTimeSlots.isEmpty()) {
                    if(!cb.isChecked()) {
                        ArrayList<Integer> selectedListCopy = new ArrayList<Integer>(selectedTimeSlots);
                        for (Integer selectedTransit : selectedListCopy) {
                            if (i == selectedTransit) {
                                cb.setChecked(true);
                            }
                        }
                    }
                } else {
                    cb.setChecked(false);
                }
                // Attached after the checked state is restored, so restoring does not call
                // updateResults once per box.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateResults(false);
                    }
                });
                cb.setLayoutParams(llp);

                dateLayout.addView(cb);
            }
            // Inside a loop that always runs five times, so the time label is always shown.
            dateText.setVisibility(View.VISIBLE);
        }

        for (int i : stopCounts) {
            if (!hasTransitTag("" + i)) {
                CheckBox cb = new CheckBox(getActivity());
                // A stop count of 1 means a direct flight; the tag keeps the raw count so the
                // segment filter receives the same numbers as stopCounts.
                if (i == 1) {
                    cb.setTag("" + i);

                    if(!selectedTransits.isEmpty()) {
                        if(!cb.isChecked()) {
                            ArrayList<Integer> selectedListCopy = new ArrayList<Integer>(selectedTransits);
                            for (Integer selectedTransit : selectedListCopy) {
                                if (i == selectedTransit) {
                                    cb.setChecked(true);
                                }
                            }
                        }
                    } else {
                        cb.setChecked(false);
                    }

                    cb.setText(getString(R.string.Tiket_LIST_FLIGHT_NonStop));
                    transitLayout.addView(cb);
                } else {
                    cb.setTag("" + i);

                    if(!selectedTransits.isEmpty()) {
                        if(!cb.isChecked()) {
                            ArrayList<Integer> selectedListCopy = new ArrayList<Integer>(selectedTransits);
                            for (Integer selectedTransit : selectedListCopy) {
                                if (i == selectedTransit) {
                                    cb.setChecked(true);
                                }
                            }
                        }
                    } else {
                        cb.setChecked(false);
                    }

                    // The plural label gets the number of transits, one less than the stop count;
                    // for example, stop count 3 selects the plural form for quantity 2 and formats
                    // it with 2.
                    cb.setText(getResources().getQuantityString(R.plurals.Tiket_LIST_FLIGHT_Transit, i - 1, i - 1));
                    transitLayout.addView(cb);
                }

                cb.setLayoutParams(llp);
                // As with the time boxes, the listener is attached only after the saved check
                // state is set.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateResults(false);
                    }
                });
            }
            // Shown only when stopCounts has at least one entry.
            transitText.setVisibility(View.VISIBLE);
        }

        int x = 0;
        // Repeats are found by exact text in hasAirline, but saved selections match ignoring case,
        // so two names that differ only in case get two boxes and both are checked.
        for (String str : airlineNames) {
            if (!hasAirline(str)) {
                CheckBox cb = new CheckBox(getActivity());
                cb.setText(str);

                if(!selectedAirlines.isEmpty()) {
                    if(!cb.isChecked()) {
                        ArrayList<String> selectedListCopy = new ArrayList<String>(selectedAirlines);
                        for (String selectedTransit : selectedListCopy) {
                            if (str.equalsIgnoreCase(selectedTransit)) {
                                cb.setChecked(true);
                            }
                        }
                    }
                } else {
                    cb.setChecked(false);
                }

                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateResults(false);
                    }
                });
                cb.setLayoutParams(llp);

                airlineLayout.addView(cb);
            }
            airlineText.setVisibility(View.VISIBLE);

            x += 1;
        }

    }

    /**
     * Unchecking a checked box fires its listener, so updateResults runs for each change and
     * refreshes filter and the count text. The clears at the end leave all three lists empty even
     * when no box was checked. Disabled time boxes are unchecked too.
     */
    private void resetFilters() {
        for (int i = 0; i < airlineLayout.getChildCount(); i ++) {
            CheckBox check = ((CheckBox) airlineLayout.getChildAt(i));
            check.setChecked(false);
        }

        for (int i = 0; i < transitLayout.getChildCount(); i ++) {
            CheckBox check = ((CheckBox) transitLayout.getChildAt(i));
            check.setChecked(false);
        }

        for (int i = 0; i < dateLayout.getChildCount(); i ++) {
            CheckBox check = ((CheckBox) dateLayout.getChildAt(i));
            check.setChecked(false);
        }

        selectedAirlines.clear();
        selectedTransits.clear();
        selectedTimeSlots.clear();
    }


    /**
     * An empty list means no choice in that group, because updateResults keeps a list only when at
     * least one box in it is checked.
     */
    private void applyFilters() {
        listener.applyFilters(false, selectedAirlines, selectedTransits, selectedTimeSlots);

        dismiss();
    }

    /**
     * Airline boxes have no tag, so they are matched by their label text, exactly and with case.
     */
    private boolean hasAirline(String s) {
        boolean hasAirline = false;
        for (int i = 0; i < airlineLayout.getChildCount(); i ++) {
            String tag = ((CheckBox) airlineLayout.getChildAt(i)).getText().toString();
            if (tag.equals(s)) {
                hasAirline = true;
                break;
            }
        }

        return hasAirline;
    }

    /**
     * Tags are the stop counts as strings, so "2" matches the box made for stop count 2.
     */
    private boolean hasTransitTag(String s) {
        boolean hasTag = false;
        for (int i = 0; i < transitLayout.getChildCount(); i ++) {
            String tag = ((CheckBox) transitLayout.getChildAt(i)).getTag().toString();
            if (tag.equals(s)) {
                hasTag = true;
                break;
            }
        }

        return hasTag;
    }

    /**
     * Tags are slot indices "0" to "4", set in populateCheckBoxes.
     */
    private boolean hasTimeTag(String s) {
        boolean hasTag = false;
        for (int i = 0; i < dateLayout.getChildCount(); i ++) {
            String tag = ((CheckBox) dateLayout.getChildAt(i)).getTag().toString();
            if (tag.equals(s)) {
                hasTag = true;
                break;
            }
        }

        return hasTag;
    }



    /**
     * For each group the checked values are collected. If some are checked, they become the saved
     * selection and the adapter filter. If none are checked, the saved selection stays empty and
     * the adapter gets every box's value, so that group lets all results through. For example,
     * with airlines A and B and nothing checked, selectedAirlines is [] and setAirlineFilter
     * receives [A, B]. doReturn is passed on to filter.applyFilters, and every call here passes
     * false.
     */
    private void updateResults(boolean doReturn) {
        ArrayList<String> cbSelectedAirline = new ArrayList<>();
        ArrayList<Integer> cbSelectedTransit = new ArrayList<>();
        ArrayList<Integer> cbSelectedTime = new ArrayList<>();

        // Starts from fresh lists, so the caller's lists keep its applied filters until Apply.
        selectedTransits = new ArrayList<>();
        selectedAirlines = new ArrayList<>();
        selectedTimeSlots = new ArrayList<>();

        for (int i = 0; i < airlineLayout.getChildCount(); i++) {
            CheckBox check = (CheckBox) airlineLayout.getChildAt(i);
            if (check.isChecked()) {
                cbSelectedAirline.add(check.getText().toString());
            }
        }

        // Only a non-empty selection is kept; an empty one stays empty so the listener sees no
        // choice rather than every option.
        if(!cbSelectedAirline.isEmpty()) {
            selectedAirlines = cbSelectedAirline;
        }

        for (int i = 0; i < dateLayout.getChildCount(); i++) {
            CheckBox check = (CheckBox) dateLayout.getChildAt(i);
            if (check.isChecked()) {
                cbSelectedTime.add(Integer.parseInt(check.getTag().toString()));
            }
        }

        if(!cbSelectedTime.isEmpty()) {
            selectedTimeSlots = cbSelectedTime;
        }

        // With no slot checked, every slot is added, disabled ones included, so time does not
        // restrict the results.
        if(cbSelectedTime.isEmpty()) {
            for (int i = 0; i < dateLayout.getChildCount(); i++) {
                cbSelectedTime.add(Integer.parseInt(((CheckBox) dateLayout.getChildAt(i)).getTag().toString()));
            }
        }
        filter.setTimeFilter(cbSelectedTime);

        // Airline list falls back to all box labels in the same way when none is checked.
        if(cbSelectedAirline.isEmpty()) {
            for (int i = 0; i < airlineLayout.getChildCount(); i++) {
                cbSelectedAirline.add(((CheckBox) airlineLayout.getChildAt(i)).getText().toString());
            }
        }

        filter.setAirlineFilter(cbSelectedAirline);

        for (int i = 0; i < transitLayout.getChildCount(); i++) {
            CheckBox check = (CheckBox) transitLayout.getChildAt(i);
            if (check.isChecked()) {
                cbSelectedTransit.add(Integer.parseInt(check.getTag().toString()));
            }
        }

        if(!cbSelectedTransit.isEmpty()) {
            selectedTransits = cbSelectedTransit;
        }

        // Transit list falls back to every stop-count tag when no transit box is checked.
        if(cbSelectedTransit.isEmpty()) {

            for (int i = 0; i < transitLayout.getChildCount(); i++) {
                cbSelectedTransit.add(Integer.parseInt(((CheckBox) transitLayout.getChildAt(i)).getTag().toString()));
            }
        }

        filter.setSegmentFilter(cbSelectedTransit);
        // All three filters are set before this single call, so the count and lowest price read
        // below reflect the combined selection.
        filter.applyFilters(doReturn);

        if (filter.getItemCount() == 0) {
            Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);

            infoText.setBackgroundColor(getResources().getColor(R.color.primary_gray_dark));
            infoText.setTextColor(getResources().getColor(R.color.white));
            infoText.setText(getResources().getString(R.string.Tiket_SEARCH_INFO_NO));
            infoText.startAnimation(animFadeIn);
        } else {
            infoText.setBackgroundColor(getResources().getColor(R.color.fab_color_button_red));
            infoText.setTextColor(getResources().getColor(R.color.white));

            // The plural "s" is added only for English with more than one match; for example, 3
            // matches gives "3 " + the flight string + "s", while 1 match or another language uses
            // the bare string.
            String flighter = filter.getItemCount() > 1 && pagerHost.getLanguage().equalsIgnoreCase("en") ?
                    String.valueOf(filter.getItemCount())+ " "+getResources().getString(R.string.Tiket_FLIGHT) + "s" :
                    String.valueOf(filter.getItemCount())+ " "+getResources().getString(R.string.Tiket_FLIGHT);

            // The info string is a template: {count} becomes the text built above, and {price}
            // becomes the adapter's lowest price formatted by AppUtils2.formatPrice.
            infoText.setText(getResources().getString(R.string.Tiket_SEARCH_INFO)
                    .replace("{count}", flighter)
                    .replace("{price}", AppUtils2.formatPrice(filter.getLowestPrice()))
            );
        }
    }

    /**
     * Adds a "Refresh" item with id 99 and order 1. setShowAsAction exists only from API 11, so
     * the older branch builds the same item without it; 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item;
        if (Build.VERSION.SDK_INT < 11)
            item = menu.addSubMenu(0, 99, 1, "Refresh").setIcon(R.drawable.banner_transparent).getItem();
        else {
            item = menu.addSubMenu(0, 99, 1, "Refresh").setIcon(R.drawable.banner_transparent).getItem();
            item.setShowAsAction(2);
        }

    }
}
