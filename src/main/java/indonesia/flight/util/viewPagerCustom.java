package indonesia.flight.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The date pager of the flight result screens, inflated from their layout.
 */
public class viewPagerCustom extends ViewPager {

    public viewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
