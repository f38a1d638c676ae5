/*
 * Backs a searchable airport picker whose rows are grouped under sticky country headers. Airports
 * go into a private master list through addAirports, but the rows shown come from ArrayAdapter's
 * own item list, which AirportFilter rebuilds on each filter run. performFiltering picks matches
 * from the master list, and publishResults clears the shown items and adds those matches back.
 * Nothing is shown until a filter runs, so callers add airports and then filter, for example with
 * an empty string to show them all. getView ticks the row whose code equals searchCode, and
 * getHeaderId and getHeaderView group rows by country_pos and label them with country_name.
 */
package indonesia.flight.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.data.AirPortSpinnerData;

import java.util.ArrayList;
import java.util.List;

public class AirportAdapter extends ArrayAdapter<AirPortSpinnerData> implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
    /**
     * Master list of every airport added. Only the filter reads it; rows never come from it
     * directly.
     */
    private List<AirPortSpinnerData> airports;
    private ArrayList<String> countries = new ArrayList();
    /**
     * Code of the airport already chosen. Its row gets the check icon, matched ignoring case.
     */
    private String searchCode = "";
    private Filter filter;
    private Context context;
    private LayoutInflater inflater;

    private class AirportFilter extends Filter {
        private AirportFilter() {
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty or null query copies the whole master list, so filtering with "" shows
            // every airport.
            if (constraint == null || constraint.length() == 0) {
                ArrayList list = new ArrayList(AirportAdapter.this.airports);
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList filt = new ArrayList();
                for (int i = 0; i < AirportAdapter.this.airports.size(); i++) {
                    String location_name = ((AirPortSpinnerData) AirportAdapter.this.airports.get(i)).location_name.toLowerCase();
                    String airport_code = ((AirPortSpinnerData) AirportAdapter.this.airports.get(i)).airport_code.toLowerCase();
                    String country_name = ((AirPortSpinnerData) AirportAdapter.this.airports.get(i)).country_name.toLowerCase();
                    String airport_name = ((AirPortSpinnerData) AirportAdapter.this.airports.get(i)).airport_name.toLowerCase();
                    // Location names match anywhere in the text, while code, country and airport
                    // name must start with the query, all ignoring case. For example, "ja" matches
                    // any location containing "ja", but matches a code only if it starts with
                    // "JA".
                    if (location_name.toLowerCase().contains(constraint.toString().toLowerCase()) || airport_code.toLowerCase().startsWith(constraint.toString().toLowerCase()) || country_name.toLowerCase().startsWith(constraint.toString().toLowerCase()) || airport_name.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filt.add(AirportAdapter.this.airports.get(i));
                    }
                }
                results.values = filt;
                results.count = filt.size();
            }
            return results;
        }

        /**
         * Runs after performFiltering and replaces the shown items with the matches.
         * notifyDataSetChanged after the loop redraws the list.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            // Null values leave the list empty.
            if (results.values != null) {
                for (AirPortSpinnerData result : (List<AirPortSpinnerData>) results.values) {
                    add(result);
                }
            }
            notifyDataSetChanged();
        }
    }

    class HeaderHolder {
        TextView countryText;

        HeaderHolder() {
        }
    }

    public AirportAdapter(Context context, int resource, String code) {
        super(context, resource);
        this.context = context;
        this.airports = new ArrayList();
        searchCode = code;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Adds to the master list only, so the shown rows change on the next filter run.
     */
    public void addAirports(List<AirPortSpinnerData> list) {
        airports.addAll(list);
    }

    /**
     * Created on first request and reused for every later call.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new AirportFilter();
        }
        return filter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AirportViewHolder holder;
        AirPortSpinnerData data = (AirPortSpinnerData) getItem(position);
        if (convertView == null) {
            // The holder is kept in the view's tag, so recycled rows skip the findViewById
            // lookups.
            convertView = inflater.inflate(R.layout.row_airport_flight, null);
            holder = new AirportViewHolder();
            holder.codeText = (TextView) convertView.findViewById(R.id.textViewAirport);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.imageViewChecked);
            holder.nameText = (TextView) convertView.findViewById(R.id.textViewAirportName);
            convertView.setTag(holder);
        } else {
            holder = (AirportViewHolder) convertView.getTag();
        }
        // Rows alternate colours by position: even rows are white and odd rows use
        // airport_row_odd.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.airport_row_odd));
        }
        if (searchCode.equalsIgnoreCase(data.airport_code)) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text lines up on every
            // row.
            holder.checkedIcon.setVisibility(View.INVISIBLE);
        }
        if (data.airport_name == null || data.airport_name.isEmpty()) {
            holder.nameText.setText("");
        } else {
            holder.nameText.setText(data.airport_name);
        }
        // The code line is rendered as HTML markup built by toStringHTML.
        holder.codeText.setText(Html.fromHtml(data.toStringHTML()));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.row_airport_flight_header, parent, false);
            holder.countryText = (TextView) convertView.findViewById(R.id.textViewCategory);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // Guards getItem when no rows match, leaving the header blank.
        if (getCount() > 0) {
            holder.countryText.setText(((AirPortSpinnerData) getItem(position)).country_name);
        } else {
            holder.countryText.setText("");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that share a country_pos share one header. If getItem throws, for example for an
        // out-of-range position, the id falls back to 0.
        long catagoryId = 0;
        try {
            catagoryId = ((AirPortSpinnerData) getItem(position)).country_pos;
        } catch (Exception e) {
        }
        return catagoryId;
    }
}
