/*
 * Runs the QR scan home screen: a live camera preview, a promo banner carousel fetched from the
 * server, and a dialog for typing a QR code. On activity creation, QrPromoTask fetches the promo
 * list, and showPromoBanners fills the pager, then starts a timer that advances it; onDestroyView
 * cancels that timer. Submitting a typed code starts MerchantPromoTask, which cancels any earlier
 * lookup, shows a loading dialog, and on return either replaces the activity's main frame with a
 * detail or status screen or shows a snackbar. Tapping the QR area or pulling the scroll view past
 * a threshold opens QRCodeActivity.
 */
package indonesia.flight;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.journeyapps.barcodescanner.CameraPreview;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import indonesia.flight.gson.gSonGetMerchantPromo;
import indonesia.flight.gson.gSonRQCodePromo;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.widget.OverScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanQrHomeFragment extends BaseFragment {

    private View rootView;
    private QRCodeHomeActivity homeActivity;
    private CameraPreview cameraPreview;

    private LinearLayout bannerLayout;
    private ViewPager bannerPager;
    private PageIndicator bannerIndicator;
    private BannerFragment2 bannerFragment;
    /**
     * Used as both the initial delay and the period of the timer, so the first automatic advance
     * comes one interval after the banners are set up. Being static, it is shared by every
     * instance.
     */
    private static int bannerIntervalMs = 6000;// milliseconds between banner auto-scrolls
    private BannerPagerAdapter bannerAdapter;
    private LinearLayout qrCodeLayout;
    private TextView promoDialogText;
    private TextView seeAllPromoText;
    private OverScrollView overScrollView;

    /**
     * Holds the most recent dialog from showLoadingDialog; dismissLoadingDialog only closes the
     * one this field points to.
     */
    private AlertDialog loadingDialog = null;

    /**
     * Kept so a new code submission can cancel the lookup still in flight.
     */
    private MerchantPromoTask merchantPromoTask;

    /**
     * Created in showPromoBanners and cancelled and cleared in onDestroyView.
     */
    private Timer bannerTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_scan_qr_home, container, false);
        setupToolbarWithTitle(rootView, getString(R.string.page_scan_qr));
        bindViews(rootView);
        return rootView;
    }

    /**
     * Caches the views used later, so it must run before onActivityCreated attaches listeners to
     * them.
     */
    private void bindViews(View rootView) {
        qrCodeLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_qrcode);
        promoDialogText = (TextView) rootView.findViewById(R.id.text_view_dialog_promo);
        cameraPreview = (CameraPreview) rootView.findViewById(R.id.camera_preview);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutBanner);
        bannerPager = (ViewPager) rootView.findViewById(R.id.pagerBanner);
        bannerIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicatorBanner);
        seeAllPromoText = (TextView) rootView.findViewById(R.id.text_view_see_promo_all);
        overScrollView = (OverScrollView) rootView.findViewById(R.id.overscrollview_qrcode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the hosting activity to be a QRCodeHomeActivity; its analyticsHelper
        // is used when a code is submitted.
        homeActivity = (QRCodeHomeActivity) getActivity();

        // The argument is ignored by fetchQrPromo; the parsed result reaches showPromoBanners on
        // the main thread through onPostExecute.
        new QrPromoTask().execute("");

        qrCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QRCodeActivity.class));
            }
        });

        promoDialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromoCodeDialog qrTextSearchDialog = new PromoCodeDialog();
                qrTextSearchDialog.setListener(new PromoCodeDialog.PromoCodeListener() {
                    @Override
                    public void onPromoCodeSubmitted(String qrCode) {
                        try {
                            // Hides the soft keyboard left open by the dialog; any exception, such
                            // as a null activity after detaching, is ignored so tracking and the
                            // lookup still run.
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } catch (Exception e) {

                        }
                        homeActivity.analyticsHelper.trackEvent("Click", "Button", "QRCodeSubmit");
                        homeActivity.analyticsHelper.setDimension(AppConstants.NumberCodes.code10, qrCode);
                        homeActivity.analyticsHelper.trackEvent("QR Code", "QR Code submit", qrCode);

                        // cancel(true) means the old task's onPostExecute is not called, so only
                        // the newest submission can change the screen or dismiss the dialog.
                        if (merchantPromoTask != null) {
                            merchantPromoTask.cancelTask();
                        }
                        merchantPromoTask = new MerchantPromoTask();
                        merchantPromoTask.execute(qrCode);
                    }
                });
                qrTextSearchDialog.show(getChildFragmentManager(), "dialog");
            }
        });

        overScrollView.setOverScrollListener(new OverScrollView.OverScrollListener() {
            // The listener opens the scanner only for a touch-driven pull of more than 50 units in
            // either direction, outside any animation. For example, a yDelta of -60 qualifies,
            // while 40 or a fling animation does not.
            int scrollThreshold = 50;

            @Override
            public boolean onOverScroll(int yDelta, boolean isTouchEvent, boolean isAnimating) {
                if (Math.abs(yDelta) > scrollThreshold && isTouchEvent && !isAnimating) {
                    startActivity(new Intent(getActivity(), QRCodeActivity.class));
                }
                return false;
            }
        });
    }

    private void resumeCamera() {
        if(cameraPreview != null) {
            cameraPreview.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview while the fragment is not in the foreground; onResume restarts it
        // through resumeCamera.
        if (cameraPreview != null) {
            cameraPreview.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCamera();
    }

    @Override
    public void onDestroyView() {
        // Without this, the timer thread keeps posting page changes to a pager whose view has been
        // destroyed.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds a fresh adapter on every call, with one BannerFragment2 per promo item, each given
     * its index. When the promo, its result or its data is null or empty, the pager gets a single
     * placeholder built with null and 0, and the "see all" link is hidden. The method then sizes
     * the banner area from the screen.
     */
    private void setupBanners(gSonRQCodePromo qrPromo) {

        seeAllPromoText.setVisibility(View.VISIBLE);

        seeAllPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QRCodePromoActivity.class));
            }
        });

        // The child fragment manager makes the banner pages belong to this fragment rather than to
        // the activity.
        bannerAdapter = new BannerPagerAdapter(getChildFragmentManager());

        bannerPager.setAdapter(bannerAdapter);

        bannerIndicator.setViewPager(bannerPager);

        if (qrPromo != null) {

            if (qrPromo.result != null && qrPromo.result.data != null && qrPromo.result.data.size() > 0) {
                //show banners
                bannerLayout.setVisibility(View.VISIBLE);
                // Position index handed to each banner; three data items get 0, 1 and 2.
                int bpos = 0;
                for (gSonRQCodePromo.Datum bannerResult : qrPromo.result.data) {
                    bannerFragment = new BannerFragment2();
                    bannerFragment = BannerFragment2.newInstance(bannerResult, bpos);
                    bannerAdapter.addFragment(bannerFragment);
                    bpos++;
                }
            } else {
                bannerFragment = new BannerFragment2();
                bannerFragment = bannerFragment.newInstance(null, 0);
                bannerAdapter.addFragment(bannerFragment);
                // INVISIBLE keeps the link's space in the layout, unlike GONE, so the layout does
                // not shift.
                seeAllPromoText.setVisibility(View.INVISIBLE);
            }
        } else {
            bannerFragment = new BannerFragment2();
            bannerFragment = bannerFragment.newInstance(null, 0);
            bannerAdapter.addFragment(bannerFragment);
            seeAllPromoText.setVisibility(View.INVISIBLE);
        }
        // Tells the pager and indicator that the page count has changed after the pages were
        // added.
        bannerAdapter.notifyDataSetChanged();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        ViewGroup.LayoutParams lp1 = bannerLayout.getLayoutParams();
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The banner height scales with the shorter edge of the screen in each
                // orientation. For example, a portrait width of 1080 px gives 1080 / 1.9047619048
                // = 567 px.
                int bannerHeight = (int) (displayMetrics.heightPixels / 1.9047619048);
                lp1.height = (bannerHeight);
            } else {
                int bannerHeight = (int) (displayMetrics.widthPixels / 1.9047619048);
                lp1.height = (bannerHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a fixed 100 dp, converted to pixels, when reading the screen size
            // fails.
            lp1.height = (AppUtils2.dpToPx(getActivity(), 100));
        }

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    }

    /**
     * A non-null promo gets banners plus the auto-advance timer, while null gets only the
     * placeholder page and no timer.
     */
    private void showPromoBanners(gSonRQCodePromo qrPromo) {
        try {
            if (qrPromo != null) {
                setupBanners(qrPromo);

                // A Handler created without a looper argument binds to the current thread's
                // looper, which here is the main thread because this runs from onPostExecute. That
                // is why the timer posts through it instead of touching the pager from the timer's
                // own thread.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            if (bannerPager != null && bannerPager.getAdapter() != null && bannerPager.getAdapter().getCount() > 0) {
                                // Wraps back to the first page after the last: with 3 pages,
                                // current item 2 becomes (2 + 1) % 3 = 0.
                                int position = (bannerPager.getCurrentItem() + 1) % bannerPager.getAdapter().getCount();
                                bannerPager.setCurrentItem(position, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                bannerTimer = new Timer();
                bannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(runnable);
                    }
                }, bannerIntervalMs, bannerIntervalMs);
            } else {
                setupBanners(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a caught exception, so the banner area is shown in every case.
        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be closed by the back key or an outside tap; only dismissLoadingDialog
     * closes it. The try block keeps a failed inflate or show from crashing the screen.
     */
    private void showLoadingDialog(String message) {
        try {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);

            TextView textView = (TextView) dialogView.findViewById(R.id.textview);
            textView.setText(message);

            ProgressBar pb = (ProgressBar) dialogView.findViewById(R.id.progressBar1);
            pb.setVisibility(View.VISIBLE);

            loadingDialog = new AlertDialog.Builder(getContext()).create();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setView(dialogView);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoadingDialog() {
        try {
            // The isShowing check avoids dismissing a dialog that is already closed or was never
            // shown.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the activity's main frame, which removes this fragment; the transaction is not
     * added to the back stack.
     */
    private void showMerchantPromo(String qrCode, gSonGetMerchantPromo merchantPromo) {
        ScanQrPromoDetailFragment scanQrPromoDetailFragment = ScanQrPromoDetailFragment.newInstance(qrCode, merchantPromo);
        scanQrPromoDetailFragment.setHasOptionsMenu(true);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_layout, scanQrPromoDetailFragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows the redeem status screen, using the server's result type as the title and its message
     * as the body.
     */
    private void setTitles(String title, String message) {
        QRCodeRedeemFragment errorPromoDetailFragment = QRCodeRedeemFragment.setTitles(title, message);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_layout, errorPromoDetailFragment);
        fragmentTransaction.commit();
    }

    /**
     * The snackbar is anchored to this fragment's root view.
     */
    private void showErrorDialog(String message) {
        AppUtils2.showSnackbar(getActivity(), rootView, message, true);
    }

    /**
     * Serves pages from an in-memory list in insertion order; the count is the list size, and null
     * fragments are never added.
     */
    class BannerPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        public void addFragment(Fragment fragment) {
            if (fragment != null)
                fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }
    }

    /**
     * The background step always returns null; the parsed promo travels in the qrPromo field
     * instead. If the request or parsing fails, that field stays null and the banners fall back to
     * the placeholder.
     */
    class QrPromoTask extends AsyncTask<String, Integer, String> {
        String responseBody;
        gSonRQCodePromo qrPromo;

        @Override
        protected String doInBackground(String... params) {
            return fetchQrPromo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleQrPromoResult(result);
        }

        protected String fetchQrPromo(String... params) {

            String apiUrl = "https://api.travelapp.example/v2/qr_promo";
            try {
                WebFetcher webFetcher = new WebFetcher(apiUrl, getActivity());
                Map<String, String> qHeaders = new HashMap<>();
                // Requests the base URL with an empty path and an empty parameter map.
                responseBody = webFetcher.get("", qHeaders);

                Gson gson = new Gson();
                // Gson returns null for a null or empty body, which also leads to the placeholder
                // path.
                qrPromo = gson.fromJson(responseBody, gSonRQCodePromo.class);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void handleQrPromoResult(String result) {
            super.onPostExecute(result);
            showPromoBanners(qrPromo);
        }
    }


    class MerchantPromoTask extends AsyncTask<String, Integer, String> {
        String merchantCode;
        /**
         * If the request throws before parsing, this default instance is what
         * handleMerchantResponse inspects. A successful parse replaces it, and the parse may
         * produce null.
         */
        gSonGetMerchantPromo merchantPromo = new gSonGetMerchantPromo();
        String qrCode;

        private void cancelTask() {
            cancel(true);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchMerchantPromo(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes any dialog left by a cancelled earlier task, since that task's onPostExecute
            // never runs to dismiss it.
            dismissLoadingDialog();
            showLoadingDialog("Loading....");
        }

        @Override
        protected void onPostExecute(String result) {
            handleMerchantResponse(result);
        }

        protected String fetchMerchantPromo(String... params) {
            // Stays empty if the ID lookup fails, and the empty value is still sent as device_id.
            String androidId = "";
            try {
                try {
                    androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {

                }

                WebFetcher webFetcher = new WebFetcher("https://api.travelapp.example/v2/merchant_promo/get", getActivity());
                Map<String, String> qHeaders = new HashMap<>();
                // The lookup values go in the map passed to get, while accept-language travels
                // separately through setExtraHeaders.
                qHeaders.put("device_id", androidId);
                qHeaders.put("qr_code", params[0]);
                qHeaders.put("platform", "android");
                qHeaders.put("device_name", AppUtils.getDeviceName());
                Map<String, String> qheaderMap = new HashMap<>();
                qheaderMap.put("accept-language", getLanguage());
                webFetcher.setExtraHeaders(qheaderMap);
                // Stored so the detail screen can be created with the submitted code after the
                // response arrives.
                qrCode = params[0];
                merchantCode = webFetcher.get("", qHeaders);
                Gson gson = new Gson();
                merchantPromo = gson.fromJson(merchantCode, gSonGetMerchantPromo.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }


        protected void handleMerchantResponse(String result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // The fragment may have been detached during the request; without this check,
            // getString and getActivity would fail.
            if (isAdded()) {
                try {
                    // A missing response or result gives the generic connection error. A
                    // non-success status shows the server's own message, and any exception while
                    // routing also falls back to the connection error.
                    if (merchantPromo != null && merchantPromo.result != null) {
                        if (merchantPromo.status.equalsIgnoreCase("success")) {
                            // A null type or "exist" opens the promo detail. Any other type is
                            // matched case-insensitively, but the original text becomes the title:
                            // "Claimed" matches "claimed" and is shown as "Claimed". A type
                            // outside the three cases only dismisses the loading dialog and leaves
                            // the screen unchanged.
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
                                showMerchantPromo(qrCode, merchantPromo);
                            }
                        } else {
                            showErrorDialog(merchantPromo.message);
                        }
                    } else {
                        showErrorDialog(getString(R.string.err_connectionError));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorDialog(getString(R.string.err_connectionError));
                }
            }
        }
    }
}
