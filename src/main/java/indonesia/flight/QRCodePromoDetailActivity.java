/*
 * Shows one QR promo passed in through the launching intent and lets the user share it. onCreate
 * sets the layout and calls initViews, which reads the parcelable "data" extra into the promo
 * field. It then fills the image, title and three HTML sections, hiding each section whose text is
 * null or empty. The share menu item (id 99) reads that same field on a worker thread, downloads
 * the picture, stores it through saveBitmapToUri and posts a chooser back to the UI thread. The
 * location row opens a dialog only when a location string is present.
 */
package indonesia.flight;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.gson.gSonRQCodePromo;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CustomImageViewFillWidth;
import indonesia.flight.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class QRCodePromoDetailActivity extends BaseActivity {


    private CustomImageViewFillWidth promoImage;
    /**
     * Set once in initViews from the intent extra and read later by click handlers and sharing. It
     * stays null when the extra is missing; every view then keeps its layout defaults and
     * shareDatum does nothing.
     */
    private gSonRQCodePromo.Datum promo;
    private TextView promoTitle;
    private WebView promoDetail;
    private LinearLayout locationLayout;
    private LinearLayout termLayout;
    private LinearLayout howToUseLayout;
    private WebView howToUse;
    private WebView termCondition;
    private Button scanButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analyticsHelper.trackScreen(
"/QRCodePromoDetailActivity");

        setContentView(R.layout.activity_qrcode_promo_detail);
        setToolbarTitle(getResources().getString(R.string.page_scan_qr_detail));
        // Must run after setContentView, because each findViewById in initViews looks up views in
        // that layout; called earlier, every lookup would return null.
        initViews();
    }

    private void initViews() {
        promoImage = (CustomImageViewFillWidth) findViewById(R.id.imageViewPromo);
        promoTitle = (TextView) findViewById(R.id.text_view_promo_title);
        promoDetail = (WebView) findViewById(R.id.text_view_promo_detail);
        howToUse = (WebView) findViewById(R.id.text_view_how_use);
        termCondition = (WebView) findViewById(R.id.text_view_term_condition);
        locationLayout = (LinearLayout) findViewById(R.id.layout_location);
        termLayout = (LinearLayout) findViewById(R.id.layout_term_and_condition);
        howToUseLayout = (LinearLayout) findViewById(R.id.layout_how_to_use);
        scanButton = (Button)findViewById(R.id.buttonScan);

        // The listener is attached before the null check on promo, so scanning works even when no
        // promo data was passed.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(QRCodePromoDetailActivity.this, QRCodeActivity.class));
            }
        });

        promo = getIntent().getParcelableExtra("data");

        if(promo!=null){

            AppUtils2.loadImage(getApplicationContext(), promo.image,promoImage);

            promoTitle.setText(promo.title);

            // equalsIgnoreCase("") matches only the empty string, so text made only of spaces
            // still counts as content and is rendered.
            if(promo.terms_condition!=null && !promo.terms_condition.equalsIgnoreCase("")){
                // With a null base URL and history URL, the HTML string is rendered as given,
                // decoded as UTF-8.
                termCondition.loadDataWithBaseURL(null, promo.terms_condition, "text/html", "UTF-8", null);
            } else {
                termLayout.setVisibility(View.GONE);
            }
            if(promo.how_to_use!=null && !promo.how_to_use.equalsIgnoreCase("")){
                howToUse.loadDataWithBaseURL(null, promo.how_to_use, "text/html", "UTF-8", null);
            } else {
                howToUseLayout.setVisibility(View.GONE);
            }
            if(promo.description!=null && !promo.description.equalsIgnoreCase("")){
                promoDetail.loadDataWithBaseURL(null, promo.description, "text/html", "UTF-8", null);
            } else {
                // Only the WebView itself is hidden here, while the terms and how-to-use cases
                // hide their whole wrapper layout.
                promoDetail.setVisibility(View.GONE);
            }
            if(promo.location!=null && !promo.location.equalsIgnoreCase("")){

                // Visibility is set in both branches, so the row's state does not depend on the
                // default in the layout.
                locationLayout.setVisibility(View.VISIBLE);

                locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog receives the raw location string, read from the promo field
                        // at click time.
                        QrLocationDialog dialog = new QrLocationDialog();
                        dialog.setQrData(promo.location);
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                });
            } else {
                locationLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Build.VERSION.SDK_INT < 11) {
            MenuItem item = menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_share).getItem();
        }
        else {
            // Both branches add the same item with id 99; only this branch asks for it to appear
            // in the action bar when there is room.
            MenuItem item = menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_share).getItem();
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            // Returns true at once; the chooser only appears later, once the worker thread
            // finishes building the share.
            case 99:
                // The picture is downloaded synchronously, so the share is built off the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        shareDatum(promo);
                    }
                }).start();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Builds the text as title, description, fixed promo lines and a localized closing string,
     * each separated by blank lines. The description goes in as the raw HTML string, tags
     * included.
     */
    private void shareDatum(gSonRQCodePromo.Datum datum) {
        if (datum != null) {
            String text = datum.title + "\n\n";
            text+= datum.description + "\n\n";
            text += "Download Sample Travel - http://download.travelapp.example \n";
            text += "Become Our Fan on Facebook - http://www.facebook.com/SampleTravel" + "\n";

            text += "http://www.travelapp.example" + "\n\n";

            text += "\n" + getString(R.string.Tiket_share_Body1) + "\n";

            // Stays null when there is no image URL or the download fails; the share then falls
            // back to text only.
            Bitmap bitmap = null;
            try {
                if (datum.image != null && !datum.image.isEmpty()) {
                    try {
                        // get() throws when the download fails; the exception is only printed and
                        // bitmap stays null.
                        bitmap = Picasso.with(this.getApplicationContext())
                                .load(datum.image).get();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

            // saveBitmapToUri also returns null on any storage failure, which sends the intent
            // down the text-only branch.
            Uri imageUri = bitmap == null ? null : saveBitmapToUri(this.getApplicationContext(), bitmap);
            if (imageUri == null) {
                intent.setType("text/plain");
            }
            else {
                intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
                // Lets the receiving app read the content URI, which it could not open otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The wildcard type is used because the intent carries both text and an image.
                intent.setType("*/*");
            }

            // The chooser is built on the worker thread, but starting an activity is posted to the
            // UI thread.
            final Intent chooser = Intent.createChooser(intent, "Share With");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(chooser);
                }
            });
        }
    }

    /**
     * Returns a URI the share target can read, or null. With storage permission, which is always
     * held below API 23, it inserts into the media store and keeps the returned content URI
     * string. Otherwise it writes a file under the app-specific external DCIM directory and wraps
     * it with a FileProvider. The FileProvider authority must match the provider declared in the
     * manifest, or getUriForFile throws and null is returned.
     */
    private Uri saveBitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = "";

        try {

            if (hasStoragePermission() == true) {
                // The image title is the current time in milliseconds; insertImage returns null
                // when the insert fails, which is handled below.
                path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "" + System.currentTimeMillis(), null);
            }
            else {

                path = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" + System.currentTimeMillis() + ".png";

                File folder = new File(path);
                OutputStream fout = null;
                fout = new BufferedOutputStream(new FileOutputStream(folder));
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
                // From here path holds a content URI string rather than a file path, so both
                // branches end with a string that Uri.parse can read.
                path = FileProvider.getUriForFile(inContext, "indonesia.flight.fileprovider", folder).toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        DebugLog.logInfo("zz", "Image store in : " + path);

        if (path == null) {
            return null;
        }
        Uri test = Uri.parse(path);

        return test;
    }

    public boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install, so the check passes. The short-circuit
        // also ensures checkSelfPermission, which needs API 23, is only reached on 23 or later.
        return (android.os.Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
}
