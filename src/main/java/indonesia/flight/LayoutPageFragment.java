/*
 * Shows one static layout whose resource id newInstance stores in the arguments bundle, so the
 * fragment can rebuild it after recreation.
 */
package indonesia.flight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutPageFragment extends Fragment {

    public static LayoutPageFragment newInstance(int layoutid) {
        LayoutPageFragment newFragment = new LayoutPageFragment();
        Bundle inputData = new Bundle();
        inputData.putInt("layoutid", layoutid);
        newFragment.setArguments(inputData);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The -1 default applies only when the "layoutid" argument is absent.
        View view = (ViewGroup) inflater.inflate(getArguments().getInt("layoutid", -1), container, false);
        return view;
    }
}
