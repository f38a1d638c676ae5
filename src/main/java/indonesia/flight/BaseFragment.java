package indonesia.flight;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Base fragment that sets up the toolbar of its own layout as the host activity's action bar and
 * reads the saved language.
 */
public class BaseFragment extends Fragment {

    public void setupToolbar(View rootView) {
        setupToolbarWithTitle(rootView, null);
    }

    /**
     * A null title keeps the title the host already shows. The back arrow closes the host.
     */
    public void setupToolbarWithTitle(View rootView, String title) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (title != null)
            activity.getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    public String getLanguage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String lang = preferences.getString("language", "id");
        return lang == null ? "id" : lang.toLowerCase();
    }
}
