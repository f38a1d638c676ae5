/*
 * Runs a continuous camera QR scanner above a rotating promo banner, and turns a scanned or typed
 * code into a merchant promo lookup. onActivityCreated wires up CaptureManager, asks for camera
 * permission when it is missing, registers the decode callback and starts FetchQrPromoTask, whose
 * result goes to showBanners and setupBanner. A decoded code goes through submitQrCode, and a
 * typed code from PromoCodeDialog goes straight, into a new MerchantPromoTask. Its result either
 * replaces this fragment in main_frame_layout with a detail or redeem-status fragment, or shows a
 * snackbar. The scanEnabled flag is cleared on each accepted decode and set again by
 * resumeScanRunnable two seconds after the lookup is handled.
 */
package indonesia.flight;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import indonesia.flight.gson.gSonGetMerchantPromo;
import indonesia.flight.gson.gSonRQCodePromo;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CustomImageViewFillWidth;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QRCodePromoFragment extends BaseFragment {
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; a final int with a
     * constant initializer is a compile-time constant, which lets it serve as a switch case label.
     */
    final int cameraPermissionRequestCode = 83;
    private CaptureManager barcodeCapture;
    private CompoundBarcodeView barcodeScannerView;
    private TextView dialogPromoText;
    private AlertDialog loadingDialog = null;
    private LinearLayout parentLayout;
    private TextView seeAllPromoText;
    private LinearLayout bannerLayout;
    private ViewPager bannerPager;
    private PageIndicator bannerIndicator;
    private BannerFragment2 bannerFragment;
    private BannerPagerAdapter bannerAdapter;
    private CustomImageViewFillWidth qrImageView;
    /**
     * Both the first delay and the repeat period of the banner timer, in milliseconds, so pages
     * advance every 6 seconds.
     */
    private static int intervalBanner = 6000;
    private QRCodeActivity qrActivity;
    /**
     * Gate read by the decode callback; it starts true so the first decoded frame is accepted.
     */
    boolean scanEnabled = true;

    private Runnable resumeScanRunnable;
    private Handler handler;
    /**
     * The most recent lookup; each new submission cancels the previous one before replacing it, so
     * only the latest result is acted on.
     */
    private MerchantPromoTask merchantPromoTask;
    private Snackbar snackbar;
    /**
     * Created in showBanners only when the promo response parsed to a non-null object; onDestroy
     * cancels it.
     */
    private Timer bannerTimer;

    public QRCodePromoFragment() {
    }

    //region Cycle Method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_scan_qr_promo, container, false);
        bindViews(view);

        // Toolbar
        setupToolbarWithTitle(view, getString(R.string.page_scan_qr));
        return view;
    }

    private void bindViews(View view) {
        barcodeScannerView = (CompoundBarcodeView) view.findViewById(R.id.zxing_barcode_scanner);
        parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
        // Banner
        bannerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBanner);
        bannerPager = (ViewPager) view.findViewById(R.id.pagerBanner);
        bannerIndicator = (CirclePageIndicator) view.findViewById(R.id.indicatorBanner);
        seeAllPromoText = (TextView) view.findViewById(R.id.text_view_see_promo_all);
        dialogPromoText = (TextView) view.findViewById(R.id.text_view_dialog_promo);
        // Image View
        qrImageView = (CustomImageViewFillWidth) view.findViewById(R.id.imageView);
    }

    @TargetApi(23)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //region tacking Aynalytics
        qrActivity = (QRCodeActivity) getActivity();
        // The cast requires the host to be a QRCodeActivity; its analyticsHelper is used here and
        // again on each submission.
        qrActivity.analyticsHelper.trackScreen("/QRCodePromoFragment");
        //endregion

        handler = new Handler();
        // This is the only place scanning is enabled again after a decode. It is posted with a
        // delay once a merchant lookup finishes or an empty code is decoded, and onDestroy
        // removes it from the handler.
        resumeScanRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    scanEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Lets a code be typed instead of scanned. A typed code skips submitQrCode, so it has no
        // empty check and leaves scanEnabled unchanged.
        dialogPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromoCodeDialog inputDialog = new PromoCodeDialog();
                inputDialog.setListener(new PromoCodeDialog.PromoCodeListener() {
                    @Override
                    public void onPromoCodeSubmitted(String qrCode) {
                        try {
                            // Hides the keyboard after the dialog submits; any failure here, such
                            // as a detached activity, is ignored so the lookup still starts.
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } catch (Exception ex) {
                        }

                        //region tacking Aynalytics
                        qrActivity.analyticsHelper.trackEvent("Click", "Button", "QRCodeSubmit");
                        qrActivity.analyticsHelper.setDimension(AppConstants.NumberCodes.code10, qrCode);
                        qrActivity.analyticsHelper.trackEvent("QR Code", "QR Code submit", qrCode);
                        //endregion

                        if (merchantPromoTask != null) merchantPromoTask.cancelTask();
                        // The previous task is cancelled first, so its onPostExecute never runs
                        // and cannot navigate away after this newer request.
                        merchantPromoTask = new MerchantPromoTask();
                        merchantPromoTask.execute(qrCode);
                    }
                });
                inputDialog.show(getChildFragmentManager(), "dialog");
            }
        });

        // Must be created before decode or onResume is called on it; the lifecycle methods below
        // check it for null because it exists only after this point.
        barcodeCapture = new CaptureManager(getActivity(), barcodeScannerView);

        Intent intent = getActivity().getIntent();
        // The extra is written onto the activity's own intent just before initializeFromIntent
        // reads it, which turns the scanner beep off.
        intent.putExtra("BEEP_ENABLED", false);
        barcodeCapture.initializeFromIntent(intent, savedInstanceState);

        // With permission the camera decodes at once; otherwise decoding starts in
        // onRequestPermissionsResult after the user grants it.
        if (hasCameraPermission()) {
            barcodeCapture.decode();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, cameraPermissionRequestCode);
            } else {
                // Camera permission has not been granted yet. Request it directly.
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, cameraPermissionRequestCode);
            }
        }

        // Barcode listener
        barcodeScannerView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Logs every decoded frame, including those dropped while scanEnabled is false.
                DebugLog.logInfo("zz", "hasil dari QRCODE " + result.getText());
                if (scanEnabled) {
                    // Clearing the flag before submitting means further frames decoded while a
                    // lookup is in flight are dropped, so a code that is still in view does not
                    // trigger the same request again. The flag is set back to true only by
                    // resumeScanRunnable, two seconds after a merchant result or an empty code
                    // has been handled.
                    scanEnabled = false;
                    submitQrCode(result.getText());
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        // Started once per onActivityCreated; the banner is built on the main thread when it
        // completes.
        new FetchQrPromoTask().execute("");
    }

    private void submitQrCode(String qrCode) {

        try {
            // Uses parentLayout's window token to hide any keyboard left open before the lookup or
            // snackbar appears.
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the scanner calls this, and the decoded text can be empty. No request is sent in
        // that case, and the scanner is resumed after the same delay as after a lookup.
        if (qrCode == null || qrCode.isEmpty()) {
            snackbar = AppUtils2.showSnackbarResourceWithFlag(getActivity(), parentLayout, R.string.fragment_scan_qrcode_empty, true);
            if (handler != null && resumeScanRunnable != null)
                handler.postDelayed(resumeScanRunnable, 2000);
        } else {
            //region tacking Aynalytics
            qrActivity.analyticsHelper.trackEvent("Click", "Button", "QRCodeSubmit");
            qrActivity.analyticsHelper.setDimension(AppConstants.NumberCodes.code10, qrCode);
            qrActivity.analyticsHelper.trackEvent("QR Code", "QR Code submit", qrCode);
            //endregion
            if (merchantPromoTask != null) merchantPromoTask.cancelTask();
            merchantPromoTask = new MerchantPromoTask();
            merchantPromoTask.execute(qrCode);
        }
    }

    /**
     * Swaps in the detail fragment without adding a back stack entry. commit runs later, so the
     * camera is paused here at once instead of waiting for this fragment's own onPause.
     */
    private void showMerchantPromoFragment(String qrCode, gSonGetMerchantPromo merchantPromo) {
        ScanQrPromoDetailFragment fragment = ScanQrPromoDetailFragment.newInstance(qrCode, merchantPromo);
        fragment.setHasOptionsMenu(true);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_layout, fragment);
        fragmentTransaction.commit();

        if (barcodeCapture != null) {
            barcodeCapture.onPause();
        }
    }

    /**
     * Builds the redeem-status screen from the server's type and message through
     * QRCodeRedeemFragment's static factory, replacing this fragment in the same frame.
     */
    private void setTitles(String type, String message) {

        QRCodeRedeemFragment fragment = QRCodeRedeemFragment.setTitles(type, message);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_layout, fragment);
        fragmentTransaction.commit();
    }

    private void showSnackbarMessage(String message) {
        snackbar = AppUtils2.showSnackbar(getActivity(), parentLayout, message, true);
    }

    /**
     * Builds a dialog that neither back nor an outside touch can close and keeps it in
     * loadingDialog, so only dismissLoadingDialog removes it; any inflation or show failure is
     * only logged.
     */
    private void showLoadingDialog(String message) {

        try {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View promptsView = inflater.inflate(R.layout.dialog_loading, null);
            ((TextView) promptsView.findViewById(R.id.textview)).setText(message);
            ((ProgressBar) promptsView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
            loadingDialog = new AlertDialog.Builder(getContext()).create();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setView(promptsView);

            loadingDialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Safe to call when no dialog exists or it is already gone; the isShowing check skips the
     * dismiss call.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case cameraPermissionRequestCode:
                // Only one permission is requested, so one result is expected; an empty array, as
                // when the request is interrupted, is handled as a denial.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    barcodeCapture.decode();
                    DebugLog.logInfo("zz", "permission granted");
                } else {
                    DebugLog.logInfo("zz", "permission failed");
                    Toast.makeText(getContext(), getString(R.string.fragment_scan_qrcode_permissionfailed), Toast.LENGTH_SHORT).show();
                    // Without camera access the scan screen cannot work, so the host activity is
                    // closed after the toast.
                    qrActivity.finish();
                }
                break;
        }
    }

    public boolean hasCameraPermission() {
        // Below Android 6.0 permissions are granted at install time, so the runtime check only
        // runs on API 23 and above.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onActivityCreated has run, hence the guard.
        if (barcodeCapture != null) {
            barcodeCapture.onResume();
        }
    }

    @Override
    public void onPause() {
        // The camera is released before the superclass pause runs.
        if (barcodeCapture != null) {
            barcodeCapture.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (barcodeCapture != null) {
            barcodeCapture.onDestroy();
        }
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }

        // Removing the pending runnable stops it from running after destroy; setting handler to
        // null also makes the null checks before postDelayed skip any later resume.
        if (handler != null) {
            handler.removeCallbacks(resumeScanRunnable);
            handler = null;
        }
        if (resumeScanRunnable != null) {
            resumeScanRunnable = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //endregion

    //region banner ad
    class FetchQrPromoTask extends AsyncTask<String, String, String> {

        /**
         * Filled on the worker thread and read in onPostExecute; promoResult stays null when the
         * request or parsing fails.
         */
        String promoResponseBody;
        gSonRQCodePromo promoResult;

        @Override
        protected String doInBackground(String... params) {
            // Always returns null; the parsed response travels through promoResult instead of the
            // return value.
            return fetchQrPromos(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleQrPromosResult(s);
        }

        /**
         * Any exception, from the network or from Gson, is only logged, so a failed fetch reaches
         * showBanners as a null result and produces the empty placeholder banner.
         */
        protected String fetchQrPromos(String... params) {
            try {
                String PROMO_API_URL = "https://api.promo-service.example/v2/qr_promo";
                // send request to server to get list of banners to ad
                WebFetcher promoFetcher = new WebFetcher(PROMO_API_URL, getActivity());
                promoResponseBody = promoFetcher.get("", new HashMap<String, String>());
                // try to parse result
                Gson gson = new Gson();
                promoResult = gson.fromJson(promoResponseBody, gSonRQCodePromo.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void handleQrPromosResult(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, so views can be changed here.
            showBanners(promoResult);
        }
    }

    // Adapter for the banner view pager
    class BannerPagerAdapter extends FragmentPagerAdapter {
        /**
         * Insertion order is page order; null fragments are skipped, so getCount matches the
         * fragments actually held.
         */
        private final ArrayList<Fragment> bannerFragments = new ArrayList<>();

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addBannerFragment(Fragment fragment) {
            if (fragment != null) bannerFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return bannerFragments.get(position);
        }

        @Override
        public int getCount() {
            return bannerFragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Hides the static QR image and shows the see-all link, then fills a fresh adapter. With data,
     * one BannerFragment2 per entry is added with its index, e.g. three entries become pages 0, 1
     * and 2. With no data, a single placeholder built from null at 0 is added and the link is made
     * INVISIBLE, which keeps its space in the layout.
     */
    private void setupBanner(gSonRQCodePromo qrCodePromo) {
        qrImageView.setVisibility(View.GONE);
        seeAllPromoText.setVisibility(View.VISIBLE);
        seeAllPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRCodePromoActivity.class);
                startActivity(intent);
            }
        });

        bannerAdapter = new BannerPagerAdapter(getChildFragmentManager());
        bannerPager.setAdapter(bannerAdapter); //setup indicator
        bannerIndicator.setViewPager(bannerPager);
        if (qrCodePromo != null) {
            if (qrCodePromo.result != null && qrCodePromo.result.data != null && qrCodePromo.result.data.size() > 0) {
                // show banner pager
                bannerLayout.setVisibility(View.VISIBLE);
                int position = 0;
                for (gSonRQCodePromo.Datum banner : qrCodePromo.result.data) {
                    new BannerFragment2();
                    bannerFragment = BannerFragment2.newInstance(banner, position);
                    bannerAdapter.addBannerFragment(bannerFragment);
                    position += 1;
                }

            } else {
                //buat_kosong
                new BannerFragment2();
                bannerFragment = BannerFragment2.newInstance(null, 0);
                bannerAdapter.addBannerFragment(bannerFragment);
                seeAllPromoText.setVisibility(View.INVISIBLE);
            }
        } else {
            new BannerFragment2();
            bannerFragment = BannerFragment2.newInstance(null, 0);
            bannerAdapter.addBannerFragment(bannerFragment);
            seeAllPromoText.setVisibility(View.INVISIBLE);
        }

        // Fragments are added after setAdapter, so the pager and indicator must be told the count
        // changed.
        bannerAdapter.notifyDataSetChanged(); //notify the dataset changed

        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = bannerLayout.getLayoutParams();

        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The height follows the screen's shorter side in either orientation: a portrait
                // width of 1080 px gives (int)(1080 / 1.9047619048) = 567 px.
                lp.height = (int) (dm.heightPixels / 1.9047619048);
            } else {
                lp.height = (int) (dm.widthPixels / 1.9047619048);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Applied inside the try, so if the height calculation throws, the scanner view keeps
            // its inflated layout params.
            barcodeScannerView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to 100 dp converted to pixels when the calculation above throws.
            lp.height = AppUtils2.dpToPx(getActivity(), 100); // default height
        }

        // get actionbar height
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
    }

    /**
     * A non-null result sets up the pages and starts the rotation timer; a null result gets the
     * placeholder page and no timer. bannerLayout is made visible after the try, even if setup
     * threw.
     */
    private void showBanners(final gSonRQCodePromo qrCodePromo) {
        try {
            if (qrCodePromo != null) {
                // setup banner view
                setupBanner(qrCodePromo);
                // Created on the main thread, which is where onPostExecute runs, so posted
                // runnables touch the pager on that thread.
                final Handler bannerHandler = new Handler();
                final Runnable bannerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bannerPager != null && bannerPager.getAdapter() != null && bannerPager.getAdapter().getCount() > 0) {
                                int currentItem = bannerPager.getCurrentItem();
                                // Wraps past the last page: with 3 pages, current 2 gives (2 + 1)
                                // % 3 = 0; with a single page it stays on 0.
                                int nextItem = (currentItem + 1) % bannerPager.getAdapter().getCount();
                                bannerPager.setCurrentItem(nextItem, true);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The Timer thread cannot touch views, so each tick is posted to the main thread
                // handler. It first fires 6 seconds after setup and then repeats every 6 seconds.
                // onDestroy cancels it.
                bannerTimer = new Timer();
                bannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        bannerHandler.post(bannerRunnable);
                    }
                }, intervalBanner, intervalBanner);
            } else {
                // set empty banner
                setupBanner(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannerLayout.setVisibility(View.VISIBLE);
    }
    //endregion

    //region merchant
    class MerchantPromoTask extends AsyncTask<String, String, String> {

        /**
         * Written on the worker thread and read in handleMerchantPromoResult; merchantQrCode is
         * kept for showMerchantPromoFragment.
         */
        String merchantResponseBody, merchantQrCode;
        /**
         * Starts as a new object rather than null; it is replaced only when parsing is reached,
         * and Gson returns null for an empty body.
         */
        gSonGetMerchantPromo merchantPromo = new gSonGetMerchantPromo();

        @Override
        protected String doInBackground(String... params) {
            return fetchMerchantPromo(params);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request. Dismissing first removes a dialog left
            // by a task cancelled before its onPostExecute, since a cancelled task never reaches
            // it.
            super.onPreExecute();
            // show loading
            dismissLoadingDialog();
            showLoadingDialog("Loading....");
        }

        @Override
        protected void onPostExecute(String s) {
            handleMerchantPromoResult(s);
        }

        private void cancelTask() {
            // true lets AsyncTask interrupt a running request; a cancelled task skips
            // onPostExecute, so it neither navigates nor posts resumeScanRunnable.
            cancel(true);
        }

        protected String fetchMerchantPromo(String... params) {
            // Stays empty when reading the Android ID throws; the request is still sent.
            String deviceID = "";
            try {
                try {
                    deviceID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                }

                // send request to server to get the merchant promo
                WebFetcher promoFetcher = new WebFetcher("https://api.promo-service.example/v2/merchant_promo/get", getActivity());
                // Device id, code, platform and device name are sent as the request data map; the
                // response language comes from the accept-language header.
                Map<String, String> postData = new HashMap<>();
                postData.put("device_id", deviceID);
                postData.put("qr_code", params[0]);
                postData.put("platform", "android");
                postData.put("device_name", AppUtils.getDeviceName());

                Map<String, String> headers = new HashMap<>();
                headers.put("accept-language", getLanguage());
                promoFetcher.setExtraHeaders(headers);

                merchantQrCode = params[0];
                merchantResponseBody = promoFetcher.get("", postData);

                // try to parse result
                Gson gson = new Gson();
                merchantPromo = gson.fromJson(merchantResponseBody, gSonGetMerchantPromo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always returns null; the outcome is carried by merchantPromo and merchantQrCode.
            return null;
        }

        protected void handleMerchantPromoResult(String result) {
            super.onPostExecute(result);

            // remove loading
            dismissLoadingDialog();

            // When the fragment is no longer attached nothing is shown and the scanner is not
            // resumed. When it is, resumeScanRunnable is posted after every outcome, including
            // navigation away.
            if (isAdded()) {
                try {
                    if (merchantPromo != null && merchantPromo.result != null) {
                        // A null status throws here and is caught below, which shows the
                        // connection error.
                        if (merchantPromo.status.equalsIgnoreCase("success")) {
                            // A null type or "exist" opens the detail screen. Other types go
                            // through the switch in lower case, e.g. "Claimed" matches "claimed"
                            // but setTitles gets the original "Claimed". A type outside the three
                            // cases shows nothing and only resumes the scanner.
                            if (merchantPromo.result.type != null && !merchantPromo.result.type.equalsIgnoreCase("exist")) {

                                switch (merchantPromo.result.type.toLowerCase()) {
                                    case "overfortoday":
                                        setTitles(merchantPromo.result.type, merchantPromo.result.message);
                                        break;
                                    case "over":
                                        setTitles(merchantPromo.result.type, merchantPromo.result.message);
                                        break;
                                    case "claimed":
                                        setTitles(merchantPromo.result.type, merchantPromo.result.message);
                                        break;
                                }

                            } else {
                                showMerchantPromoFragment(merchantQrCode, merchantPromo);
                            }
                        } else {
                            // A non-success status shows the server's own message.
                            showSnackbarMessage(merchantPromo.message);
                        }

                    } else {
                        showSnackbarMessage(getString(R.string.err_connectionError));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while handling the response, such as a null status or a
                    // transaction error, falls back to the generic connection error.
                    showSnackbarMessage(getString(R.string.err_connectionError));
                }

                // resume scanner
                if (handler != null && resumeScanRunnable != null)
                    handler.postDelayed(resumeScanRunnable, 2000);
            }
        }
    }
    //endregion

}
