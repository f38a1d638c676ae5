/*
 * Supplies the rows of an airport spinner, backed by the list of AirPortSpinnerData given to the
 * constructor. The closed spinner shows the selected item's plain toString text in a fresh
 * spinner_flight_row. Each dropdown row shows the item's HTML text, plus a country header when its
 * country_name differs, ignoring case, from the item just above it. Headers only group correctly
 * when the list is ordered so that airports of one country sit next to each other. Dropdown rows
 * reuse recycled views through an AirportSpinnerViewHolder kept in the view's tag.
 */
package indonesia.flight.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.data.AirPortSpinnerData;

import java.util.List;

public class AirportSpinnerAdapter extends ArrayAdapter<AirPortSpinnerData> {

    private Context context;
    private LayoutInflater inflater;

    public AirportSpinnerAdapter(Context context, int textViewResourceId, List<AirPortSpinnerData> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A recycled row already has its holder in the tag, so findViewById runs just once per
     * inflated row. Whatever the list position, the header's visibility and text are set again, so
     * a reused row never keeps the header state of the item it showed before.
     */
    @Override
    public View getDropDownView(int position, View v, ViewGroup parent){
        AirportSpinnerViewHolder holder = null;

        if(v == null){
            v = inflater.inflate(R.layout.spinner_flight_row_drop_down_item, parent, false);
            holder = new AirportSpinnerViewHolder();
            holder.categoryText = (TextView)v.findViewById(R.id.textViewCategory);
            holder.airportText = (TextView)v.findViewById(R.id.textViewAirport);
            v.setTag(holder);
        }
        else {
            holder = (AirportSpinnerViewHolder) v.getTag();
        }

        holder.airportText.setText(Html.fromHtml(getItem(position).toStringHTML()));
        // With the list [ID Jakarta, id Bali, SG Changi], position 0 shows the header "ID".
        // Position 1 hides it, because the match ignores case. Position 2 shows "SG".
        if(position > 0){
            if(getItem(position - 1).country_name.equalsIgnoreCase(getItem(position).country_name)){
                holder.categoryText.setVisibility(View.GONE);
            }
            else{
                holder.categoryText.setText(getItem(position).country_name);
                holder.categoryText.setVisibility(View.VISIBLE);
            }
        }
        else{
            holder.categoryText.setText(getItem(position).country_name);
            holder.categoryText.setVisibility(View.VISIBLE);
        }

        return v;
    };

    @Override
    public View getView(int position, View v, ViewGroup parent){
        // A new row is inflated on every call and v is not used, so no holder or tag is needed
        // here.
        View rowView = inflater.inflate(R.layout.spinner_flight_row, parent, false);

        TextView airportText = (TextView)rowView.findViewById(R.id.textViewAirport);
        airportText.setText(getItem(position).toString());
        return rowView;
    };

}
