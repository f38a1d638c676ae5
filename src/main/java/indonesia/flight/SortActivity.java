package indonesia.flight;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import indonesia.flight.adapter.SortAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the sort orders and returns the tapped index with RESULT_OK. Flight lists pass their
 * current order in EXTRA_SORT_TYPE and get the new one back there (0 promo, 1 price, 2 earliest,
 * 3 latest departure, 4 airline); with "fromHotel" the hotel orders are listed, the choice is kept
 * in the "SortingHotelBy" preference and returned in EXTRA_SORT.
 */
public class SortActivity extends BaseActivity {
    public static String EXTRA_SORT_TYPE = "sort_type";
    public static String EXTRA_SORT = "sort";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        setToolbarTitle(getString(R.string.Tiket_LIST_FLIGHT_DIALOG_SORT_TITLE));

        final boolean fromHotel = getIntent().getBooleanExtra("fromHotel", false);
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), 0);
        ArrayList<String> labels = new ArrayList<>(Arrays.asList(getResources().getStringArray(fromHotel ? R.array.sort_hotel_options : R.array.sort_flight_options)));
        SortAdapter sortAdapter = new SortAdapter(this, R.layout.sort_flight_row_drop_down_item, labels);
        sortAdapter.setSelectedPosition(fromHotel ? prefs.getInt("SortingHotelBy", 0) : getIntent().getIntExtra(EXTRA_SORT_TYPE, 0));

        ListView sortList = (ListView) findViewById(R.id.listViewSort);
        sortList.setAdapter(sortAdapter);
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                if (fromHotel) {
                    prefs.edit().putInt("SortingHotelBy", position).commit();
                    result.putExtra(EXTRA_SORT, position);
                } else {
                    result.putExtra(EXTRA_SORT_TYPE, position);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
