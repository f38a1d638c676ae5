package indonesia.flight.adapter;

import android.widget.TextView;

/**
 * Caches the route text view of one search history row.
 */
class SearchHistoryViewHolder{
    TextView deptText;
}
