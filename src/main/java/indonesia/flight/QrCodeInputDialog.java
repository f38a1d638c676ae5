/*
 * Dialog fragment that asks for a QR code by hand, for when the camera cannot read it, and hands
 * a non-empty entry to the listener registered through setOnSubmitListener.
 */
package indonesia.flight;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class QrCodeInputDialog extends DialogFragment {

    Button submitButton;
    EditText qrCodeInput;
    private OnQrCodeSubmitListener listener;

    public interface OnQrCodeSubmitListener {
        void onSubmit(String qrCode);
    }

    public void setOnSubmitListener(OnQrCodeSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_qrcode, container, false);
        getDialog().getWindow().setWindowAnimations(R.style.PauseDialogAnimation);
        submitButton = (Button) v.findViewById(R.id.buttonSubmit);
        qrCodeInput = (EditText) v.findViewById(R.id.editText_promo_code);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry only closes the dialog.
                dismiss();
                String qrCode = qrCodeInput.getText().toString().trim();
                if (listener != null && !qrCode.isEmpty()) {
                    listener.onSubmit(qrCode);
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getShowsDialog()) {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            getDialog().getWindow().setLayout(Math.min(metrics.widthPixels, metrics.heightPixels),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
