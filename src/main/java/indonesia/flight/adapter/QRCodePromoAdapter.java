/*
 * Shows QR code promos in a RecyclerView and opens QRCodePromoDetailActivity for the promo that is
 * tapped. Promos are appended with addPromo and removed together by clearPromos; the item count is
 * the size of that list. A tap goes from the row view to the holder's current adapter position,
 * then to itemClickListener. The constructor installs a listener that sends the promo at that
 * position as the extra "data". Rows use the row_promo layout: image, title and promo period are
 * shown when present, and the value text is always hidden.
 */
package indonesia.flight.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.QRCodePromoDetailActivity;
import indonesia.flight.R;
import indonesia.flight.gson.gSonRQCodePromo;
import indonesia.flight.util.CustomImageViewFillWidth;

import java.util.ArrayList;
import java.util.List;

public class QRCodePromoAdapter extends RecyclerView.Adapter<QRCodePromoAdapter.QRCodeViewHolder> {

    private List<gSonRQCodePromo.Datum> promos;
    private Activity activity;
    /**
     * Read when a tap happens, so replacing it through setItemClickListener also affects rows
     * already bound.
     */
    ItemClickListener itemClickListener;

    public QRCodePromoAdapter(Activity activity){
        this.activity = activity;
        this.promos = new ArrayList<>();
    // The promo is fetched by position at tap time and passed whole under "data", so Datum must be
    // Serializable or Parcelable for putExtra to accept it.
    ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                gSonRQCodePromo.Datum promo = promos.get(position);
                Intent i = new Intent(view.getContext(), QRCodePromoDetailActivity.class);
                i.putExtra("data", promo);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                QRCodePromoAdapter.this.activity.startActivity(i);
            }
        };
        setItemClickListener(itemClickListener);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public QRCodePromoAdapter.QRCodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return inflateRow(viewGroup, viewType);
    };

    @Override
    public void onBindViewHolder(QRCodeViewHolder holder, int position){
        bindPromo(holder, position);
    }

    /**
     * The new promo's index is its position at the end of the list: 5 promos become 6, and index 5
     * is notified.
     */
    public void addPromo(gSonRQCodePromo.Datum promo) {
        promos.add(promo);
        notifyItemInserted(promos.size() - 1);
    }

    /**
     * No notification is sent if there was nothing to remove.
     */
    public void clearPromos() {
        if(promos != null && promos.isEmpty() == false) {
            promos.clear();
            notifyDataSetChanged();
        }
    }

    public class QRCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CustomImageViewFillWidth imageView;
        public TextView titleText, valueText, dateText;
        public LinearLayout dateLayout;

        public QRCodeViewHolder(View view){
            super(view);
            imageView = (CustomImageViewFillWidth) view.findViewById(R.id.imgView);
            titleText = (TextView) view.findViewById(R.id.textViewTeaser);
            valueText = (TextView) view.findViewById(R.id.textViewNominal);
            dateLayout = (LinearLayout) view.findViewById(R.id.layoutTanggal);
            dateText = (TextView) view.findViewById(R.id.textViewTanggal);
            // The full row view is what receives taps.
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // NO_POSITION appears while the holder is not tied to an item, for example during an
            // update, and such taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemClickListener != null) itemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Uses the same row_promo layout as the banner rows, so the view ids in QRCodeViewHolder match
     * it. viewType is ignored.
     */
    public QRCodeViewHolder inflateRow(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_promo, parent, false);
        return new QRCodeViewHolder(view);
    }

    public void bindPromo(final QRCodeViewHolder holder, final int position){
        final gSonRQCodePromo.Datum promo = promos.get(position);

        // image must not be null here. An empty image hides the view.
        if(promo.image.isEmpty())
        {
            holder.imageView.setVisibility(View.GONE);
        }
        else
        {
            holder.imageView.setVisibility(View.VISIBLE);

            Picasso.with(activity).load(promo.image)
                    .placeholder(R.drawable.banner_bg).into(
holder.imageView);
        }

        // A null title and an empty title both hide the title view.
        if(promo.title != null && !promo.title.isEmpty())
        {
            holder.titleText.setText(promo.title);
            holder.titleText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.titleText.setVisibility(View.GONE);
        }

        // Promos have no value line, so it is hidden on every bind, including on holders recycled
        // from elsewhere.
        holder.valueText.setVisibility(View.GONE);

        // The whole date layout is toggled, not just its text.
        if(promo.promo_period != null && !promo.promo_period.equals(""))
        {
            holder.dateText.setText(promo.promo_period);
            holder.dateLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.dateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount(){
        return promos.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }
}
