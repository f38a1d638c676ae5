/*
 * Shows a bottom-anchored, full-width choice dialog for guests, rooms or nights, chosen by
 * matching its title argument against resource strings. A title that matches none gives an empty
 * list. The host activity must implement OnOptionSelectedListener, which is checked in onAttach.
 * Tapping a row only records its index. Select dismisses and reports that index with the title,
 * and Cancel dismisses without reporting.
 */
package indonesia.flight.hotel.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.adapter2.HotelDurationAdapter;
import indonesia.flight.util.CustomAutoFitRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotelOptionDialogFragment extends DialogFragment {
    private List<String> options;
    TextView titleView;
    CustomAutoFitRecyclerView optionList;
    /**
     * Defaults to 0, so pressing Select without tapping a row reports the first option.
     */
    Integer selectedIndex=0;
    String title="";

    OnOptionSelectedListener listener;

    public HotelOptionDialogFragment() {
        // Required empty public constructor
    }

    /**
     * parentPos is the zero-based row index. title lets one host tell which of several dialogs
     * answered.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(Integer parentPos, String title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener fails immediately with a
            // ClassCastException naming the interface.
            listener = (OnOptionSelectedListener)context;
        }catch (ClassCastException ex) {
            throw new ClassCastException( context.toString() + "must implement"+ OnOptionSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared so the dialog holds no reference to a detached activity.
        listener = null;
    }

    public static HotelOptionDialogFragment newInstance(String title) {
        HotelOptionDialogFragment fragment = new HotelOptionDialogFragment();

        Bundle args = new Bundle();
        // The title travels in the arguments, which survive fragment recreation, and
        // onCreateDialog reads it back.
        args.putString("title",title);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomPopupDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bottom_sheet_hotel);
        dialog.setCanceledOnTouchOutside(true);

        title = getArguments().getString("title","");
        options = new ArrayList<>();
        // Guest and room rows are built from the Hotel_MAX entries, each parsed as an integer. For
        // example, entry "2" in English becomes "2" plus the guest label with "s". A non-numeric
        // entry throws NumberFormatException.
        if(title.equalsIgnoreCase(getResources().getString(R.string.hotel_fragment_home_guest))){
            String[] maxs = getResources().getStringArray(R.array.Hotel_MAX);
            for(String max:maxs){
                String label = "";
                if(Integer.parseInt(max)>1&&getLanguage().equalsIgnoreCase("en")){
                    label=getResources().getString(R.string.hotel_fragment_home_guest)+"s";
                }else{
                    label=getResources().getString(R.string.hotel_fragment_home_guest);
                }
                options.add(max+" "+label);
            }
        }else if(title.equalsIgnoreCase(getResources().getString(R.string.hotel_fragment_home_room))){
            String[] maxs = getResources().getStringArray(R.array.Hotel_MAX);
            for(String max:maxs){
                String label = "";
                if(Integer.parseInt(max)>1&&getLanguage().equalsIgnoreCase("en")){
                    label=getResources().getString(R.string.hotel_fragment_home_room)+"s";
                }else{
                    label=getResources().getString(R.string.hotel_fragment_home_room);
                }
                options.add(max+" "+label);
            }
        }else if(title.equalsIgnoreCase(getResources().getString(R.string.Tiket_DURASI))){
            // Night options are copied from Hotel_malam unchanged.
            String[] d =getResources().getStringArray(R.array.Hotel_malam);
            Collections.addAll(options,d);
        }
        titleView = (TextView) dialog.findViewById(R.id.dialogTittle);
        optionList = (CustomAutoFitRecyclerView) dialog.findViewById(R.id.listView_duration);
        HotelDurationAdapter adapter = new HotelDurationAdapter(getActivity(), options, 1, new HotelDurationAdapter.DurationSelectListener() {
            @Override
            public void onDurationSelected(int position) {
                selectedIndex=position;
            }
        });
        optionList.setAdapter(adapter);
        Button buttonCancel = (Button)dialog.findViewById(R.id.btnCancel);
        Button buttonSelect = (Button)dialog.findViewById(R.id.btnSelect);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener is told the selected index.
                dismiss();
                listener.onOptionSelected(selectedIndex,title);
            }
        });
        titleView.setText(title);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The dialog is anchored to the bottom and spans the full width.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        return dialog;
    }
    /**
     * Reads "language" from the default preferences, defaulting to "id", lowercased. It decides
     * the English plural labels above.
     */
    private String getLanguage(){
        String language= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("language", "id");
        if(language==null){
            language="id";
        }else{
            language=language.toLowerCase();
        }
        return language;
    }
}
