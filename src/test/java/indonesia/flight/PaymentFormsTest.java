/*
 * Drives each payment method that the app completes in its own forms, under Robolectric. Every
 * test starts from a cart holding one flight, checks out into PaymentActivity, taps one method's
 * button, and builds the activity that tap started through PaymentSupport.next, because
 * Robolectric only records started intents. Server replies arrive asynchronously, so each step
 * waits with idleUntil before it reads a view. Each test then reads the order's payment status
 * through check order, and the flows that end a payment assert that their last screen asks the
 * main screen for its check-order tab.
 */
package indonesia.flight;

import static indonesia.flight.PaymentSupport.addFlight;
import static indonesia.flight.PaymentSupport.checkout;
import static indonesia.flight.BookingSupport.idleUntil;
import static indonesia.flight.PaymentSupport.next;
import static indonesia.flight.PaymentSupport.opensCheckOrder;
import static indonesia.flight.BookingSupport.prefs;
import static indonesia.flight.PaymentSupport.status;
import static indonesia.flight.PaymentSupport.text;
import static indonesia.flight.PaymentSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The methods paid through the app's own forms: KlikBCA, Mandiri ClickPay, ATM, bank transfer, Dompetku. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFormsTest {
    /**
     * Used both to sign the buyer in and to look up order status, so the two always refer to the
     * same buyer.
     */
    static final String EMAIL = "budi@example.com";

    /**
     * JUnit applies only public rule fields, so this field must stay public.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Runs before every test. The token must come first, because addFlight books into the cart of
     * the token that token(EMAIL) stores in the preferences.
     */
    @Before
    public void cartWithAFlight() throws Exception {
        token(EMAIL);
        addFlight(EMAIL);
    }

    /**
     * The switches set with StubServerRule.set are shared across tests, so each test clears them
     * here.
     */
    @After
    public void switchesOff() throws Exception {
        StubServerRule.reset();
    }

    /**
     * Casts the view to EditText, so an id of any other widget throws ClassCastException. It only
     * sets the text and never submits the form.
     */
    static void type(android.app.Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /**
     * Through PaymentSupport.press, this clicks the positive button of the latest dialog and idles
     * the main looper, so the dialog's handler has run before the next assertion.
     */
    static void yes() { PaymentSupport.press(AlertDialog.BUTTON_POSITIVE); }

    @Test
    public void klikBcaShowsThePriceTakesTheUserIdAndShowsTheSteps() throws Exception {
        PaymentActivity pay = checkout();
        String orderId = prefs().getString("orderID", "");
        String token = prefs().getString("Token", "");
        pay.findViewById(R.id.customKlikBca).performClick();
        ActivityController<PaymentBCAActivity> c = next(pay, PaymentBCAActivity.class);
        final PaymentBCAActivity bca = c.get();
        // The prices are filled in asynchronously, so the test waits for a non-empty total before
        // it compares the tax line with the formatted 5000.0.
        idleUntil(() -> text(bca, R.id.tvHargaTotal).length() > 0);
        assertEquals(AppUtils2.formatPrice(5000.0), text(bca, R.id.textViewPajak));

        // Submitting with an empty user ID must only show the empty-ID toast.
        bca.findViewById(R.id.buttonKlikBca).performClick();
        assertEquals(bca.getString(R.string.err_ID_KLIK_BCA_empty), ShadowToast.getTextOfLatestToast());
        type(bca, R.id.editTextUserKlikBca, "budi1234");
        bca.findViewById(R.id.buttonKlikBca).performClick();
        // The success layout appears only after the server has answered the booking.
        idleUntil(() -> bca.findViewById(R.id.linearLayoutSuccessPayment).isShown());
        assertEquals("Selesaikan pembayaran di KlikBCA", text(bca, R.id.textViewMessage));
        assertTrue(text(bca, R.id.textViewResult).contains("Masuk ke KlikBCA"));
        // The default "x" makes this assertion fail when the key is missing, so Token must exist
        // and be empty. The old token must have moved to OldToken, and the order waits for
        // payment.
        assertEquals("", prefs().getString("Token", "x"));
        assertEquals(token, prefs().getString("OldToken", ""));
        assertEquals("waiting_payment", status(orderId, EMAIL));

        // Pressing back asks for confirmation. Only the positive answer finishes the screen, and
        // the main screen it started is checked after the controller is destroyed.
        bca.onBackPressed();
        yes();
        assertTrue(bca.isFinishing());
        c.destroy();
        opensCheckOrder(bca);
    }

    @Test
    public void mandiriClickPayRefusesAWrongCardAndPaysWithTheTokenResponse() throws Exception {
        PaymentActivity pay = checkout();
        String orderId = prefs().getString("orderID", "");
        pay.findViewById(R.id.customMandiriClickpay).performClick();
        final PaymentMandiriActivity mandiri = next(pay, PaymentMandiriActivity.class).get();
        idleUntil(() -> text(mandiri, R.id.tvHargaTotal).length() > 0);
        // The policy text must name this order's id.
        assertTrue(text(mandiri, R.id.textViewPolicy).contains(orderId));

        // The first attempt uses a short card number that the server refuses with a toast. The
        // second attempt changes only the card number and keeps the token response typed here.
        type(mandiri, R.id.editTextUserNomorKartu, "1234");
        type(mandiri, R.id.editTextUserToken, "987654");
        mandiri.findViewById(R.id.buttonKlikMandiri).performClick();
        idleUntil(() -> "Nomor kartu atau token salah".equals(ShadowToast.getTextOfLatestToast()));
        type(mandiri, R.id.editTextUserNomorKartu, "4616999900001111");
        mandiri.findViewById(R.id.buttonKlikMandiri).performClick();
        idleUntil(() -> mandiri.findViewById(R.id.linearLayoutSuccessPayment).isShown());
        // On success, the form is hidden and the order is marked paid at once, unlike KlikBCA,
        // which leaves the order waiting.
        assertFalse(mandiri.findViewById(R.id.linearLayoutFormKlikBCA).isShown());
        assertEquals("paid", status(orderId, EMAIL));
    }

    @Test
    public void atmBookingShowsTheVirtualAccountAndItsStepsWhichSaveAsAPicture() throws Exception {
        PaymentActivity pay = checkout();
        String orderId = prefs().getString("orderID", "");
        pay.findViewById(R.id.customButtonJatis).performClick();
        final PaymentJatis jatis = next(pay, PaymentJatis.class).get();
        idleUntil(() -> text(jatis, R.id.tvHargaTotal).length() > 0);
        View book = jatis.findViewById(R.id.buttonSelesaikanPemesanan);
        // Booking stays disabled until the confirmation box is ticked.
        assertFalse(book.isEnabled());
        ((CheckBox) jatis.findViewById(R.id.checkBoxConfirm)).setChecked(true);
        book.performClick();
        // Booking finishes this screen and starts the confirmation screen built next.
        idleUntil(jatis::isFinishing);

        ActivityController<PaymentJatisConfirm> c = next(jatis, PaymentJatisConfirm.class);
        PaymentJatisConfirm confirm = c.get();
        // The virtual account shown is 8800000000 plus the order id. For example, order 42 gives
        // 8800000042.
        assertEquals("" + (8800000000L + Long.parseLong(orderId)), text(confirm, R.id.tvIdVirtual));
        assertEquals(2, ((LinearLayout) confirm.findViewById(R.id.BankDataDetail)).getChildCount());
        assertEquals("waiting_payment", status(orderId, EMAIL));
        // After recreating the activity, nothing new may have been started, and the test then
        // works with the new instance that c.get() returns.
        c.recreate(); // turning the screen keeps the steps
        assertNull(shadowOf(confirm).getNextStartedActivity());
        confirm = c.get();

        // the picture: storage permission first, then the saved file's path
        shadowOf(confirm).clickMenuItem(99);
        // Saving first asks for storage permission. The test grants it on the shadow application
        // and delivers the result itself, because Robolectric does not answer permission requests.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(confirm).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        confirm.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The toast carries the saved path after its prefix, and the file at that path must be
        // non-empty.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Screenshot Saved at ") && toast.contains("indonesiaFlight"));
        assertTrue(new File(toast.substring("Screenshot Saved at ".length())).length() > 0);

        c.destroy();
        opensCheckOrder(confirm);
    }

    @Test
    public void bankTransferBooksThenTheBuyerConfirmsTheTransfer() throws Exception {
        PaymentActivity pay = checkout();
        String orderId = prefs().getString("orderID", "");
        pay.findViewById(R.id.customButtonTransfer).performClick();
        PaymentVirtualAccountActivity banks = next(pay, PaymentVirtualAccountActivity.class).get();
        RecyclerView list = (RecyclerView) banks.findViewById(R.id.recyclerview_virtual_account_list);
        // The list must hold two banks. getChildAt(0) works only because setup has already laid
        // out the rows.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();

        final PaymentTransfer transfer = next(banks, PaymentTransfer.class).get();
        idleUntil(() -> text(transfer, R.id.textViewUniquecode).length() > 0);
        // The unique code is 100 plus the order id modulo 900, so it falls between 100 and 999.
        // For example, order 1234 gives 1234 % 900 = 334, so the code is 434.
        assertEquals(AppUtils2.formatPriceAmount(100.0 + Long.parseLong(orderId) % 900), text(transfer, R.id.textViewUniquecode));
        transfer.findViewById(R.id.buttonSelesaikanPemesanan).performClick();
        idleUntil(transfer::isFinishing);

        ActivityController<PaymentTransferConfirm> c = next(transfer, PaymentTransferConfirm.class);
        final PaymentTransferConfirm shown = c.get();
        assertEquals(2, ((LinearLayout) shown.findViewById(R.id.BankDataDetail)).getChildCount());
        // Recreating the activity must not start anything, and the confirm steps use the recreated
        // instance.
        c.recreate(); // turning the screen keeps the instructions
        assertNull(shadowOf(shown).getNextStartedActivity());
        final PaymentTransferConfirm confirm = c.get();
        // "Ya" opens a dialog form. Its fields are set directly before the positive button sends
        // them.
        confirm.findViewById(R.id.buttonYa).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.editTextNamaBank)).setText("BNI");
        ((EditText) form.findViewById(R.id.editTextNamaPemilikBank)).setText("Budi Santoso");
        ((EditText) form.findViewById(R.id.editTextTotal)).setText("1500000");
        yes();
        idleUntil(confirm::isFinishing);
        assertEquals(confirm.getString(R.string.Tiket_PAYMENT_VA_Success), ShadowToast.getTextOfLatestToast());
        assertEquals("paid", status(orderId, EMAIL));
        c.destroy();
        opensCheckOrder(confirm);
    }

    @Test
    public void dompetkuShowsThePriceAndPaysOnItsPage() throws Exception {
        PaymentActivity pay = checkout();
        String orderId = prefs().getString("orderID", "");
        pay.findViewById(R.id.customDompetku).performClick();
        final PaymentIFIndosatActivity dompetku = next(pay, PaymentIFIndosatActivity.class).get();
        idleUntil(() -> text(dompetku, R.id.tvHargaTotal).length() > 0);
        // Dompetku's screen reuses the buttonKlikBca id. Its confirmation finishes the screen and
        // starts the payment page, a web view.
        dompetku.findViewById(R.id.buttonKlikBca).performClick();
        yes();
        assertTrue(dompetku.isFinishing());

        ActivityController<PaymentIFCreditCardActivity> c = next(dompetku, PaymentIFCreditCardActivity.class);
        c.recreate(); // turning the screen keeps the payment page
        assertNull(shadowOf(dompetku).getNextStartedActivity());
        android.webkit.WebView web = (android.webkit.WebView) c.get().findViewById(R.id.webview);
        // tap follows the "Bayar" link through the app's web client, including refresh redirects,
        // so the order is paid before the neutral button closes the result dialog.
        PaymentSupport.tap(web, "Bayar");
        assertEquals("paid", status(orderId, EMAIL));
        PaymentSupport.press(AlertDialog.BUTTON_NEUTRAL);
        opensCheckOrder(c.get());
    }
}
