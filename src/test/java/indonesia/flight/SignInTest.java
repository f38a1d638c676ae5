/*
 * Tests the account screen reached from the main screen's drawer: signing in, registering and then
 * signing in with the new account, and the message each empty or bad field gives. Each test
 * fetches a token, opens the screen with open(), fills fields through BookFlightTest.type and
 * presses buttons with tap, which returns the text of the toast the press ends with. A successful
 * sign-in closes the screen, starts the main screen and sets the status_login preference. It also
 * records the e-mail on the server order for that token.
 */
package indonesia.flight;

import static indonesia.flight.BookingSupport.get;
import static indonesia.flight.BookingSupport.idleUntil;
import static indonesia.flight.BookingSupport.root;
import static indonesia.flight.BookFlightTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account screen opened from the main screen's drawer: sign in (the e-mail goes RSA-encrypted) and register, with their checks. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Starts the stub server before each test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The account screen, opened from the main screen's drawer. */
    static LoginActivity open() {
        TiketTabActivity main = Robolectric.buildActivity(TiketTabActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // The drawer position is found by its "Login" label in drawer_items, so the test follows a
        // reordering of the array but not a renamed label.
        int item = java.util.Arrays.asList(main.getResources().getStringArray(R.array.drawer_items)).indexOf("Login");
        // The same index is passed as view, position and id. The started intent is checked to be
        // LoginActivity before the screen is built from it.
        drawer.performItemClick(drawer.getChildAt(item), item, item);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
    }

    /** Taps a button and waits for the toast it ends with. */
    static String tap(View button) throws Exception {
        // Clearing earlier toasts means the wait below ends only on a toast this click produces;
        // otherwise an old toast would end it at once.
        ShadowToast.reset();
        button.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signsInFromTheDrawer() throws Exception {
        // Fetched first so that the server lookup at the end can read the login e-mail stored on
        // this token's order.
        String token = BookingSupport.token();
        LoginActivity login = open();
        type(root(login), R.id.editTextLoginEmail, "traveler@example.com");
        type(root(login), R.id.editTextLoginPassword, "secret123");
        assertEquals(login.getString(R.string.Tiket_Sukses_Login), tap(login.findViewById(R.id.buttonLogin)));

        assertTrue(login.isFinishing());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(TiketTabActivity.class.getName(), main.getComponent().getClassName());
        // A plain sign-in passes no "order" extra on to the main screen.
        assertFalse(main.hasExtra("order"));
        assertTrue(BookingSupport.prefs().getBoolean("status_login", false));
        assertEquals("traveler@example.com", get("/order", "token", token, "output", "json").get("login_email").getAsString());
    }

    @Test
    public void registersAnAccountThatThenSignsIn() throws Exception {
        BookingSupport.token();
        LoginActivity login = open();
        View form = root(login);
        type(form, R.id.editTextCreateNamaDepan, "Rina");
        type(form, R.id.editTextCreateNamaBelakang, "Putri");
        type(form, R.id.editTextCreateEmail, "rina@example.com");
        type(form, R.id.editTextCreatePassword, "rahasia99");
        type(form, R.id.editTextCreatePasswordConfirm, "rahasia99");
        assertEquals(login.getString(R.string.Tiket_Sukses_Login), tap(login.findViewById(R.id.buttonCreateSave)));
        assertTrue(login.isFinishing());

        LoginActivity again = open();
        type(root(again), R.id.editTextLoginEmail, "rina@example.com");
        type(root(again), R.id.editTextLoginPassword, "rahasia99");
        assertEquals(login.getString(R.string.Tiket_Sukses_Login), tap(again.findViewById(R.id.buttonLogin)));
    }

    @Test
    public void emptyOrBadFieldsAndRefusalsShowTheirMessages() throws Exception {
        BookingSupport.token();
        LoginActivity login = open();
        View form = root(login), signIn = login.findViewById(R.id.buttonLogin), create = login.findViewById(R.id.buttonCreateSave);
        assertEquals(login.getString(R.string.err_email_empty), tap(signIn));
        type(form, R.id.editTextLoginEmail, "traveler@");
        assertEquals(login.getString(R.string.err_email_wrong), tap(signIn));
        type(form, R.id.editTextLoginEmail, "traveler@example.com");
        assertEquals(login.getString(R.string.err_password_empty), tap(signIn));
        type(form, R.id.editTextLoginPassword, "wrong-one");
        // This text comes from the server, not from a string resource, so it is compared
        // literally.
        assertEquals("Email atau kata sandi salah", tap(signIn));

        // On the register form the empty confirmation is reported first, then the empty first
        // name, and the mismatch only once both are filled.
        type(form, R.id.editTextCreateEmail, "new@example.com");
        type(form, R.id.editTextCreatePassword, "rahasia99");
        assertEquals(login.getString(R.string.err_password_empty), tap(create));
        type(form, R.id.editTextCreatePasswordConfirm, "rahasia98");
        assertEquals(login.getString(R.string.err_nama_depan_empty), tap(create));
        type(form, R.id.editTextCreateNamaDepan, "Nia");
        assertEquals("Konfirmasi kata sandi tidak sama", tap(create));
        // None of the refused attempts closes the screen.
        assertFalse(login.isFinishing());
    }
}
