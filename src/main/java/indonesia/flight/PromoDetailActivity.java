/*
 * Shows one promo received as the "detail_promo" parcelable extra and hides each section whose
 * field is null or empty. The user can copy the promo code, jump to flight or hotel search, or
 * share the promo. onCreate binds views, wires the buttons and a progress dialog, then calls
 * bindPromo, which also registers app indexing when the promo has a URL. The Share menu item runs
 * ShareImageTask, which builds the text and downloads a bitmap in the background; on completion
 * shareContent writes the bitmap out through saveImageToUri and opens the chooser. Copying the
 * code stores it in preferences and swaps the copy icon for a check mark.
 */
package indonesia.flight;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import indonesia.flight.gson.gSonGetBanner;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils;
import indonesia.flight.util.CustomImageViewFillWidth;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.NestedListTagHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PromoDetailActivity extends BaseActivity2 {

    public static String imagesTag = "PromoDetailActivity:Images";
    private String promoDescription;
    TextView termsText;
    TextView noConditionsText;
    TextView promoCodeText;
    TextView descriptionText;
    TextView titleText;
    TextView promoCodeHeader;
    TextView termsHeader;
    LinearLayout promoCodeLayout;
    LinearLayout titleLayout;
    LinearLayout copyIconLayout;
    ImageView checkImage;
    CustomImageViewFillWidth bannerImage;
    CardView cardView;
    Button searchButton;
    Button searchHotelButton;

    /**
     * Built in bindPromo only when the promo carries a non-empty URL, so it stays null for promos
     * without one.
     */
    private GoogleApiClient apiClient;
    private String promoUrl;
    /**
     * Read by both bindPromo and ShareImageTask; it is null when the extra is missing, in which
     * case bindPromo draws nothing and the share task returns before adding any text, so an empty
     * plain-text share is sent.
     */
    gSonGetBanner.Datum promoDatum;
    private String promoTitle;
    /**
     * Created in onCreate before the Share item can be chosen; ShareImageTask shows it before its
     * background work and dismisses it afterwards, and it is not cancelable, so the user waits for
     * the image download.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsHelper.trackScreen("/PromoDetailActivity");
        setContentView(R.layout.activity_promo_detail);

        resetTitle();

        // The key must match the one the senders use, as PromoActivity.showBanners does when it
        // opens this screen for a deep-linked promo.

        promoDatum = getIntent().getParcelableExtra("detail_promo");

        // Views must be looked up before the listeners below and bindPromo touch them, otherwise
        // those fields are still null.
        bindViews();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK with CLEAR_TOP brings an existing TiketTabActivity in the task to the
                // front and closes the activities above it, this one included.
                Intent intentToSearch = new Intent(getApplicationContext(), TiketTabActivity.class);
                intentToSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentToSearch);
            }
        });

        searchHotelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intenttoHotel = new Intent(getApplicationContext(), TiketTabActivity.class);
                // The boolean "hotel" extra is the only thing that sets this button apart from the
                // flight search button above.
                intenttoHotel.putExtra("hotel", true);
                intenttoHotel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intenttoHotel);
            }
        });

        //Share Intent Set up
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        //bindPromo with promo
        bindPromo(promoDatum);
    }

    /**
     * Combines the promo's web URL with an app deep link whose last path segment is the promo's
     * uri field. For example, uri "summer" gives a link ending in "/promo/summer". Both are then
     * handed, with the title, to startAppIndexing from the base activity.
     */
    private void buildDeeplink(String title, String promoUrl, String uri) {
        Uri promoUri = Uri.parse(promoUrl);
        Uri mDeepLink = Uri.parse("android-app://indonesia.flight/indonesiaflight/promo/" + uri);
        DebugLog.logInfo("zz", "Deeplink promo detail : " + mDeepLink.toString());
        startAppIndexing(title, mDeepLink, promoUri);
    }

    /**
     * Adds a single Share entry with id 99, the id onOptionsItemSelected switches on.
     * setShowAsAction exists only from API 11, and the value 1 is SHOW_AS_ACTION_IF_ROOM, which
     * puts the icon in the action bar when there is space.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem share;
        if (Build.VERSION.SDK_INT < 11) {
            share = menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_share).getItem();
        } else {
            share = menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_share).getItem();
            share.setShowAsAction(1);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case 99: {
                analyticsHelper.trackEvent("Click", "Button", "SharePromoDetail");
                // A new task is built on every tap because an AsyncTask instance can run only
                // once; the empty argument array is ignored, since buildShareContent reads
                // promoDatum directly.
                new ShareImageTask().execute(new String[0]);
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * With no bitmap the intent is plain text. With one, the image is written out first and
     * attached as EXTRA_STREAM under a wildcard type, so the chooser offers targets that take
     * text, images or both.
     */
    public void shareContent(String shareText, Bitmap shareImage) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_TEXT, shareText);
        Uri imageUri = shareImage == null ? null : saveImageToUri(getApplicationContext(), shareImage);
        if (imageUri == null) {
            share.setType("text/plain");
        } else {
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("*/*");
        }

        startActivity(Intent.createChooser(share, "Share With"));
    }

    /**
     * Returns a Uri parsed from wherever the bitmap went. With write permission,
     * MediaStore.insertImage adds it to the gallery under a millisecond-timestamp title and
     * returns its location string. Without it, the bitmap is compressed as JPEG at quality 100
     * into the app's own DCIM folder under a timestamp name. Any exception is logged and null is
     * returned, as it is when the media store gives no location.
     */
    private Uri saveImageToUri(Context context, Bitmap shareImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shareImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = "";
        try {
            if (hasStoragePermission()) {
                path = MediaStore.Images.Media.insertImage(context.getContentResolver(), shareImage, System.currentTimeMillis() + "", null);
            } else {
                path = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" + System.currentTimeMillis() + ".png";
                File file = new File(path);
                OutputStream output2 = new BufferedOutputStream(new FileOutputStream(file));
                shareImage.compress(Bitmap.CompressFormat.JPEG, 100, output2);
                output2.close();
                path = FileProvider.getUriForFile(context, "indonesia.flight.fileprovider", file).toString();
            }
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }

        DebugLog.logInfo("zz", "Image store in : " + path);
        if (path == null) {
            return null;
        }
        return Uri.parse(path);
    }

    /**
     * Runtime permission checks exist only from API 23 (M); on older versions the install-time
     * grant applies, so true is returned.
     */
    public boolean hasStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }else{
            return true;
        }
    }


    /**
     * Each optional text field is shown only when it is non-null and non-empty; otherwise its
     * views, headers included, are set GONE so no empty heading remains. A null datum leaves the
     * layout as inflated.
     */
    private void bindPromo(final gSonGetBanner.Datum datum) {
        if (datum != null) {

            // App indexing and the promoUrl, promoTitle and promoDescription fields all depend on
            // a usable URL; without one, none of them is set.
            if (datum.url != null && !datum.url.isEmpty()) {
                apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

                promoUrl = datum.url;
                promoTitle = datum.judul;
                promoDescription = datum.description_mobile;

                buildDeeplink(promoTitle, promoUrl, datum.uri);
            }

            // A null image hides the banner. An empty string keeps it visible with the layout's
            // default content, because Picasso is only asked to load non-empty paths and shows
            // banner_bg while loading.
            if (datum.image == null) {
                bannerImage.setVisibility(View.GONE);
            } else {
                if (!datum.image.isEmpty()) {
                    Picasso.with(getApplicationContext()).load(datum.image).placeholder(R.drawable.banner_bg).into(bannerImage);
                }
            }

            if (datum.judul != null && !datum.judul.isEmpty()) {
                // The title is upper-cased with the default locale, so "Promo Bali" becomes "PROMO
                // BALI"; the share text uses the same form.
                titleText.setText(datum.judul.toUpperCase());
            } else {
                titleLayout.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }

            if (datum.description_mobile != null && !datum.description_mobile.isEmpty()) {
                // The description is HTML; Html.fromHtml hands any tag it does not know to
                // NestedListTagHandler and loads no images, since no image getter is passed.
                descriptionText.setText(Html.fromHtml(datum.description_mobile, null, new NestedListTagHandler()));
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            // link_type is compared case-insensitively: "flight" or "hotel" shows the matching
            // button, and any other value, null included, leaves both buttons as the layout has
            // them.
            if ("flight".equalsIgnoreCase(datum.link_type)) {
                searchButton.setVisibility(View.VISIBLE);
            } else if ("hotel".equalsIgnoreCase(datum.link_type)) {

                searchHotelButton.setVisibility(View.VISIBLE);
            }

            if (datum.promo_code != null && !datum.promo_code.isEmpty()) {
                promoCodeText.setText(datum.promo_code);
                promoCodeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap copies the code to the clipboard and saves it under "PromoCode"
                        // in the app preferences, where commit writes synchronously. It then
                        // animates the copy icon away and logs the code to analytics.
                        AppUtils.copyToClipboard(getApplicationContext(), datum.promo_code);
                        SharedPreferences settings = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("PromoCode", datum.promo_code);
                        editor.commit();

                        hideCopyIcon();

                        analyticsHelper.trackEvent("Click", "Button", "CopyPromoCode");
                        analyticsHelper.setDimension(
AppConstants.NumberCodes.code11, datum.promo_code);
                    }
                });
            } else {
                // Without a code, the text, its header and the tappable row are all hidden, so no
                // copy listener is ever attached.
                promoCodeText.setVisibility(View.GONE);
                promoCodeHeader.setVisibility(View.GONE);
                promoCodeLayout.setVisibility(View.GONE);
            }

            if (datum.tanpa_syarat != null && !datum.tanpa_syarat.isEmpty()) {
                noConditionsText.setText(datum.tanpa_syarat);
            } else {
                noConditionsText.setVisibility(View.GONE);
            }

            if (datum.syarat_ketentuan != null && !datum.syarat_ketentuan.isEmpty()) {
                // Only HTML parsing is guarded; if it throws, termsText keeps its layout content
                // and the terms header stays visible.
                try {
                    termsText.setText(Html.fromHtml(datum.syarat_ketentuan, null, new NestedListTagHandler()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                termsText.setVisibility(View.GONE);
                termsHeader.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Grows a circle from the centre of checkImage, from radius 0 to the larger side. For example,
     * a 48x48 view gives centre (24,24) and radius 48, which covers its corners at about 34. The
     * visibility check makes repeat calls do nothing, and below API 21 the view is simply made
     * visible.
     */
    private void revealImage() {
        if (checkImage.getVisibility() != View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= 21) {
                int cx = checkImage.getWidth() / 2;
                int cy = checkImage.getHeight() / 2;
                int finalRadius = Math.max(checkImage.getWidth(), checkImage.getHeight());
                Animator anim = ViewAnimationUtils.createCircularReveal(checkImage, cx, cy, 0, finalRadius);
                // The view is made visible before the animation starts so the growing clip is
                // drawn on a shown view.
                checkImage.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                checkImage.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Shrinks copyIconLayout from a radius equal to its width down to 0 around its centre. Only
     * when that animation ends is the layout hidden and the check mark revealed, so the two icons
     * never show together. Below API 21 the swap is immediate.
     */
    private void hideCopyIcon() {
        if (Build.VERSION.SDK_INT >= 21) {
            int cx = copyIconLayout.getWidth() / 2;
            int cy = copyIconLayout.getHeight() / 2;

            int initialRadius = copyIconLayout.getWidth();

            Animator anim = ViewAnimationUtils.createCircularReveal(copyIconLayout, cx, cy, initialRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     super.onAnimationEnd(animation);
                                     copyIconLayout.setVisibility(View.GONE);
                                     revealImage();
                                 }
                             }
            );

            anim.start();
        } else {
            copyIconLayout.setVisibility(View.GONE);
            revealImage();
        }
    }


    /**
     * Each cast must match the view type in activity_promo_detail; bannerImage in particular must
     * be declared there as CustomImageViewFillWidth.
     */
    private void bindViews() {
        termsText = (TextView) findViewById(R.id.textViewSK);
        noConditionsText = (TextView) findViewById(R.id.textViewTanpaSyarat);
        promoCodeText = (TextView) findViewById(R.id.textViewPromoCode);
        descriptionText = (TextView) findViewById(R.id.textViewDescription);
        titleText = (TextView) findViewById(R.id.textViewTitle);
        bannerImage = (CustomImageViewFillWidth) findViewById(R.id.imgView);
        promoCodeHeader = (TextView) findViewById(R.id.textViewPromoCodeHeader);
        termsHeader = (TextView) findViewById(R.id.textViewSKHeader);
        promoCodeLayout = (LinearLayout) findViewById(R.id.linearLayoutPromoCode);
        titleLayout = (LinearLayout) findViewById(R.id.linearLayoutTitle);
        copyIconLayout = (LinearLayout) findViewById(R.id.layoutIconCopy);
        checkImage = (ImageView) findViewById(R.id.imageViewCheck);
        cardView = (CardView) findViewById(R.id.card_view);
        searchButton = (Button) findViewById(R.id.buttonCari);
        searchHotelButton = (Button) findViewById(R.id.buttonCariHotel);
    }

    /**
     * The background step fills the task's own shareText and shareImage fields and returns null.
     * onPostExecute, back on the main thread, dismisses the dialog and passes those fields to
     * shareContent, so the results travel through fields rather than the return value.
     */
    class ShareImageTask extends AsyncTask {
        String shareText = "";
        Bitmap shareImage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is always null because buildShareContent returns null; casting null to String is
            // allowed.
            shareAfterLoad((String) o);
        }

        protected void shareAfterLoad(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            shareContent(shareText, shareImage);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return buildShareContent((String[]) params);
        }

        /**
         * Appends each non-empty part followed by a blank line: the upper-cased title, the
         * description with its HTML stripped, then the promo code and the URL, each formatted into
         * a string resource. A fixed closing line comes last. For example, a promo with only title
         * "Bali" and code "X1" yields "BALI", a blank line, the code line, a blank line, and the
         * closing line.
         */
        protected String buildShareContent(String... urls) {

            try {

                if (promoDatum == null) {
                    return null;
                }

                if (promoDatum.judul != null && !promoDatum.judul.isEmpty()) {
                    shareText += promoDatum.judul.toUpperCase() + "\n\n";
                }

                if (promoDatum.description_mobile != null && !promoDatum.description_mobile.isEmpty()) {
                    shareText += Html.fromHtml(promoDatum.description_mobile).toString() + "\n\n";
                }

                if (promoDatum.promo_code != null && !promoDatum.promo_code.isEmpty()) {
                    shareText += getString(R.string.Tiket_PAYMENT_PROMO_USE, promoDatum.promo_code) + "\n\n";
                }

                if (promoDatum.url != null && !promoDatum.url.isEmpty()) {
                    shareText += getString(R.string.Tiket_PAYMENT_PROMO_MORE_INFO, promoDatum.url) + "\n\n";
                }

                shareText += "Available On Travel App : http://download.travelapp.example";

                //Set share image for share
                try {
                    // The full image is preferred, and image_small is used only when image is
                    // null; an empty image string means no picture rather than the fallback.
                    // Picasso's get() downloads synchronously, which is why this runs in the
                    // background, and a failed download leaves shareImage null so plain text is
                    // shared.
                    if (promoDatum.image == null) {
                        if (promoDatum.image_small == null) {
                        } else {
                            if (!promoDatum.image_small.isEmpty()) {
                                try {
                                    final Bitmap image = Picasso.with(getApplicationContext()).load(promoDatum.image_small).get();
                                    shareImage = image;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if (!promoDatum.image.isEmpty()) {
                            try {
                                final Bitmap image = Picasso.with(getApplicationContext()).load(promoDatum.image).get();
                                shareImage = image;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
