/*
 * Robolectric tests cover the QR home, the scanner with its merchant lookup and redeem, and the QR
 * promo list and detail, all against StubServerRule's server. A scan is simulated by posting a
 * decode-success message to the scanner view's private result handler, and a typed code goes
 * through PromoCodeDialog. The scanner's current step is told apart by the type of fragment in
 * main_frame_layout. Waiting and intent handling come from Ui, and the list helpers come from
 * PromoArticleTest.
 */
package indonesia.flight.misc;

import static indonesia.flight.misc.PromoArticleTest.pull;
import static indonesia.flight.misc.PromoArticleTest.rows;
import static indonesia.flight.misc.PromoArticleTest.text;
import static indonesia.flight.misc.Ui.follow;
import static indonesia.flight.misc.Ui.open;
import static indonesia.flight.misc.Ui.started;
import static indonesia.flight.misc.Ui.tap;
import static indonesia.flight.misc.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import indonesia.flight.QRCodeActivity;
import indonesia.flight.QRCodeHomeActivity;
import indonesia.flight.QRCodePromoActivity;
import indonesia.flight.QRCodePromoDetailActivity;
import indonesia.flight.QRCodePromoFragment;
import indonesia.flight.QRCodeRedeemFragment;
import indonesia.flight.PromoCodeDialog;
import indonesia.flight.QrLocationDialog;
import indonesia.flight.R;
import indonesia.flight.ScanQrPromoDetailFragment;
import indonesia.flight.StubServerRule;
import indonesia.flight.gson.gSonRQCodePromo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** QR home, scanner, merchant lookup and redeem, QR promo list and detail. */
@RunWith(RobolectricTestRunner.class)
public class QrPromoTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test gets a new ANDROID_ID, made from System.nanoTime, so a redeem in one test is
        // not seen as coming from the same device in another; within one test both scanners share
        // it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    @After
    public void tearDown() throws Exception {
        // No StubServerRule.reset is needed here, since no test in this class calls
        // StubServerRule.set.
        Ui.settle();
    }

    @Test
    public void qrHomeRotatesItsBannersAndOpensTheScannerAndTheList() throws Exception {
        QRCodeHomeActivity home = Ui.fromDrawer("QR Promo", QRCodeHomeActivity.class);
        final ViewPager banners = (ViewPager) home.findViewById(R.id.pagerBanner);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 4);
        // Page 1 is reached without any input, which shows that the banners rotate by themselves.
        waitFor(() -> banners.getCurrentItem() == 1);

        tap(home.findViewById(R.id.text_view_see_promo_all));
        assertEquals(QRCodePromoActivity.class.getName(), started().getComponent().getClassName());
        tap(home.findViewById(R.id.linearLayout_qrcode));
        assertEquals(QRCodeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aScannedCodeOpensItsMerchantPromoWhichRedeemsOnce() throws Exception {
        // The permission is granted before opening, otherwise the scanner stops at its camera
        // request, as refusingTheCameraClosesTheScanner shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRCodeActivity scanner = open(QRCodeActivity.class, null);
        decode(scanner, "MRC-KOPI");
        waitFor(() -> shown(scanner) instanceof ScanQrPromoDetailFragment);
        assertEquals("Gratis Kopi Susu", text(scanner.getWindow().getDecorView(), R.id.textViewTitle));
        assertTrue(scanner.findViewById(R.id.buttonRedeem).isEnabled());
        // The share option belongs to the fragment, so its handler is called on the shown fragment
        // and not on the activity.
        shown(scanner).onOptionsItemSelected(new RoboMenuItem(99));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The title "Gratis Kopi Susu" appears upper-cased as "GRATIS KOPI SUSU" at the start of
        // the share text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("GRATIS KOPI SUSU"));

        tap(scanner.findViewById(R.id.buttonRedeem));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Redeeming first asks for confirmation, and only the positive button sends the redeem.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(scanner) instanceof QRCodeRedeemFragment);
        assertEquals("Gratis Kopi Susu", text(shown(scanner).getView(), R.id.textViewTitle));
        // The code shown is the scanned code followed by a dash and more text.
        assertTrue(text(shown(scanner).getView(), R.id.textViewPromoCode).startsWith("MRC-KOPI-"));

        // the same device scanning again is told that it has used the promo
        QRCodeActivity again = open(QRCodeActivity.class, null);
        decode(again, "MRC-KOPI");
        waitFor(() -> shown(again) instanceof QRCodeRedeemFragment);
        assertEquals(app.getString(R.string.qrcode_redeem_claimed), text(shown(again).getView(), R.id.textViewTitle));
    }

    @Test
    public void aCodeWithNoTextLeavesTheScannerScanning() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRCodeActivity scanner = open(QRCodeActivity.class, null);
        decode(scanner, "");
        // idleFor advances the looper clock by two seconds so that any delayed work from the empty
        // scan runs; the next decode then proves the scanner still accepts codes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        decode(scanner, "MRC-KOPI");
        waitFor(() -> shown(scanner) instanceof ScanQrPromoDetailFragment);
    }

    @Test
    public void aTypedCodeIsLookedUpAndAnUnknownOneIsToldSo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRCodeActivity scanner = open(QRCodeActivity.class, null);
        type(scanner, "NOPE");
        // An unknown code is reported in a Snackbar, whose text view is found by the design
        // library's snackbar_text id.
        waitFor(() -> scanner.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Kode QR tidak dikenal", text(scanner.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));

        type(scanner, "MRC-ROTI");
        waitFor(() -> shown(scanner) instanceof ScanQrPromoDetailFragment);
        assertEquals("Diskon Roti 20%", text(scanner.getWindow().getDecorView(), R.id.textViewTitle));
    }

    @Test
    public void refusingTheCameraClosesTheScanner() {
        QRCodeActivity scanner = open(QRCodeActivity.class, null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the permission request, so the denial is passed to the
        // fragment's onRequestPermissionsResult directly.
        shown(scanner).onRequestPermissionsResult(83, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal must finish the screen and show the permission-failed toast.
        assertTrue(scanner.isFinishing());
        assertEquals(app.getString(R.string.fragment_scan_qrcode_permissionfailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrPromoListOpensADetailWithLocationsAndScan() throws Exception {
        QRCodePromoActivity promos = open(QRCodePromoActivity.class, null);
        RecyclerView list = rows(promos, 4);
        tap(list.getChildAt(0));
        QRCodePromoDetailActivity detail = follow(QRCodePromoDetailActivity.class);
        assertTrue(text(detail.getWindow().getDecorView(), R.id.text_view_promo_title).startsWith("Promo QR "));
        tap(detail.findViewById(R.id.layout_location));
        // The location block opens QrLocationDialog in the detail's own fragment manager under the
        // tag "dialog".
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("dialog") instanceof QrLocationDialog);
        // sharing attaches the promo's picture
        shadowOf(detail).clickMenuItem(99);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the scheme is checked: the picture must come as a content URI under EXTRA_STREAM.
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        tap(detail.findViewById(R.id.buttonScan));
        assertEquals(QRCodeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aQrPromoLinkOpensThatQrPromo() throws Exception {
        // The promo is named by the "promo_uri" extra rather than by a deep link, and the list
        // starts its detail itself.
        QRCodePromoActivity promos = open(QRCodePromoActivity.class, new Intent().putExtra("promo_uri", "qr2"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        QRCodePromoDetailActivity detail = follow(QRCodePromoDetailActivity.class);
        assertEquals("qr2", ((gSonRQCodePromo.Datum) detail.getIntent().getParcelableExtra("data")).page_public_id);
        // back on the list, a pull to refresh stays on the list
        pull(promos);
        rows(promos, 4);
        // follow already consumed the detail's intent, so null here shows that the refresh started
        // no second detail.
        assertNull(started());
    }

    private static Fragment shown(FragmentActivity screen) {
        // Gives null while nothing is in the frame, which the instanceof checks in waitFor treat
        // as not yet.
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }

    /** Hands the scanner's decoder result to its callback, as the library's decoder thread does. */
    private static void decode(QRCodeActivity scanner, String code) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // Ties the test to the private field name in the zxing-android-embedded BarcodeView; a
        // renamed field throws NoSuchFieldException.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // The Result has only text and format, with no raw bytes or result points.
        Result result = new Result(code, null, null, BarcodeFormat.QR_CODE);
        // sendToTarget only queues the message on the main looper; the scanner handles it on the
        // next idle, which the callers' waitFor performs.
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(result, null)).sendToTarget();
    }

    private static void type(QRCodeActivity scanner, String code) {
        tap(scanner.findViewById(R.id.text_view_dialog_promo));
        // The dialog is a child fragment of the shown fragment, not of the activity, so it is
        // looked up there; assertNotNull stops early if the tap did not open it.
        PromoCodeDialog dialog = (PromoCodeDialog) shown(scanner).getChildFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        ((EditText) dialog.getView().findViewById(R.id.editText_promo_code)).setText(code);
        // The lookup result is left for the caller to await with waitFor.
        tap(dialog.getView().findViewById(R.id.buttonSubmit));
    }
}
