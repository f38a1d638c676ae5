/*
 * Lists past orders in a RecyclerView, showing each order's id, date and email. A tap opens the
 * order detail screen; a long press asks for confirmation, then reports the order id to the delete
 * listener and removes the row. OrderViewHolder sends clicks to listener fields that the
 * constructor fills with this adapter's own handlers, so the public setters replace that
 * behaviour. When limitEnabled is true, at most five orders are shown, and addOrder puts the
 * newest order first.
 */
package indonesia.flight.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import indonesia.flight.CheckOrderListDetailActivity;
import indonesia.flight.R;
import indonesia.flight.data.Order;
import indonesia.flight.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<Order> orders = new ArrayList<Order>();
    private boolean expanded = false;
    /**
     * Unboxed in getItemCount, so it must not be null.
     */
    private Boolean limitEnabled;
    private indonesia.flight.util.Analytics sessionHelper;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnOrderDeletedListener deleteListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    public interface OnOrderDeletedListener {
        public void onOrderDeleted(String orderId);
    }

    public OrderHistoryAdapter(Activity activity, indonesia.flight.util.Analytics sessionHelper, Boolean limitEnabled, OnOrderDeletedListener deleteListener) {
        inflater = LayoutInflater.from(activity);
        this.sessionHelper = sessionHelper;
        this.activity = activity;
        this.limitEnabled = limitEnabled;
        // Both default handlers are installed here; a later call to a setter replaces them.
        setupClick();
        setupLongClick();
        this.deleteListener = deleteListener;
    }

    private void setupLongClick() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                try {

                    // position comes from getAdapterPosition at the time of the press. Any
                    // exception while building the dialog is caught, and then no dialog appears.
                    final Order order = orders.get(position);
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    // The "{idorder}" placeholder in the message text is replaced with the order
                    // id.
                    alert.setMessage(activity.getResources().getString(R.string.dialog_delete_history).replace("{idorder}", order.order_id));
                    alert.setCancelable(false);
                    alert.setPositiveButton(activity.getResources().getString(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is told before the row is removed, and it must be set
                            // for this step to succeed.
                            deleteListener.onOrderDeleted(order.order_id);
                            orders.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                    alert.setNegativeButton(activity.getResources().getString(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.create().show();

                }catch (Exception ex){

                }
            }
        });
    }

    private void setupClick() {
        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                indonesia.flight.util.DebugLog.logInfo("zz","masuk click");
                Order order = orders.get(position);
                // The detail screen receives only the order_id and email extras, not the Order
                // object.
                Intent fullListDetail = new Intent(activity, CheckOrderListDetailActivity.class);
                fullListDetail.putExtra("order_id", order.order_id);
                fullListDetail.putExtra("email", order.email);
                activity.startActivity(fullListDetail);
            }
        });
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }


    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_row, parent, false);
        OrderViewHolder viewHolder = new OrderViewHolder(v);
        return viewHolder;
    }

    public void bindViewHolder(OrderViewHolder holder, final int position) {

        Order order = orders.get(position);
        // A binding error is printed and the row is left as it was, so a recycled row can keep
        // text from an earlier order.
        try {
            holder.orderIdText.setText("#" +order.order_id);
            holder.dateText.setText(AppUtils2.formatFullDate(order.add_time));
            holder.emailText.setText(order.email);
        } catch (Exception e) {
            e.printStackTrace();
        }




        }




    @Override
    public int getItemCount() {
        // Eight orders with the limit on show 5 rows; with the limit off, all 8 are shown.
        return (orders.size() <= 5 || !limitEnabled) ? orders.size() : 5;
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView orderIdText;
        TextView dateText;
        TextView emailText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderIdText = (TextView) itemView.findViewById(R.id.order_id);
            dateText = (TextView) itemView.findViewById(R.id.textViewDatePemesan);
            emailText = (TextView) itemView.findViewById(R.id.textViewEmail);

            // The holder is its own click and long-click listener and forwards each event with its
            // current adapter position.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press so normal click handling does not follow.
            return true;
        }
    }


    /**
     * remove relies on Order equality, so an equal order already in the list is moved to the top
     * instead of being added twice; the change is not signalled to the RecyclerView.
     */
    public void addOrder(Order order) {
        if (orders != null)
            orders.remove(order);
        orders.add(0, order);
    }

    /**
     * The RecyclerView is not told about the change; the caller must notify it.
     */
    public void clear() {
        orders.clear();
    }

}
