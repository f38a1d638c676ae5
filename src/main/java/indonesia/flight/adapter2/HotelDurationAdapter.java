/*
 * Shows a list of duration strings as single-choice radio rows and reports the chosen position to
 * a listener. A click on the row or on its radio button stores the position in selectedPosition
 * and rebinds every row. onBindViewHolder checks only the row whose position equals it, so at most
 * one row stays checked.
 */
package indonesia.flight.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import indonesia.flight.R;

import java.util.List;

public class HotelDurationAdapter extends RecyclerView.Adapter<HotelDurationAdapter.DurationViewHolder> {

    /**
     * Public, so a caller can preselect a row; the change takes effect on the next bind.
     */
    public int selectedPosition = -1;// no selection by default
    private DurationSelectListener listener;
    private Context context;
    private List<String> items;
    private Integer limit;

    public HotelDurationAdapter(Context context, List<String> items, Integer limit, DurationSelectListener listener){

        this.context = context;
        this.items = items;
        this.limit = limit;
        this.listener = listener;
    }

    @Override
    public HotelDurationAdapter.DurationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotel_duration_picker, parent, false);
        HotelDurationAdapter.DurationViewHolder myHolder = new HotelDurationAdapter.DurationViewHolder(v);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(DurationViewHolder holder, int position) {
        String currentItem = items.get(position);
        holder.name.setText(currentItem);
        // Unchecking first clears any state left on a recycled holder before the row's own state
        // is applied.
        holder.radio.setChecked(false);
        holder.radio.setChecked(position == selectedPosition);

        // The tag holds the shown string, so it can be read back from the row view.
        holder.itemView.setTag(currentItem);
    }

    public class DurationViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RadioButton radio;
        public LinearLayout row;

        public DurationViewHolder(View itemView) {
            super(itemView);

            row = (LinearLayout) itemView.findViewById(R.id.item_row);
            name = (TextView) itemView.findViewById(R.id.textViewname);
            radio = (RadioButton) itemView.findViewById(R.id.checkBox);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is read at click time, so it stays right after inserts
                    // or removals; it can be NO_POSITION (-1) if the holder is being removed.
                    selectedPosition = getAdapterPosition();
                    radio.setChecked(true);
                    // Rebinding all rows is what unchecks the previously selected one.
                    notifyDataSetChanged();
                    listener.onDurationSelected(selectedPosition);
                }
            });

            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same handling as the row click, so tapping the radio itself still updates
                    // the selection and calls the listener.
                    selectedPosition = getAdapterPosition();
                    radio.setChecked(true);
                    notifyDataSetChanged();
                    listener.onDurationSelected(selectedPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    public interface DurationSelectListener{
        public void onDurationSelected(int position);
    }
}
