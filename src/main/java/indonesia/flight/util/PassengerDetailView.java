/*
 * Shows one numbered passenger entry. bindPassenger writes the number followed by a period and
 * renders the detail string as HTML, so markup in it becomes formatting. The layout is inflated
 * into the view itself at construction.
 */
package indonesia.flight.util;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.R;

public class PassengerDetailView extends LinearLayout {
    private TextView detailText;
    private TextView numberText;

    private Context context;

    public PassengerDetailView(Context context) {
        this(context, null);
    }
    public PassengerDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // 1 is LinearLayout.VERTICAL.
        setOrientation(1);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_order_detail_layout, this);
        numberText = (TextView) view.findViewById(R.id.textViewNumbering);
        detailText = (TextView) view.findViewById(R.id.textViewPassengerDetail);
    }

    public void bindPassenger(int numbering, String detail) {
        // Numbering 3 shows as "3.".
        numberText.setText(numbering+".");
        detailText.setText(Html.fromHtml(detail));
    }
}
