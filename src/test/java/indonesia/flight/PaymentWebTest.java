/*
 * Drives each payment method that runs on the gateway's web pages through to its result, under
 * Robolectric against the stub server. Before each test, a token is fetched for EMAIL and one
 * flight is put in that cart. Each test then calls open(), which checks out, records the order id
 * and clicks one method's button. It taps buttons on the gateway page and checks the dialog text,
 * the order's status on the server, the stored token and the screen that follows. The token and
 * orderId fields carry values from setup and from open() into the assertions, so open() must run
 * before anything compares against orderId.
 */
package indonesia.flight;

import static indonesia.flight.BookingSupport.prefs;
import static indonesia.flight.PaymentSupport.addFlight;
import static indonesia.flight.PaymentSupport.checkout;
import static indonesia.flight.PaymentSupport.next;
import static indonesia.flight.PaymentSupport.opensCheckOrder;
import static indonesia.flight.PaymentSupport.press;
import static indonesia.flight.PaymentSupport.status;
import static indonesia.flight.PaymentSupport.tap;
import static indonesia.flight.PaymentSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The methods paid on the gateway's own pages: cards, BTN debit, the bank web payments and virtual accounts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWebTest {
    /**
     * Account e-mail used both for the token and for the status lookups, so every server call in a
     * test refers to the same cart and order.
     */
    static final String EMAIL = "sari@example.com";

    /**
     * Starts the stub server ahead of each test through the rule's before step.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    String orderId, token;

    /**
     * Runs before each test so that every payment method starts from a cart holding exactly one
     * flight for EMAIL.
     */
    @Before
    public void cartWithAFlight() throws Exception {
        token = token(EMAIL);
        addFlight(EMAIL);
    }

    /**
     * reset empties the stub server's switch map, so a decline or an unavailable bank set by one
     * test does not carry into the next.
     */
    @After
    public void switchesOff() throws Exception {
        StubServerRule.reset();
    }

    /** Taps a method on the payment screen and opens the web page it leads to. */
    <T extends Activity> T open(int button, Class<T> type) throws Exception {
        // Checks out the cart built in cartWithAFlight and lands on the payment screen.
        PaymentActivity pay = checkout();
        // Read only after checkout so that the order id saved there is captured; the empty default
        // would make later comparisons fail instead of throwing.
        orderId = prefs().getString("orderID", "");
        // The button chosen decides which payment screen starts; next() returns it as type T.
        pay.findViewById(button).performClick();
        return next(pay, type).get();
    }

    static WebView web(Activity a) { return (WebView) a.findViewById(R.id.webview); }

    /**
     * Reads whichever dialog was shown last, so it must be called only after the tapped button has
     * produced its dialog.
     */
    static String message() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

    /**
     * A successful card payment marks the order paid and clears the stored token. The neutral
     * button then leads to the main screen on the check-order tab with this order id filled in.
     */
    @Test
    public void creditCardPaysOnTheGatewayAndTheMainScreenOpensOnCheckOrder() throws Exception {
        PaymentCreditCardActivity card = open(R.id.customCreditCard, PaymentCreditCardActivity.class);
        assertEquals(card.getString(R.string.page_creditCard), card.getSupportActionBar().getTitle());
        // The gateway page must be loaded with this session's checkout token and must ask for JSON
        // output.
        assertTrue(shadowOf(web(card)).getLastLoadedUrl().contains("&checkouttoken=" + token + "&output=json"));
        tap(web(card), "Bayar");
        assertEquals(card.getString(R.string.payment_dialog_web, orderId), message());
        assertEquals("paid", status(orderId, EMAIL));
        // The default "x" tells a cleared token (empty string) apart from a missing key.
        assertEquals("", prefs().getString("Token", "x"));
        press(AlertDialog.BUTTON_NEUTRAL);
        // peek leaves the intent queued so opensCheckOrder can still read it; the same intent is
        // then used to build the main screen.
        Intent main = shadowOf(card).peekNextStartedActivity();
        opensCheckOrder(card);
        // check order opens with this order filled in
        final TiketTabActivity tabs = Robolectric.buildActivity(TiketTabActivity.class, main).setup().get();
        assertEquals(TiketTabActivity.TAB_CHECK_ORDER, ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
        // The check-order tab's field appears later than setup, so the test waits for it before
        // reading its text.
        BookingSupport.idleUntil(() -> tabs.findViewById(R.id.editTextOrderId) != null);
        assertEquals(orderId, ((android.widget.EditText) tabs.findViewById(R.id.editTextOrderId)).getText().toString());
    }

    /**
     * A cancel on the BTN debit page shows the failure message and keeps both the token and the
     * cart, so the order can still be paid.
     */
    @Test
    public void btnDebitCancelledOnTheGatewayLeavesTheOrderInTheCart() throws Exception {
        PaymentCreditCardActivity debit = open(R.id.customOnlineBTNDebit, PaymentCreditCardActivity.class);
        assertEquals(debit.getString(R.string.Tiket_PAYMENT_Online_BTN_Debit), debit.getSupportActionBar().getTitle());
        tap(web(debit), "Batal");
        assertEquals(debit.getString(R.string.suc_gagal_membayar), message());
        assertEquals(token, prefs().getString("Token", ""));
        // Exactly one order entry remains: the flight added before the test.
        assertEquals(1, BookingSupport.get("/order", "token", token, "output", "json").getAsJsonObject("myorder").getAsJsonArray("data").size());
    }

    /**
     * Bank web payments set titles of their own. A declined BRI payment returns to the main screen
     * without the check-order flag. A CIMB payment made after the switch is cleared succeeds like
     * a card payment.
     */
    @Test
    public void bankWebPaymentsUseTheirOwnTitleAndReactToTheGatewaysAnswer() throws Exception {
        // Makes the stub server decline the payment.
        StubServerRule.set("payment_decline", "1");
        PaymentAllKlikActivity bri = open(R.id.customePayBRI, PaymentAllKlikActivity.class);
        assertEquals("e-Pay BRI", bri.getSupportActionBar().getTitle());
        tap(web(bri), "Bayar");
        assertEquals(bri.getString(R.string.suc_gagal_membayar), message());

        press(AlertDialog.BUTTON_POSITIVE);
        // get, unlike peek, takes the intent off the queue.
        Intent main = shadowOf(bri).getNextStartedActivity();
        assertEquals(TiketTabActivity.class.getName(), main.getComponent().getClassName());
        // After a failure the main screen is not asked to open on the check-order tab.
        assertEquals(false, main.getBooleanExtra("checkorder", false));

        // With the decline cleared, a new open() checks out again and records a new orderId for
        // the CIMB run.
        StubServerRule.reset();
        PaymentAllKlikActivity cimb = open(R.id.customCIMBClick, PaymentAllKlikActivity.class);
        assertEquals("CIMB Clicks", cimb.getSupportActionBar().getTitle());
        tap(web(cimb), "Bayar");
        assertEquals(cimb.getString(R.string.payment_dialog_web, orderId), message());
        assertEquals("paid", status(orderId, EMAIL));
        press(AlertDialog.BUTTON_NEUTRAL);
        opensCheckOrder(cimb);
    }

    /**
     * With Mandiri's virtual account switched off, its row does nothing and only BCA opens.
     * Confirming and finishing on the BCA page leaves the order waiting for payment and clears the
     * token.
     */
    @Test
    public void virtualAccountListsTheBanksAndClosesWhenThePageIsDone() throws Exception {
        // Marks the va_mandiri method unavailable on the stub server.
        StubServerRule.set("payment_unavailable", "va_mandiri");
        PaymentVirtualAccountActivity banks = open(R.id.customVirtualAccount, PaymentVirtualAccountActivity.class);
        RecyclerView list = (RecyclerView) banks.findViewById(R.id.recyclerview_virtual_account_list);
        // Row 0 is the bank that opens below; row 1 is the switched-off one.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick(); // Mandiri is down: its row does nothing
        assertEquals(null, shadowOf(banks).getNextStartedActivity());
        list.getChildAt(0).performClick();

        PaymentVirtualAccountDetailActivity va = next(banks, PaymentVirtualAccountDetailActivity.class).get();
        assertEquals("Virtual Account BCA", va.getSupportActionBar().getTitle());
        tap(web(va), "Konfirmasi");
        tap(web(va), "Selesai");
        assertEquals(va.getString(R.string.payment_dialog_checkout, orderId), message());
        // A virtual account is paid later, so the order waits rather than being paid.
        assertEquals("waiting_payment", status(orderId, EMAIL));
        assertEquals("", prefs().getString("Token", "x"));
        press(AlertDialog.BUTTON_NEUTRAL);
        opensCheckOrder(va);
    }

    /**
     * Before confirmation, the toolbar arrow closes the detail page at once. After "Konfirmasi" it
     * shows the checkout dialog instead, and the page stays open.
     */
    @Test
    public void virtualAccountArrowLeavesAtOnceButAsksFirstOnceConfirmed() throws Exception {
        PaymentVirtualAccountActivity banks = open(R.id.customVirtualAccount, PaymentVirtualAccountActivity.class);
        RecyclerView list = (RecyclerView) banks.findViewById(R.id.recyclerview_virtual_account_list);
        list.getChildAt(0).performClick();
        PaymentVirtualAccountDetailActivity left = next(banks, PaymentVirtualAccountDetailActivity.class).get();
        // The first ImageButton found in the toolbar is the one clicked as the arrow.
        BookingSupport.find(left.findViewById(R.id.toolbar), android.widget.ImageButton.class).get(0).performClick();
        assertTrue(left.isFinishing());

        // The bank list stays open behind the detail page, so its first row is clicked again for a
        // second detail page.
        list.getChildAt(0).performClick();
        PaymentVirtualAccountDetailActivity va = next(banks, PaymentVirtualAccountDetailActivity.class).get();
        tap(web(va), "Konfirmasi");
        BookingSupport.find(va.findViewById(R.id.toolbar), android.widget.ImageButton.class).get(0).performClick();
        assertEquals(va.getString(R.string.payment_dialog_checkout, orderId), message());
        assertEquals(false, va.isFinishing());
    }
}
