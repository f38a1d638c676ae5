/*
 * Runs checkout from the flight cart end to end under Robolectric, against the server behind
 * StubServerRule. checkout() books a flight into the cart, opens the cart tab, taps checkout and
 * returns whatever screen that starts. A guest lands on the express sign-in screen, and the tests
 * build that activity from the returned intent. waitForPayment then waits until the screen starts
 * PaymentActivity with an order attached. Server settings changed with StubServerRule.set are
 * reset after each test, so the zero cart expiry in the last test does not reach the others.
 */
package indonesia.flight;

import static indonesia.flight.BookFlightTest.type;
import static indonesia.flight.BookingSupport.addToCart;
import static indonesia.flight.BookingSupport.idleUntil;
import static indonesia.flight.BookingSupport.inDays;
import static indonesia.flight.BookingSupport.root;
import static indonesia.flight.BookingSupport.searchFlight;
import static indonesia.flight.FlightCartTest.cart;
import static indonesia.flight.FlightCartTest.openCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Checkout from the flight cart: straight to payment when signed in, else through the express sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void switchesOff() throws Exception {
        // JUnit runs @After methods even when the test throws, so the reset also happens after a
        // failed test.
        StubServerRule.reset();
    }

    /** Taps checkout in a cart holding one flight and returns the screen it opens. */
    static Intent checkout() throws Exception {
        // The cart has to hold a flight before checkout can start anything, and addToCart books it
        // under the given email.
        addToCart(searchFlight("CGK", "JOG", inDays(12), 1, 0, 0, ".*"), "sari@example.com");
        final TiketTabActivity main = openCart();
        cart(main).findViewById(R.id.buttonCheckout).performClick();
        // A lambda can only capture effectively final locals, so the one-slot array carries the
        // intent out of the condition. The condition both fetches and tests, and the wait ends on
        // the first non-null intent.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = BookingSupport.nextStarted()) != null);
        return next[0];
    }

    /**
     * Waits for the next started screen and asserts that it is PaymentActivity and carries the
     * order under the myorder extra, then returns that intent. The wait reads
     * BookingSupport.nextStarted, not the given activity.
     */
    static Intent waitForPayment(CheckoutLoginExpressActivity express) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = BookingSupport.nextStarted()) != null);
        assertEquals(PaymentActivity.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(next[0].getParcelableExtra("myorder"));
        return next[0];
    }

    @Test
    public void guestRegistersAtCheckoutAndGoesOnToPayment() throws Exception {
        // Each test takes a token from BookingSupport before any booking call, and the signed-in
        // test also passes it to the login endpoint.
        BookingSupport.token();
        Intent express = checkout();
        assertEquals(CheckoutLoginExpressActivity.class.getName(), express.getComponent().getClassName());
        // The express screen is handed the checkout address under checkoutUri, and that address
        // must contain a /checkout/ path segment.
        assertTrue(express.getStringExtra("checkoutUri").contains("/checkout/"));

        // setup() takes the activity through create, start and resume, so its form views exist
        // before typing.
        CheckoutLoginExpressActivity screen = Robolectric.buildActivity(CheckoutLoginExpressActivity.class, express).setup().get();
        View form = root(screen);
        type(form, R.id.editTextCreateNamaDepan, "Sari");
        type(form, R.id.editTextCreateNamaBelakang, "Wijaya");
        type(form, R.id.editTextCreateEmail, "sari@example.com");
        type(form, R.id.editTextCreateHandphone, "081298765432");
        // Saving the create form must lead to payment, store the email as emailLoginAddress in the
        // app's preferences and add a subscriber on the server.
        screen.findViewById(R.id.buttonCreateSave).performClick();
        waitForPayment(screen);
        assertEquals("sari@example.com", BookingSupport.prefs().getString("emailLoginAddress", ""));
        // The subscriber map is read by reflection from the static SUBSCRIBERS field of the
        // server's booking API class, loaded through the system class loader. get(null) works only
        // because the field is static.
        java.lang.reflect.Field list = ClassLoader.getSystemClassLoader().loadClass("stubserver.BookingApi").getDeclaredField("SUBSCRIBERS");
        list.setAccessible(true);
        Map<?, ?> subscribers = (Map<?, ?>) list.get(null);
        assertTrue(subscribers.containsKey("sari@example.com"));
    }

    @Test
    public void memberSignsInAtCheckoutAfterAWrongPasswordAndAForgottenOne() throws Exception {
        BookingSupport.token();
        CheckoutLoginExpressActivity screen = Robolectric.buildActivity(CheckoutLoginExpressActivity.class, checkout()).setup().get();
        View form = root(screen);
        type(form, R.id.editTextLoginEmail, "traveler@example.com");
        type(form, R.id.editTextLoginPassword, "nope");
        // SignInTest.tap clicks the button and returns the message shown for it, here the refusal
        // for the wrong password.
        assertEquals("Email atau kata sandi salah", SignInTest.tap(screen.findViewById(R.id.buttonLogin)));

        screen.findViewById(R.id.textForgetPassword).performClick();
        // Tapping the forgot-password text opens a dialog, and Robolectric hands back the most
        // recently shown AlertDialog.
        AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) forgot.findViewById(R.id.editTextEmail)).setText("traveler@example.com");
        assertEquals("success", SignInTest.tap(forgot.getButton(AlertDialog.BUTTON_POSITIVE)));

        // The screen stays usable after the refused attempt, and the right password now signs in
        // and moves on to payment.
        type(form, R.id.editTextLoginPassword, "secret123");
        screen.findViewById(R.id.buttonLogin).performClick();
        waitForPayment(screen);
        assertEquals("traveler@example.com", BookingSupport.prefs().getString("emailLoginAddress", ""));
    }

    @Test
    public void signInStillGoesOnToPaymentWhenTheScreenCloses() throws Exception {
        BookingSupport.token();
        ActivityController<CheckoutLoginExpressActivity> express = Robolectric.buildActivity(CheckoutLoginExpressActivity.class, checkout()).setup();
        type(root(express.get()), R.id.editTextLoginEmail, "traveler@example.com");
        type(root(express.get()), R.id.editTextLoginPassword, "secret123");
        // AsyncTasks are queued on a paused executor, so the login request cannot run until
        // runAll, which lets the activity be destroyed first.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        express.get().findViewById(R.id.buttonLogin).performClick();
        express.pause().stop().destroy(); // rotated or closed before the answer
        // The normal pool is restored before the queued task runs, so any task started from it
        // runs as usual.
        ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        background.runAll();
        // express.get() still returns the destroyed instance. The wait only reads the
        // started-screen queue, so payment must still be started after the screen is gone.
        waitForPayment(express.get());
    }

    @Test
    public void signedInCheckoutGoesStraightToPaymentAndAnExpiredOrderIsRefused() throws Exception {
        String token = BookingSupport.token();
        // Signing in with the token up front makes the same checkout skip the express screen and
        // open payment directly.
        BookingSupport.get("/auth/dologinAPI", "token", token, "username", android.util.Base64.encodeToString(new byte[128], 0), "password", "secret123");
        assertEquals(PaymentActivity.class.getName(), checkout().getComponent().getClassName());

        // With a zero-minute cart expiry the order already in the cart counts as expired at the
        // next checkout.
        StubServerRule.set("cart_expire_minutes", "0");
        TiketTabActivity main = openCart();
        // Resetting first means no earlier toast can end the wait below, so the toast read must
        // come from this tap.
        ShadowToast.reset();
        cart(main).findViewById(R.id.buttonCheckout).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.Tiket_DETAIL_ORDER_EXP_WARNING), ShadowToast.getTextOfLatestToast());
    }
}
