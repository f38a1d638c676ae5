/*
 * Lists the payment groups given to the constructor as RecyclerView rows, each with an icon, a
 * name and a detail line. The list is held by reference, so the item count always reflects the
 * caller's current list. A group whose link is "#" gets a grey icon, its message as detail, and a
 * row that cannot be clicked. Any other group gets a colour icon, its desc as detail, and a click
 * handler that passes the group's text and link to the PaymentClickListener. Each bind resets
 * grayscale and the click state, so recycled holders carry nothing over from the group they showed
 * before.
 */
package indonesia.flight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.gson.gSonAvailablePayments;
import indonesia.flight.util.AppUtils;
import indonesia.flight.util.AppUtils2;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {
    private List<gSonAvailablePayments.PaymentGroup> paymentGroups;
    private Context context;
    /**
     * Called with no null check from the click handler, so it must be non-null whenever a
     * clickable row can be tapped.
     */
    private PaymentClickListener listener;

    public PaymentAdapter(Context context, List<gSonAvailablePayments.PaymentGroup> payments, PaymentClickListener listener){
        this.context = context;
        this.paymentGroups = payments;
        this.listener = listener;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return inflateRow(viewGroup, viewType);
    };

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position){
        bindPayment(holder, position);
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, detailText;
        ImageView iconView;

        public PaymentViewHolder(View view){
            super(view);
            detailText = (TextView) view.findViewById(R.id.textViewDetail);
            nameText = (TextView) view.findViewById(R.id.textViewName);
            iconView = (ImageView)view.findViewById(R.id.imageViewIcon);
        }
    }

    /**
     * Every group uses item_virtual_account_list, and viewType is ignored.
     */
    public PaymentViewHolder inflateRow(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_virtual_account_list, parent, false);
        return new PaymentViewHolder(view);
    }

    public void bindPayment(PaymentViewHolder holder, int position){
        // link must not be null at bind time, because equals is called on it directly.
        final gSonAvailablePayments.PaymentGroup paymentGroup = paymentGroups.get(position);
        // A "#" link marks a payment group that is shown greyed out and cannot be clicked
        if(paymentGroup.link.equals("#")) {
            AppUtils2.loadImage(context, paymentGroup.images,  holder.iconView);
            // Grayscale is set here and cleared in the other branch, and the click listener is
            // removed, so a recycled holder does not keep the look or listener from before.
            AppUtils.setGrayscale(true, holder.iconView);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            holder.nameText.setText(paymentGroup.text);
            // A null message shows as empty text, so the previous group's detail does not remain.
            holder.detailText.setText((paymentGroup.message != null) ? paymentGroup.message : "");
        }
        else {
            AppUtils2.loadImage(context, paymentGroup.images,  holder.iconView);
            AppUtils.setGrayscale(false, holder.iconView);
            holder.nameText.setText(paymentGroup.text);
            holder.detailText.setText(paymentGroup.desc);

            // A new listener is made on each bind, capturing this group, so a tap reports the
            // group most recently bound to the row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(paymentGroup.link != null) {
                        listener.onPaymentSelected(paymentGroup.text, paymentGroup.link);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount(){
        return paymentGroups.size();
    }

    /**
     * Receives the tapped group's display text and its link.
     */
    public interface PaymentClickListener{
        public void onPaymentSelected(String paymentName, String url);
    }
}
