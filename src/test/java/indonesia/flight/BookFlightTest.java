/*
 * Drives AddOrderActivity under Robolectric against the StubServerRule server. Each test takes a
 * token and a search result through BookingSupport, builds the intent a result row would send,
 * opens the form and waits until its baggage load has settled, fills the views and presses order.
 * Results are read from the next started screen, from the latest alert dialog and from the cart
 * the server returns for the same token; settings switched on with StubServerRule.set are cleared
 * after every test.
 */
package indonesia.flight;

import static indonesia.flight.BookingSupport.get;
import static indonesia.flight.BookingSupport.idleUntil;
import static indonesia.flight.BookingSupport.inDays;
import static indonesia.flight.BookingSupport.root;
import static indonesia.flight.BookingSupport.searchFlight;
import static indonesia.flight.BookingSupport.text;
import static indonesia.flight.BookingSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import indonesia.flight.gson.gSonBaggageData;
import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Booking a chosen flight: the form the flight data asks for, its checks, and the order landing in the cart. */
@RunWith(RobolectricTestRunner.class)
public class BookFlightTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void switchesOff() throws Exception {
        // Static, so switches such as flight_price_change set by one test would otherwise stay on
        // for the next.
        StubServerRule.reset();
    }

    /** Opens the form for a flight the way a result row does. */
    static AddOrderActivity open(JsonObject flight) throws Exception { return open(intent(flight)); }

    /**
     * Carries only the four values the form needs to load the flight; the round-trip test adds its
     * return flight and deal extras to the intent this returns.
     */
    static Intent intent(JsonObject flight) {
        return new Intent(BookingSupport.app(), AddOrderActivity.class)
                .putExtra("gSonFlightResultID", flight.get("flight_id").getAsString())
                .putExtra("dep", flight.get("departure_city").getAsString()).putExtra("arr", flight.get("arrival_city").getAsString())
                .putExtra("sss", flight.get("sss_key").getAsString());
    }

    static AddOrderActivity open(Intent i) throws Exception {
        final AddOrderActivity form = Robolectric.buildActivity(AddOrderActivity.class, i).setup().get();
        // Done when the baggage-loading layout is hidden (data loaded) or its retry button shows
        // (load failed), so callers get a settled form either way; idleUntil fails the test after
        // 800 rounds.
        idleUntil(() -> form.findViewById(R.id.linearLayoutErrorLoadBaggage).getVisibility() != View.VISIBLE
                || form.findViewById(R.id.buttonErrorLoadBaggage).getVisibility() == View.VISIBLE);
        return form;
    }

    /** The message of the dialog that the order's answer opens (the loading dialog has none). */
    static String dialogMessage() throws Exception {
        // The latest dialog must also be showing with a non-empty message, so a dialog that has
        // not yet shown its text is passed over.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(View root, int id, String text) { ((EditText) root.findViewById(id)).setText(text); }

    @Test
    public void familyBooksARoundTripDealWithBaggageAndLandsInTheCart() throws Exception {
        String token = token();
        // One adult, one child and one infant; the search also tells the server these counts,
        // which the form's passenger list follows.
        JsonObject flight = searchFlight("CGK", "DPS", inDays(20), 1, 1, 1, "Lion Air|Batik Air|AirAsia"), deal = null;
        // the return flight with the round-trip deal, as the results screen marks it
        for (com.google.gson.JsonElement f : get("/flight_api/check_roundtrip_discount", "token", token, "flight_id", flight.get("flight_id").getAsString(),
                "ret_date", inDays(23), "output", "json").getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonArray("returns"))
            if (f.getAsJsonObject().get("roundtrip_discount").getAsBoolean()) deal = f.getAsJsonObject();
        // If no return was marked with the deal, deal stays null and this line throws. RTDeals
        // with discountRT makes the form show the deal's total, checked below.
        final AddOrderActivity form = open(intent(flight).putExtra("round_trip", true).putExtra("ret_gSonFlightResultID", deal.get("flight_id").getAsString())
                .putExtra("ret_dep", "CGK").putExtra("ret_arr", "DPS").putExtra("RTDeals", true).putExtra("discountRT", deal.get("total_price_value").getAsDouble()));

        assertEquals(View.VISIBLE, form.findViewById(R.id.linearLayoutForm).getVisibility());
        assertEquals(flight.get("airlines_name").getAsString(), text(root(form), R.id.tvFlightNumber));
        assertEquals(AppUtils2.formatPrice(deal.get("total_price_value").getAsDouble()), text(root(form), R.id.tvHargaTotal));
        LinearLayout forms = (LinearLayout) form.findViewById(R.id.linearLayoutPassengerData);
        // One form per passenger, in the order adult, child, infant.
        assertEquals(3, forms.getChildCount());
        View adult = forms.getChildAt(0), child = forms.getChildAt(1), infant = forms.getChildAt(2);
        // baggage choices for adults and children, as the flight data requires; the infant form has none
        Spinner bag = (Spinner) adult.findViewById(R.id.linearLayoutBaggageDepart).findViewById(R.id.spinnerBaggage);
        // The adult's baggage spinner offers four choices from the flight data.
        assertEquals(4, bag.getCount());
        assertEquals(View.VISIBLE, child.findViewById(R.id.linearLayoutBaggageDepart).getVisibility());
        assertEquals(View.VISIBLE, child.findViewById(R.id.LayoutBirthDate).getVisibility());
        // findViewById gives null, so the infant form has no baggage layout at all rather than a
        // hidden one.
        assertEquals(null, infant.findViewById(R.id.linearLayoutBaggageDepart));

        // Looked up from the root, these ids reach the contact fields; ticking the adult's
        // same-contact box copies the contact name into that passenger's name, as the next
        // assertion checks.
        type(root(form), R.id.editText_NAMA_DEPAN, "Budi Santoso");
        type(root(form), R.id.editText_INFO_KONTAK_NO_TELP, "081234567890");
        type(root(form), R.id.editText_INFO_Email, "budi@example.com");
        ((CheckBox) adult.findViewById(R.id.switchSameContact)).setChecked(true);
        assertEquals("Budi Santoso", text(adult, R.id.editText_NAMA_DEPAN));
        type(child, R.id.editText_NAMA_DEPAN, "Ani Santoso");
        type(infant, R.id.editText_NAMA_DEPAN, "Dodi Santoso");
        // Index 3 is the last of the four adult choices; the child takes index 1.
        bag.setSelection(3);
        Spinner childBag = (Spinner) child.findViewById(R.id.linearLayoutBaggageDepart).findViewById(R.id.spinnerBaggage);
        childBag.setSelection(1);
        form.findViewById(R.id.buttonOrder).performClick();

        // A successful order finishes the form and starts TiketTabActivity with cart set.
        idleUntil(form::isFinishing);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(TiketTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("cart", false));
        JsonObject cart = get("/order", "token", token, "output", "json").getAsJsonObject("myorder");
        JsonObject line = cart.getAsJsonArray("data").get(0).getAsJsonObject();
        // Sums the sizes of all passenger groups in the line's detail, so three passengers are
        // counted however the server groups them.
        assertEquals(3, line.getAsJsonObject("detail").getAsJsonObject("passengers").entrySet().stream()
                .mapToInt(e -> e.getValue().getAsJsonArray().size()).sum());
        assertTrue(line.getAsJsonObject("detail").toString().contains("Ani Santoso"));
        // the cart charges the party the deal's total and each passenger's own baggage
        double bags = Double.parseDouble(((gSonBaggageData) bag.getSelectedItem()).fee) + Double.parseDouble(((gSonBaggageData) childBag.getSelectedItem()).fee);
        // E.g. a deal total of 1,500,000 with fees of 100,000 and 50,000 must give exactly
        // 1,650,000; the delta 0 allows no difference.
        assertEquals(deal.get("total_price_value").getAsDouble() + bags, cart.get("total").getAsDouble(), 0);
        // the contact entries are kept for the next booking
        assertEquals("budi@example.com", BookingSupport.prefs().getString("conEmailAddress", ""));
    }

    @Test
    public void serverChecksShowTheirMessageAndAPriceRiseIsAnnouncedBeforeTheCart() throws Exception {
        String token = token();
        JsonObject flight = searchFlight("CGK", "SUB", inDays(25), 1, 0, 0, ".*");
        AddOrderActivity form = open(flight);
        // With every field empty the server refuses the order, names the missing conFirstName
        // field in the dialog, and no screen is started.
        form.findViewById(R.id.buttonOrder).performClick();
        String refused = dialogMessage();
        assertTrue(refused, refused.contains("conFirstName"));
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        // The server now reports the price raised by 50000 on the next order; the reset drops the
        // refusal dialog so dialogMessage waits for the new one.
        StubServerRule.set("flight_price_change", "50000");
        ShadowAlertDialog.reset();
        type(root(form), R.id.editText_NAMA_DEPAN, "Sari Wijaya");
        type(root(form), R.id.editText_INFO_KONTAK_NO_TELP, "0812");
        type(root(form), R.id.editText_INFO_Email, "sari@example.com");
        View adult = ((LinearLayout) form.findViewById(R.id.linearLayoutPassengerData)).getChildAt(0);
        type(adult, R.id.editText_NAMA_DEPAN, "Sari Wijaya");
        // the domestic flight's data makes the ID number mandatory
        assertEquals(View.VISIBLE, adult.findViewById(R.id.editText_NOMOR_KARTU_IDENTITAS).getVisibility());
        type(adult, R.id.editText_NOMOR_KARTU_IDENTITAS, "3171234567890001");
        form.findViewById(R.id.buttonOrder).performClick();
        double old = flight.get("price_value").getAsDouble();
        // The message shows the searched price and that price plus 50000, e.g. 800,000 and
        // 850,000.
        assertEquals(form.getString(R.string.ADD_ORDER_PRICE_CHANGE, AppUtils2.formatPrice(old), AppUtils2.formatPrice(old + 50000)), dialogMessage());
        AlertDialog rise = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the new price carries on to the cart; idling the main looper runs the work the
        // click queued.
        rise.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(TiketTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("cart", false));
        // The ID number typed above reached the server's order.
        assertTrue(get("/order", "token", token, "output", "json").toString().contains("3171234567890001"));
    }

    @Test
    public void abroadFlightAsksForPassportsAndAnUnknownFlightOffersARetry() throws Exception {
        token();
        // An abroad search: the adult form shows passport fields, the nationality spinner and the
        // issued table.
        AddOrderActivity form = open(searchFlight("CGK", "SIN", inDays(30), 1, 0, 0, ".*"));
        View adult = ((LinearLayout) form.findViewById(R.id.linearLayoutPassengerData)).getChildAt(0);
        assertEquals(View.VISIBLE, adult.findViewById(R.id.passport_layout).getVisibility());
        assertEquals(View.VISIBLE, adult.findViewById(R.id.spinnerKewarganegaraan).getVisibility());
        assertEquals(View.VISIBLE, adult.findViewById(R.id.issuedTable).getVisibility());
        assertEquals(11, ((Spinner) adult.findViewById(R.id.spinnerTahunPassport)).getCount());

        // A flight id the server does not know, so loading its baggage fails.
        JsonObject gone = new JsonObject();
        gone.addProperty("flight_id", "20000101CGKDPS9");
        gone.addProperty("departure_city", "CGK");
        gone.addProperty("arrival_city", "DPS");
        gone.addProperty("sss_key", "");
        AddOrderActivity missing = open(gone);
        // Failure shows the retry button and error text and keeps the form hidden.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.buttonErrorLoadBaggage).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.linearLayoutForm).getVisibility());
        assertTrue(text(root(missing), R.id.textViewErrorLoadBaggage).length() > 0);
    }
}
