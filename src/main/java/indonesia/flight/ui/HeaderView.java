package indonesia.flight.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.R;

/**
 * A header with a title and a subtitle; empty text hides a line.
 */
public class HeaderView extends LinearLayout {

    TextView titleView;
    TextView subTitleView;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both ids must be in the inflated children, or setSelected below throws a
        // NullPointerException.
        titleView = (TextView) findViewById(R.id.header_view_title);
        subTitleView = (TextView) findViewById(R.id.header_view_sub_title);

        // apply so marquee works
        titleView.setSelected(true);
        subTitleView.setSelected(true);
    }

    public void setTitle(String title) {
        setTitles(title, "");
    }

    public void setTitleWithTextSize(String title, float textSize) {
        setTextOrHide(titleView, title);
        setTextOrHide(subTitleView, "");
        // The value is in scaled pixels (sp), the unit TextView.setTextSize(float) uses.
        titleView.setTextSize(textSize);
        // The subtitle is hidden even if it was shown before.
        subTitleView.setVisibility(GONE);
    }

    public void setTitles(String title, String subTitle) {
        setTextOrHide(titleView, title);
        setTextOrHide(subTitleView, subTitle);
    }

    /**
     * Null or "" hides the view. Other text is set, but the view's visibility is not changed, so a
     * view hidden earlier stays hidden.
     */
    private void setTextOrHide(TextView view, String text) {
        if (text == null || text.equals(""))
            view.setVisibility(GONE);
        else
            view.setText(text);
    }

}
