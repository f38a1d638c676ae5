/*
 * Dialog fragment that shows caller-supplied HTML in a WebView, with a close button. setQrData
 * must be called before the view is created, because bindViews loads qrData into the WebView once
 * and later calls do not reload it. onResume sizes the window to the shorter screen side with
 * wrapped height, as PromoCodeDialog does.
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
import android.webkit.WebView;
import android.widget.Button;

public class QrLocationDialog extends DialogFragment {
    WebView qrWebView;
    Button closeButton;
    private String qrData = "";
    private final String tag = QrLocationDialog.class.getSimpleName();

    public void setQrData(String qrData) {
        this.qrData = qrData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_qrcode_location, container,
                false);
        getDialog().getWindow().setWindowAnimations(
                R.style.PauseDialogAnimation);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        closeButton = (Button) v.findViewById(R.id.buttonClose);
        qrWebView = (WebView) v.findViewById(R.id.text_view_qrcode_location);
        // Close only dismisses the dialog; nothing is returned to the caller.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrLocationDialog.this.dismiss();
            }
        });

        // The string is the page content itself, with the given MIME type and encoding, not a URL.
        qrWebView.loadDataWithBaseURL(null, qrData, "text/html", "UTF-8", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getShowsDialog()) {
            DisplayMetrics metrics = getActivity().getResources()
                    .getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int smallestWidth = Math.min(width, height);
            getDialog().getWindow().setLayout(smallestWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back press or outside touch only writes a log entry.
        Log.v(tag, "onCancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
