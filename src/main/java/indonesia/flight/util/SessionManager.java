/*
 * Persists app state in a preference file named session_pref. Each typed setter turns an object
 * into JSON with Gson under a fixed key, and the matching getter parses that string back into the
 * same class. A null object is stored as an empty string and a missing key also reads as empty, so
 * getters return null in both cases. Two static helpers keep ints in the default preference file,
 * which is separate from session_pref.
 */
package indonesia.flight.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelFiter;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonHotelListItem;
import indonesia.flight.model.api.ConfigResult;

public class SessionManager {
    public static final String TAG = SessionManager.class.getSimpleName();

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private int prefMode = 0 ;
    private final String prefName = "session_pref";

    public SessionManager(Context context) {
        this.context = context;
        prefs  = context.getSharedPreferences(prefName, prefMode);
        // One editor is created here and reused by every put for the object's lifetime.
        editor = prefs.edit();
    }


    public void putString(String key, String value) {
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getString sees the value immediately.
        editor.apply();
    }

    public String getString(String key) {
        // A missing key reads as the empty string, never null.
        return prefs.getString(key, "");
    }

    /**
     * A null config is stored as "", which getConfigResult reads back as null.
     */
    public void setConfigResult(ConfigResult config) {
        if (config!=null)
            putString("config", new Gson().toJson(config));
        else
            putString("config", "");
    }

    public ConfigResult getConfigResult() {
        // Gson returns null for the empty string, which covers both a config stored as null and
        // one never saved.
        ConfigResult modelData =
                new Gson().fromJson(getString("config"),
                        ConfigResult.class);

        return modelData;
    }

    public void setHotelResults(gSonHotelListItem.Results results) {
        if (results!=null)
            putString("search_hotel", new Gson().toJson(results));
        else
            putString("search_hotel", "");
    }

    public gSonHotelListItem.Results getHotelResults() {
        gSonHotelListItem.Results data =
                new Gson().fromJson(getString("search_hotel"),
                        gSonHotelListItem.Results.class);

        return data;
    }

    public void setHotelItem(gSonHotelItem item) {
        if (item!=null)
            putString("item_hotel", new Gson().toJson(item));
        else
            putString("item_hotel", "");
    }

    public gSonHotelItem getHotelItem() {
        gSonHotelItem modelData =
                new Gson().fromJson(getString("item_hotel"),
                        gSonHotelItem.class);

        return modelData;
    }

    public void saveHotelFilter(gSonHotelFiter result) {
        if (result!=null)
            putString("filter_hotel", new Gson().toJson(result));
        else
            putString("filter_hotel", "");
    }

    public gSonHotelFiter getHotelFilter() {
        gSonHotelFiter modelData =
                new Gson().fromJson(getString("filter_hotel"),
                        gSonHotelFiter.class);

        return modelData;
    }

    public void setDataHotel(DataHotel result) {
        if (result!=null)
            putString("data_hotel", new Gson().toJson(result));
        else
            putString("data_hotel", "");
    }

    public DataHotel getDataHotel() {
        DataHotel modelData =
                new Gson().fromJson(getString("data_hotel"),
                        DataHotel.class);

        return modelData;
    }

    public void setHotelDetail(gSonHotelDetailModel result) {
        if (result!=null)
            putString("hotel_detail", new Gson().toJson(result));
        else
            putString("hotel_detail", "");
    }

    public gSonHotelDetailModel getHotelDetail() {
        gSonHotelDetailModel modelData =
                new Gson().fromJson(getString("hotel_detail"),
                        gSonHotelDetailModel.class);

        return modelData;
    }

    public void setToken(String token) {
        putString("token_hotel", token);
    }

    /**
     * An unsaved token reads back as the empty string.
     */
    public String getToken() {
        String token = getString("token_hotel");
        return token;
    }


    public static int getIntPreference(Context c, String key) {
        // -1 marks a missing key and also a null context.
        int val = -1;
        if (c != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
            if (pref != null) {
                val = pref.getInt(key, -1);
            }
        }
        return val;
    }

    public static void setIntPreference(Context c, String key, int i) {
        if (c != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, i);
            // apply exists from API level 9; older versions fall back to the synchronous commit.
            if (Build.VERSION.SDK_INT >= 9) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }


}
