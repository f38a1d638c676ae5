/*
 * Shows a merchant promo reached through a QR scan, lets the user redeem it once, and lets them
 * share it. newInstance stores the code and promo as arguments. onActivityCreated reads them back,
 * and bindPromo fills the views and wires the redeem button. Confirming a redeem starts
 * RedeemPromoTask, which posts to the promo URL and then opens a QRCodeRedeemFragment or shows a
 * snackbar. The share menu item runs SharePromoTask, which builds the text and loads the image off
 * the main thread before sharePromo opens a chooser. Both tasks pass their results through their
 * own fields, because their doInBackground methods return null.
 */
package indonesia.flight;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.gson.gSonGetMerchantPromo;
import indonesia.flight.gson.gSonPostMerchantPromoRedeem;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.NestedListTagHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ScanQrPromoDetailFragment extends BaseFragment {

    /**
     * Cast from the activity in onActivityCreated. The click handlers use it for analytics, so
     * they depend on that method having run first.
     */
    private BaseActivity2 host;
    private Snackbar snackbar;
    /**
     * Filled from the "codeQR" argument in onActivityCreated.
     */
    private String qrCode = "";
    /**
     * Built once in onActivityCreated as an indeterminate, non-cancelable dialog. SharePromoTask
     * shows and dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced on every showLoading call, so hideLoading only closes the most recent dialog.
     */
    private AlertDialog loadingDialog = null;
    /**
     * Held so that a new confirmation can cancel the previous redeem before starting another.
     */
    private RedeemPromoTask redeemTask;

    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView termsHeaderView, termsView;
    private TextView howToUseHeaderView, howToUseView;
    private Button redeemButton;
    private LinearLayout redeemButtonLayout;
    private RelativeLayout parentLayout;
    private ScrollView scrollView;

    /**
     * The parcelable from the "merchantData" argument. bindPromo renders it, and SharePromoTask
     * reads it again to build the share text.
     */
    private gSonGetMerchantPromo promo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_qr_promo_detail, container, false);
        bindViews(v);
        setupToolbarWithTitle(v, getString(R.string.page_scan_qr_detail));
        // Posting runs this after layout, when redeemButtonLayout has a measured height; before
        // layout getHeight returns 0. For example, at density 2 with a 60 px bar, the bottom
        // padding becomes 40 + 60 = 100 px.
        v.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.logInfo("zz", "Tinggi layout : " + redeemButtonLayout.getHeight());
                // keep the scrolled content clear of the redeem button bar
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                        scrollView.getPaddingRight(),
                        AppUtils2.dpToPx(getContext(),20) + redeemButtonLayout.getHeight());
            }
        });
        return v;
    }

    /**
     * The keys "codeQR" and "merchantData" must match the ones onActivityCreated reads, or it
     * receives null for both values.
     */
    public static ScanQrPromoDetailFragment newInstance(String code, gSonGetMerchantPromo data) {
        ScanQrPromoDetailFragment fragment = new ScanQrPromoDetailFragment();
        Bundle b = new Bundle(1);
        b.putString("codeQR", code);
        b.putParcelable("merchantData", data);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Caches every view this fragment touches. It must run before bindPromo and the posted padding
     * runnable, because both read these fields.
     */
    private void bindViews(View v) {
        imageView = (ImageView) v.findViewById(R.id.imgView);
        titleView = (TextView) v.findViewById(R.id.textViewTitle);
        descriptionView = (TextView) v.findViewById(R.id.textViewDescription);
        termsHeaderView = (TextView) v.findViewById(R.id.textViewSKHeader);
        termsView = (TextView) v.findViewById(R.id.textViewSK);
        howToUseHeaderView = (TextView) v.findViewById(R.id.textViewHWHeader);
        howToUseView = (TextView) v.findViewById(R.id.textViewHW);
        redeemButton = (Button) v.findViewById(R.id.buttonRedeem);
        redeemButtonLayout = (LinearLayout) v.findViewById(R.id.linearLayoutButtonRedeem);
        parentLayout = (RelativeLayout) v.findViewById(R.id.parentLayout);
        scrollView = (ScrollView) v.findViewById(R.id.scrollViewItem);
    }

    /**
     * The order matters: host is set before any click handler can use it, and the progress dialog
     * exists before the share task can show it. The arguments are read last and bound right away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        host = (BaseActivity2) getActivity();
        host.analyticsHelper.trackScreen("/QRCodePromoDetailFragment");
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        qrCode = getArguments().getString("codeQR");
        promo = getArguments().getParcelable("merchantData");
        bindPromo(promo);
    }

    /**
     * When the response or its result is null, the screen pops itself off the back stack; with an
     * empty back stack it stays, showing unfilled views. A null image or title leaves that view as
     * inflated. A null description, terms or how-to text hides that block, and for terms and
     * how-to its header too. Present texts are rendered as HTML through NestedListTagHandler.
     */
    private void bindPromo(final gSonGetMerchantPromo response) {
        if (response != null && response.result != null) {
            final gSonGetMerchantPromo.Result result = response.result;

            if (result.image != null) {
                com.squareup.picasso.Picasso.with(getContext()).load(result.image).placeholder(R.drawable.banner_bg).into(imageView);
            }
            if (result.promo_name != null) {
                titleView.setText(result.promo_name);
            }
            if (result.description != null) {
                descriptionView.setText(Html.fromHtml(result.description, null, new NestedListTagHandler()));
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            if (result.terms_condition != null) {
                termsHeaderView.setVisibility(View.VISIBLE);
                termsView.setText(Html.fromHtml(result.terms_condition, null, new NestedListTagHandler()));
            } else {
                termsHeaderView.setVisibility(View.GONE);
                termsView.setVisibility(View.GONE);
            }

            if (result.how_to_use != null) {
                howToUseHeaderView.setVisibility(View.VISIBLE);
                howToUseView.setText(Html.fromHtml(result.how_to_use, null, new NestedListTagHandler()));
            } else {
                howToUseHeaderView.setVisibility(View.GONE);
                howToUseView.setVisibility(View.GONE);
            }

            // Redeeming is enabled only when the type matches "exist" ignoring case and
            // isAvailable is exactly 1. For example, type "EXIST" with isAvailable 0 falls to the
            // disabled branch.
            if (response.result.type.equalsIgnoreCase("exist")
                    && response.result.isAvailable == 1) {
                redeemButtonLayout.setVisibility(View.VISIBLE);
                redeemButton.setEnabled(true);
                redeemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        host.analyticsHelper.trackEvent("Click","Button", "QRCodeRedeem");
                        new AlertDialog.Builder(view.getContext())
                                .setTitle(R.string.fragment_scan_qrcode_detail_warning_dialog_header)
                                .setMessage(R.string.fragment_scan_qrcode_detail_warning_dialog)
                                .setPositiveButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A cancelled AsyncTask gets onCancelled instead of
                                        // onPostExecute, so only the newest redeem routes to a
                                        // result screen.
                                        if (redeemTask != null)
                                            redeemTask.cancel(true);
                                        redeemTask = new RedeemPromoTask();
                                        // The order is fixed: redeemPromo reads index 0 as the
                                        // endpoint URL and index 1 as the promo id.
                                        redeemTask.execute(new String[]{result.url, result.promo_public_id});
                                        host.analyticsHelper.trackEvent("Click","Button", "QRCodeRedeemYes");
                                    }
                                }).setNegativeButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null).show();
                    }
                });
            } else {
                // An unavailable promo still shows the button bar, but the button is disabled and
                // any earlier listener is removed.
                redeemButtonLayout.setVisibility(View.VISIBLE);
                redeemButton.setEnabled(false);
                redeemButton.setOnClickListener(null);
                if (response.result.type.equalsIgnoreCase("overfortoday")) {
                } else if (response.result.type.equalsIgnoreCase("over")) {
                }
            }
        } else {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        }
    }


    /**
     * Keeps the returned snackbar in a field; the message is always shown on parentLayout.
     */
    private void showSnackbar(String message) {
        snackbar = AppUtils2.showSnackbar(getActivity(), parentLayout, message, true);
    }

    /**
     * Replaces the main frame without adding to the back stack, so Back does not return to this
     * detail screen. setTitles differs by adding its transaction to the back stack.
     */
    private void showProductFragment(gSonPostMerchantPromoRedeem.Result response) {
        QRCodeRedeemFragment productFragment = QRCodeRedeemFragment.newInstance(response.product_name, response.product_image, response.merchant_code);
        FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.main_frame_layout, productFragment);
        fragmentManager.commit();
    }

    /**
     * Opens a QRCodeRedeemFragment built from a status type and message. A failed redeem passes
     * null as the type. The transaction joins the back stack under the fragment's class name.
     */
    private void setTitles(String pubId, String title) {
        QRCodeRedeemFragment f = QRCodeRedeemFragment.setTitles(pubId, title);
        FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.main_frame_layout, f);
        fragmentManager.addToBackStack(f.getClass().getName());
        fragmentManager.commit();
    }

    /**
     * Inflates dialog_loading with the given message and a visible spinner. Neither Back nor an
     * outside touch can dismiss it. Any exception, for example after the fragment has detached, is
     * only printed.
     */
    private void showLoading(String msg) {
        try {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
            TextView textMessage = (TextView) dialogView.findViewById(R.id.textview);
            textMessage.setText(msg);
            ((ProgressBar) dialogView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);

            loadingDialog = new AlertDialog.Builder(getContext())
                    .create();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setView(dialogView);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no loading dialog was created or it is already closed. Errors while
     * dismissing are printed, not thrown.
     */
    private void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A raw AsyncTask. The parsed reply travels in the response field, not in the return value,
     * and onPostExecute reads it on the main thread. It starts as an empty object, so a request
     * that throws before parsing leaves that object in place.
     */
    class RedeemPromoTask extends AsyncTask {
        gSonPostMerchantPromoRedeem response = new gSonPostMerchantPromoRedeem();
        String responseBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("Loading....");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return redeemPromo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleRedeemResult((String) o);
        }

        /**
         * Sends a JSON body with device_id, promo_id, platform "android" and the device name, plus
         * an accept-language header from getLanguage. If reading ANDROID_ID throws, device_id goes
         * out as an empty string. Any failure while fetching or parsing is printed, and response
         * keeps its earlier value.
         */
        protected String redeemPromo(String... params) {
            String url = "";
            try {
                url = params[0];
                WebFetcher fetcher = new WebFetcher(params[0], getActivity());

                Map<String, Object> data = new HashMap<>();
                String deviceId = "";
                try {
                    deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                }
                String payload = "{\"device_id\":\"" + deviceId + "\",\"promo_id\":\"" + params[1] + "\", \"platform\":\"android\", \"device_name\" : \"" + AppUtils.getDeviceName() + "\"   }";
                Map<String, String> customHeader = new HashMap<>();
                customHeader.put("accept-language", getLanguage());
                fetcher.setExtraHeaders(customHeader);
                responseBody = fetcher.postRaw("", payload, true);

                // Gson maps a null body to null, which handleRedeemResult treats as a connection
                // error.
                response = new Gson().fromJson(responseBody, gSonPostMerchantPromoRedeem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread and hides the loading dialog first, so the dialog closes in
         * every outcome. A "success" status with a null or "exist" type opens the product screen.
         * The types overfortoday, over and claimed open a titled result. A non-success status
         * opens a result with the server message. A missing response or result, or any exception,
         * shows the connection-error snackbar.
         */
        protected void handleRedeemResult(String s) {
            super.onPostExecute(s);
            hideLoading();
            try {
                if (response != null && response.result != null) {
                    if (response.status.equalsIgnoreCase("success")) {
                        if (response.result.type == null || response.result.type.equalsIgnoreCase("exist")) {
                            showProductFragment(response.result);
                        } else {
                            // Matching uses the lowercased type, but setTitles gets the type as
                            // sent. For example, "Claimed" matches "claimed" and passes "Claimed".
                            // An unknown type closes the loading dialog and changes nothing else.
                            switch (response.result.type.toLowerCase()) {
                                case "overfortoday":
                                    setTitles(response.result.type, response.result.message);
                                    break;
                                case "over":
                                    setTitles(response.result.type, response.result.message);
                                    break;
                                case "claimed":
                                    setTitles(response.result.type, response.result.message);
                                    break;
                            }
                        }
                    } else {
                        setTitles(null, response.message);
                    }
                } else {
                    showSnackbar(getString(R.string.err_connectionError));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showSnackbar(getString(R.string.err_connectionError));
            }
        }
    }

    public void sharePromo(String subject, Bitmap image) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        Uri imageUri = image == null ? null : saveBitmapAndGetUri(getContext(), image);
        if (imageUri == null) {
            shareIntent.setType("text/plain");
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("*/*");
        }
        startActivity(Intent.createChooser(shareIntent, "Share With"));
    }

    /**
     * Stores the bitmap and returns a Uri for sharing: through the media store when write
     * permission is held, otherwise as a file in the app's DCIM directory named by the current
     * time in milliseconds, shared through the file provider. Null when nothing was stored.
     */
    private Uri saveBitmapAndGetUri(Context context, Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = "";
        try {
            // With write permission, the bitmap goes into the media store titled with the current
            // time in milliseconds. insertImage returns the content URI as a string, or null when
            // the insert fails.
            if (hasStoragePermission()) {
                path = MediaStore.Images.Media.insertImage(
                        context.getContentResolver(), image, "" + System.currentTimeMillis(), null);
            } else {
                // Without that permission, the image is written to the app-specific DCIM
                // directory, which needs no storage permission.
                path = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() +"/"
                        + System.currentTimeMillis() + ".png";
                File outputFile = new File(path);
                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                // FileProvider needs this authority and path to be declared in the manifest;
                // otherwise it throws, and the catch returns null.
                path = FileProvider.getUriForFile(context, "indonesia.flight.fileprovider", outputFile).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        DebugLog.logInfo("zz", "Image store in : " + path);
        // A null path from the media store yields a null Uri, so sharePromo falls back to a
        // text-only share.
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Below API 23 storage permission is granted at install time, so the method returns true
     * there; from API 23 on it checks the runtime grant.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item 99 is the share action; from API 11 on it is always shown in the action bar.
        if (Build.VERSION.SDK_INT < 11) {
            // Id 99 is the id that onOptionsItemSelected matches to start sharing.
            MenuItem item = menu.addSubMenu(0, 99, 1, "Share")
                    .setIcon(R.drawable.ic_share)
                    .getItem();
        } else {
            MenuItem item = menu.addSubMenu(0, 99, 1, "Share")

                    .setIcon(R.drawable.ic_share)
                    .getItem();
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Item 99 starts a share task and counts as handled. Every other id goes to the superclass,
     * whose answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case 99:
                host.analyticsHelper.trackEvent("Click","Button", "SharePromoQR");
                new SharePromoTask().execute(new String[0]);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * Builds the share text and loads the promo image off the main thread, keeping both in fields
     * for finishShare. It uses the progress dialog created in onActivityCreated.
     */
    class SharePromoTask extends AsyncTask {
        String shareText = "";
        Bitmap shareImage = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return prepareShare((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishShare((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        /**
         * The text is the promo name in upper case, a blank line, the description with HTML
         * stripped, a blank line, then the fixed download line. For example, a name of "Half
         * price" starts the text with "HALF PRICE" followed by two newlines. Picasso's get() loads
         * synchronously, which is why this runs in the background. A failed load leaves shareImage
         * null, so the share is text-only.
         */
        protected String prepareShare(String... params) {
            try {
                // With no promo, the text stays empty and the image null; finishShare still runs
                // and shares that empty text.
                if (promo == null) return null;
                gSonGetMerchantPromo.Result result = promo.result;

                if (result.promo_name != null && !result.promo_name.isEmpty())
                    shareText += result.promo_name.toUpperCase() + "\n\n";

                if (result.description != null && !result.description.isEmpty())
                    shareText += Html.fromHtml(result.description).toString()
                            + "\n\n";

                shareText += "Available On Travel App : http://download.travelapp.example";

                try {
                    // Returning here still keeps the text built so far, so a promo without an
                    // image is shared as text alone.
                    if (result.image == null || result.image.isEmpty()) return null;
                    shareImage = com.squareup.picasso.Picasso.with(ScanQrPromoDetailFragment.this.getContext())
                            .load(result.image).get();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread. It closes the progress dialog before sharePromo starts the
         * chooser with whatever prepareShare collected.
         */
        protected void finishShare(String o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            sharePromo(shareText, shareImage);
        }

    }
}
