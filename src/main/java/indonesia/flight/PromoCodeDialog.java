/*
 * Dialog fragment that asks for a promo code and hands a non-empty entry to the listener
 * registered through setListener. onCreateView inflates the layout, applies the window animation,
 * binds the two views and wires the submit button; onResume then sizes the window. The listener
 * must be set before the user submits, since it is read only when the button is clicked.
 */
package indonesia.flight;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class PromoCodeDialog extends DialogFragment {

    Button submitButton;
    EditText promoCodeInput;
    private String promoCode = "";
    private final String tag = PromoCodeDialog.class.getSimpleName();
    private PromoCodeListener listener;

    public interface PromoCodeListener {
        void onPromoCodeSubmitted(String promoCode);
    }

    public void setListener(PromoCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_qrcode, container, false);
        getDialog().getWindow().setWindowAnimations(R.style.PauseDialogAnimation);
        bindViews(v);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every submit dismisses the dialog, but the listener is called only when one is
                // set and the text is non-empty; an empty entry just closes the dialog.
                dismiss();
                if (listener != null && !promoCodeInput.getText().toString().equalsIgnoreCase("")) {
                    listener.onPromoCodeSubmitted(promoCodeInput.getText().toString());
                }
            }
        });
        return v;
    }

    private void bindViews(View v) {
        submitButton = (Button) v.findViewById(R.id.buttonSubmit);
        promoCodeInput = (EditText) v.findViewById(R.id.editText_promo_code);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getShowsDialog()) {
            DisplayMetrics metrics = getActivity().getResources()
                    .getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // The width is the shorter screen side, so a 1080 by 1920 display gives 1080 in either
            // orientation; the height wraps the content.
            int smallestWidth = Math.min(width, height);
            getDialog().getWindow().setLayout(smallestWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.v(tag, "onCancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
