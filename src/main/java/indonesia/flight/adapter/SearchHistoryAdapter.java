/*
 * Shows search history entries as rows reading "departure - arrival", built from each entry's HTML
 * strings. The adapter does not use ArrayAdapter's own storage: the parent is built without
 * objects, and getCount, getItem and add are routed to the history list. That list is the one
 * passed to the constructor, held by reference, so addHistory and clear change the caller's list.
 * Each change calls notifyDataSetChanged so the list view redraws.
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
import indonesia.flight.gson.gSonSearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends ArrayAdapter {
    private List<gSonSearchHistory> history = new ArrayList<gSonSearchHistory>();
    private LayoutInflater inflater;


    public SearchHistoryAdapter(Context context, int textViewResourceId, List<gSonSearchHistory> objects) {
        // No objects are passed to the parent, so its internal list starts empty. The count
        // therefore comes from history through the overridden getCount.
        super(context, textViewResourceId);
        this.inflater = LayoutInflater.from(context);
        history = objects;
    }

    /**
     * A value that is not a gSonSearchHistory fails the cast with ClassCastException.
     */
    public void add(Object object) {
        addHistory((gSonSearchHistory)object);
    }

    public int getCount() {
        return this.history.size();
    }

    public Object getItem(int position) {
        return getHistory(position);
    }

    public View getView(int position, View v, ViewGroup parent){
        gSonSearchHistory selR = getHistory(position);
        SearchHistoryViewHolder holder = null;

        if(v == null){
            // Inflated without a parent, and the holder is stored in the tag so later calls for a
            // recycled view skip findViewById.
            v = inflater.inflate(R.layout.list_search_history_row, null);
            holder = new SearchHistoryViewHolder();
            holder.deptText = (TextView)v.findViewById(R.id.textViewDept);
            v.setTag(holder);
        }
        else {
            holder = (SearchHistoryViewHolder) v.getTag();
        }

        holder.deptText.setText((Html.fromHtml(selR.deptToStringHTML() + " - " + selR.arrToStringHTML())));
        return v;
    }

    /**
     * super.clear empties the parent's internal list, which stays empty here, and history.clear
     * empties the shared history list itself.
     */
    public void clear() {
        super.clear();
        history.clear();
        notifyDataSetChanged();
    }

    public void addHistory(gSonSearchHistory obj) {
        history.add(obj);
        notifyDataSetChanged();
    }

    public gSonSearchHistory getHistory(int index) {
        return this.history.get(index);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
