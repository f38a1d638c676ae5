/*
 * Lists sort option labels and shows a check icon on the row at selectedPosition. Each row keeps
 * its label and icon in a SortViewHolder stored in the view tag. setSelectedPosition does not
 * notify the adapter, so the caller has to refresh the list before the mark moves.
 */
package indonesia.flight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import indonesia.flight.R;

import java.util.List;

public class SortAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    /**
     * -1 matches no row, so nothing is checked until a position is set.
     */
    private int selectedPosition = -1;

    public SortAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent){
        String selR = this.getItem(position);
        SortViewHolder holder = null;

        if(v == null){
            v = inflater.inflate(R.layout.sort_flight_row_drop_down_item, null);
            holder = new SortViewHolder();
            holder.label = (TextView)v.findViewById(R.id.textViewSort);
            holder.checkedIcon = (ImageView) v.findViewById(R.id.imageViewChecked);
            v.setTag(holder);
        }
        else {
            holder = (SortViewHolder) v.getTag();
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout on unchecked rows. It is
        // set on every call so a recycled row drops an old check.
        if(selectedPosition == position)
            holder.checkedIcon.setVisibility(View.VISIBLE);
        else
            holder.checkedIcon.setVisibility(View.INVISIBLE);

        holder.label.setText(selR);
        return v;
    };

    class SortViewHolder{
        TextView label;
        ImageView checkedIcon;
    }

}
