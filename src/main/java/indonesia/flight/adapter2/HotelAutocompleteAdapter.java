/*
 * Feeds a sticky-header autocomplete list of hotel search results. Each row shows a label and a
 * category, and the part of the label that matches the current filter text is coloured. setFilter
 * only stores the text, so rows reflect it only after the list is redrawn. getHeaderId splits rows
 * into two groups, history or search-string items versus all others. getHeaderView picks each
 * group's header text and visibility from the same item flags and the filter.
 */
package indonesia.flight.adapter2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.gson.hotel.gSonHotelSearch;
import indonesia.flight.util.DebugLog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HotelAutocompleteAdapter extends ArrayAdapter<gSonHotelSearch.Result> implements StickyListHeadersAdapter {

    /**
     * Kept separately from getContext() for the colour and string lookups in the highlight and
     * header code.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getView takes the plain, unhighlighted branch until setFilter is called; a
     * null passed to setFilter would fail at isEmpty() in getView and getHeaderView.
     */
    private String filter = "";


    public HotelAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setFilter(String string){
        filter = string;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is stored as the row's tag, so a recycled row skips the findViewById lookups.
        TwoTextHolder holder;
        gSonHotelSearch.Result r = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_hotel_autocomplete, null);
            holder = new TwoTextHolder();
            holder.firstText = (TextView) convertView.findViewById(R.id.textViewRowHotel);
            holder.secondText = (TextView) convertView.findViewById(R.id.textViewCategory);
            convertView.setTag(holder);
        } else {
            holder = (TwoTextHolder) convertView.getTag();
        }

        // Rows alternate by position: even positions get white, odd ones get the odd-row colour.
        if(position % 2 == 0)
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        else
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.airport_row_odd));

        Spannable spannable;
        if (r.label != null && !r.label.isEmpty()) {
            if (filter.isEmpty()) {
                holder.firstText.setText(r.label);
                holder.secondText.setText(r.category);
            } else {

                spannable = Spannable.Factory.getInstance().newSpannable(r.label);
                // Matching ignores case, and only the first occurrence is coloured. Example: label
                // "Jakarta Pusat" with filter "pus" gives s = 8, so characters 8 to 11, "Pus",
                // take the primary colour.
                int s = r.label.toLowerCase().indexOf(filter.toLowerCase());
                DebugLog.logInfo("zz", "Position s : " + s);

                if (s != -1) {
                    try {
                        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary)), s,
                                (s + filter.length()), 33);
                    } catch (Exception e) {
                        // If setting the span throws, a zero-length span at 0 is set instead,
                        // which colours nothing, so the label still shows, uncoloured.
                        e.printStackTrace();
                        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary)), 0,
                                0, 33);
                    }
                } else {
                    // With no match the same empty span is used and the label is shown uncoloured.
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary)), 0,
                            0, 33);
                }
                holder.firstText.setText(spannable);
                holder.secondText.setText(r.category);
            }
        }else{
            // Both lines are cleared here, so the recycled view keeps none of its earlier text.
            holder.firstText.setText("");
            holder.secondText.setText("");
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.row_airport_flight_header, parent, false);
            holder.categoryText = (TextView) convertView.findViewById(R.id.textViewCategory);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        gSonHotelSearch.Result r = getItem(position);

        // The popular-destination text is the default; the branches below replace it or hide the
        // header.
        holder.categoryText.setText(context.getResources().getString(R.string.hotel_fragment_popular_destination));

        // History and search-string items share header id 0 in getHeaderId, so their header gets
        // the history title.
        if ((r.isHeader) || (r.isSearchString)) {
            holder.categoryText.setText(context.getResources().getString(R.string.Tiket_TV_History_Search));
            holder.categoryText.setVisibility(View.VISIBLE);
        } else {
            // While a filter is typed, headers for the other group are hidden. With no filter, the
            // header is also hidden for the near-you entry, compared ignoring case.
            if (!filter.isEmpty()) {
                holder.categoryText.setVisibility(View.GONE);
            }else if(r.label.equalsIgnoreCase(context.getResources().getString(R.string.hotel_fragment_home_hotel_near_you))){
                holder.categoryText.setVisibility(View.GONE);
            }else{
                holder.categoryText.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Any exception, for example from getItem, is swallowed and the row falls into group 1.
        try {
            gSonHotelSearch.Result r = getItem(position);
            if ((r.isHeader) || (r.isSearchString)) {
                return 0;
            }
        }catch (Exception e){
        }

        return 1;
    }

    class HeaderViewHolder {
        TextView categoryText;
    }
}
