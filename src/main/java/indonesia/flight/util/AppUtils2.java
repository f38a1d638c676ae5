/*
 * Static helpers shared across the app's screens: converting between the server's "yyyy-MM-dd" and
 * "yyyy-MM-dd HH:mm:ss" strings and display text, formatting prices and durations, toasts,
 * snackbars and dialogs, image loading, view height animations and small device checks. Two
 * handlers read API error responses and, on token failures, wipe the login entries in the
 * preference file named by R.string.pref_key, then restart TiketTabActivity at the top of a fresh
 * task. The rate and social dialogs share the "CountRate" counter in that same file and only act
 * once "AlreadyBooked" exists there, so calling both in one flow advances the counter twice. No
 * state is kept in the class; every method works from its arguments, preferences or the database
 * helper.
 */
package indonesia.flight.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;

import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonData;
import indonesia.flight.gson.gSonDiagnostic;
import indonesia.flight.model.api.CabinApiMain;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils2 {

    /**
     * Converts density-independent pixels to physical pixels, adding 0.5 before the int cast so
     * the result rounds to nearest instead of truncating; at density 1.5, 5 dp gives 7.5 + 0.5 = 8
     * px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (displayMetrics.density * dp + 0.5);
        return px;
    }

    /**
     * Parses a "yyyy-MM-dd" string into a Date at local midnight, or prints the stack trace and
     * returns null when the text is null or does not parse.
     */
    public static java.util.Date parseDate(String date) {
        Date res = null;
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            calendar.setTime(simpleDateFormat.parse(date));
            res = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Parses "dd MMM yyyy HH:mm", moves the result by days (backward when negative) and returns
     * epoch milliseconds, or null on failure. MMM reads month names in the device's default
     * locale, so text written in another language may not parse.
     */
    public static Long parseDateTimePlusDays(String date, int days) {
        Long res = null;
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
            calendar.setTime(simpleDateFormat.parse(date));
            calendar.add(Calendar.DATE, days);
            res = calendar.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Puts AppConstants.currencyCode and a space before the amount, grouped in thousands with at
     * most three fraction digits; 1234567.5 becomes "1,234,567.5" under an English locale, while
     * the grouping and decimal symbols follow the device locale. A null price makes DecimalFormat
     * throw.
     */
    public static String formatPrice(Double price) {

        String pattern = "###,###,###.###";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);

        return AppConstants.currencyCode + " " + decimalFormat.format(price);

    }

    /**
     * Same formatting with the minus written as literal text between the currency code and the
     * digits, so callers pass the positive magnitude.
     */
    public static String formatNegativePrice(Double price) {

        String pattern = "###,###,###.###";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);

        return AppConstants.currencyCode + " -" + decimalFormat.format(price);

    }


    /**
     * Produces exactly the same text as formatPrice for the same input.
     */
    public static String formatPriceAmount(Double price) {

        String pattern = "###,###,###.###";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);

        return AppConstants.currencyCode + " " + decimalFormat.format(price);

    }


    /**
     * Shows a snackbar with white text on the primary colour and an "OK" action whose listener
     * does nothing, so tapping it just dismisses the bar. longDuration true keeps it up until
     * dismissed (LENGTH_INDEFINITE); false uses LENGTH_LONG. Returns the shown snackbar, or null
     * when building or styling it throws, for example when view has no suitable parent.
     */
    public static Snackbar showSnackbar(final Context context, View view, String message, boolean longDuration) {

        Snackbar snackbar = null;
        int duration = Snackbar.LENGTH_LONG;
        if (longDuration)
            duration = Snackbar.LENGTH_INDEFINITE;
        try {
            snackbar = Snackbar
                    .make(view, message, duration)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setActionTextColor(Color.WHITE);

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(context,R.color.primary));
            // snackbar_text is the design library's own message view id inside the snackbar
            // layout; the cast and colour change rely on it being present.
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
            snackbar = null;
        }
        return snackbar;
    }

    /**
     * Short-lived variant: always uses LENGTH_LONG through showSnackbar.
     */
    public static Snackbar showSnackbarMessage(Context context, View view, String displayText) {
        return showSnackbar(context, view, displayText, false);
    }

    /**
     * Resolves the string resource first, so an unknown id throws before any snackbar is built.
     */
    public static Snackbar showSnackbarResource(Context context, View view, int resourceId) {
        return showSnackbarMessage(context, view, context.getString(resourceId));
    }

    /**
     * Resource-based variant that lets the caller choose the indefinite duration.
     */
    public static Snackbar showSnackbarResourceWithFlag(Context context, View view, int resourceId, boolean longDuration) {
        return showSnackbar(context, view, context.getString(resourceId), longDuration);
    }

    /**
     * Passes a listener that does nothing, so the Ok button only closes the dialog.
     */
    public static void showDialog(Activity activity, String message) {
        showDialogWithListener(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Creates the AlertDialog from the builder and then sets message and button on the dialog
     * itself; it closes with back but not by touching outside. Any failure, such as showing over a
     * finishing activity, is printed and swallowed.
     */
    public static void showDialogWithListener(Activity activity, String message, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setMessage(message);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", listener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showShortToast, a null message becomes empty text, which lets handleDiagnostic pass
     * an absent error message straight through.
     */
    public static void showLongToast(Context context, String message) {
        if (message == null)
            message = "";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Passes message to the toast unchanged, with no null replacement.
     */
    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param context
     * @param resourceId
     * @description Create long text toast using resource id.
     */
    public static void showToastResource(Context context, int resourceId) {
        showLongToast(context, context.getString(resourceId));
    }

    /**
     * Formats in the default time zone; the inverse of parseDate.
     */
    public static String formatDate(java.util.Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    /**
     * Adds plusDays calendar days before formatting; Calendar carries across month and year ends,
     * so the last day of a month plus 1 gives the first of the next. A null plusDays throws on
     * unboxing.
     */
    public static String formatDatePlusDays(java.util.Date date, Integer plusDays) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, plusDays);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Same day shift as formatDatePlusDays, rendered as short weekday, day, short month and year
     * in the device locale.
     */
    public static String formatDayNamePlusDays(java.util.Date date, Integer plusDays) {
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, plusDays);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * The inverse of parseDateTime; the 24-hour HH field keeps afternoon hours as 12 to 23.
     */
    public static String formatDateTime(java.util.Date dateTime) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(dateTime);
    }

    /**
     * Returns null instead of throwing when the text is null or not "yyyy-MM-dd HH:mm:ss"; text
     * trailing a valid prefix is ignored by DateFormat.parse.
     */
    public static java.util.Date parseDateTime(String dateTimeString) {
        java.util.Date date = null;
        try {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            date = simpleDateFormat.parse(dateTimeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Returns a new Calendar for the same local day with hour, minute, second and millisecond
     * cleared, so comparisons between results ignore the time of day.
     */
    public static Calendar startOfDay(java.util.Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Divides the millisecond gap by 86,400,000 with long division, so partial days are dropped:
     * dates 36 hours apart give 1, and a date2 before date1 gives a negative count truncated
     * toward zero.
     */
    public static int daysBetween(java.util.Date date1, java.util.Date date2) {
        long diff = date2.getTime() - date1.getTime();
        float daysBetween = (diff / (1000 * 60 * 60 * 24));
        return (int) daysBetween;
    }

    /**
     * Same approach in hours: the gap is divided by 3,600,000 and truncated, so 90 minutes gives
     * 1. A null date makes the subtraction throw, and the caught exception leaves the starting
     * value -1.
     */
    public static int hoursBetween(java.util.Date date1, java.util.Date date2) {
        int daysBetween = -1;

        try {
            long diff = date2.getTime() - date1.getTime();
            daysBetween = (int) (diff / (1000 * 60 * 60));

        } catch (Exception e) {

        }
        return daysBetween;
    }

    /**
     * Load image using picasso
     */
    public static void loadImage(Context context, String url, ImageView imageView) {

        // A url containing "default-default" is treated as having no real image, so the
        // ic_hotel_placeholder drawable is loaded in its place; url must not be null because
        // contains is called on it.
        if (!url.contains("default-default")) {

            Picasso.with(context)

                    .load(url)
                    .placeholder(R.drawable.banner_bg)
                    .into(imageView);

        } else {

            Picasso.with(context).load(R.drawable.ic_hotel_placeholder)
                    .placeholder(R.drawable.banner_bg)
                    .into(imageView);
        }
    }

    public static void loadImageSized(Context context, String url, ImageView imageView, int dpsize) {

        // Same "default-default" rule as loadImage; dpsize is converted through dpToPx and passed
        // twice in the chain, and ic_hotel_default is used in both branches.
        if (!url.contains("default-default")) {

            Picasso.with(context)

                    .load(url)
                    .resize(AppUtils2.dpToPx(context, dpsize), AppUtils2.dpToPx(context, dpsize))
                    .placeholder(R.drawable.ic_hotel_default)
                    .into(imageView);
        } else {

            Picasso.with(context).load(R.drawable.ic_hotel_default)
                    .placeholder(R.drawable.ic_hotel_default)
                    .into(imageView);
        }
    }


    /**
     * Uses the deprecated Date(int, int, int) constructor, which counts years from 1900 and months
     * from 0, so the full year is passed in and monthOfYear 0 means January; the result is local
     * midnight.
     */
    public static java.util.Date createDate(int year, int monthOfYear, int dayOfMonth) {
        return new java.util.Date(year - 1900, monthOfYear, dayOfMonth);
    }

    /**
     * dateTime is unboxed, so a null Long throws NullPointerException.
     */
    public static java.util.Date longToDate(Long dateTime) {
        return new java.util.Date(dateTime);
    }

    /**
     * EEEE gives the full weekday name in the device locale, unlike the short EEE used by
     * formatShortDayDate.
     */
    public static String formatFullDate(java.util.Date dateTime) {
        DateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy");
        return dateFormat.format(dateTime);
    }

    public static String formatShortDayDate(java.util.Date dateTime) {

        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
        return dateFormat.format(dateTime);
    }

    /**
     * Day, short month and year with no weekday, the same shape parseDateTimePlusDays reads minus
     * its time.
     */
    public static String formatDayMonthYear(java.util.Date dateTime) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        return dateFormat.format(dateTime);
    }

    /**
     * Converts "yyyy-MM-dd" to the long display form; when parsing fails the original string is
     * returned unchanged, so callers still get text to show. A null input throws
     * NullPointerException, which this catch does not cover.
     */
    public static String reformatDateFull(String dateString) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df1 = new SimpleDateFormat("EEEE, dd MMM yyyy");
        try {
            dateString = df1.format(df.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Same as reformatDateFull but reads a full "yyyy-MM-dd HH:mm:ss" timestamp and drops the
     * time.
     */
    public static String reformatDateTimeFull(String dateString) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df1 = new SimpleDateFormat("EEEE, dd MMM yyyy");
        try {
            dateString = df1.format(df.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Timestamp to "dd MMM yyyy"; unparseable input comes back as given.
     */
    public static String reformatDateTimeShort(String dateString) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
        try {
            dateString = df1.format(df.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Splits the display over two lines: weekday, day and month first, then a newline and the
     * year, both taken from the same parsed Date; on a parse failure the input is returned
     * unchanged.
     */
    public static String formatDateTimeWithYear(String dateString) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat dayMonthFormat = new SimpleDateFormat("EEEE, dd MMM");
        DateFormat yearFormat = new SimpleDateFormat("yyyy");
        try {
            Date date = df.parse(dateString);
            dateString = dayMonthFormat.format(date) + "\n" + yearFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Keeps only the 24-hour time of a full timestamp: a time part of 14:05:00 gives "14:05".
     * Unparseable input is returned as given.
     */
    public static String formatTimeOnly(String timeString) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df1 = new SimpleDateFormat("HH:mm");
        try {
            timeString = df1.format(df.parse(timeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeString;
    }

    /**
     * Parses both values as "HH:mm" on the same base day and returns true only when onTime is
     * strictly later than timeString: "08:30" against "09:00" gives true, equal times give false,
     * and any unparseable value gives false. The second parameter is the one tested for being
     * later.
     */
    public static boolean isTimeAfter(String timeString, String onTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date timeDate = sdf.parse(timeString);
            Date onTimeDate = sdf.parse(onTime);

            return onTimeDate.compareTo(timeDate) > 0;
        } catch (ParseException e) {

        }

        return false;
    }

    /**
     * Returns a Date carrying only a time of day on the formatter's base day, or null when the
     * text is not "HH:mm".
     */
    public static java.util.Date parseTime(String timeString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        try {
            return simpleDateFormat.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catches only ParseException, so unlike parseDateTime a null argument throws instead of
     * returning null.
     */
    public static java.util.Date parseDateTimeChecked(String dateTimeString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return simpleDateFormat.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits minutes into hours and remainder: 125 gives 2 and 5, so with language "en" each unit
     * word gets an added "s" because both values are above 1. With zero hours only the minutes
     * part is returned; whole hours still show a minutes part of 0. The result begins with a
     * space, and a null duration throws on unboxing.
     */
    public static String formatDuration(Integer duration, Context context, String language) {
        String hString = context.getString(R.string.Tiket_UTIL_JAM);
        String mString = context.getString(R.string.Tiket_UTIL_MENIT);
        Integer hour_x = (duration / 60);
        Integer minute_x = (duration % 60);

        // language is read only when a unit exceeds 1, so a null language fails only in that case.
        if (hour_x > 1) {
            if (language.equalsIgnoreCase("en")) {
                hString = context.getString(R.string.Tiket_UTIL_JAM) + "s";
            }

        }
        if (minute_x > 1) {
            if (language.equalsIgnoreCase("en")) {
                mString = context.getString(R.string.Tiket_UTIL_MENIT) + "s";
            }
        }

        if (hour_x > 0)
            return (" " + hour_x + " " + hString + " " + minute_x + " " + mString);
        else
            return (" " + minute_x + " " + mString);

    }

    /**
     * Maps 0, 1 and 2 to "Mr", "Mrs" and "Ms"; any other code gives an empty string.
     */
    public static String getTitleForCode(int code) {
        String title = "";
        switch (code) {
            case 0:
                title = "Mr";
                break;
            case 1:
                title = "Mrs";
                break;
            case 2:
                title = "Ms";
                break;
        }
        return title;
    }


    /**
     * Two-way mapping where 1 means "Ms", unlike getTitleForCode where 1 means "Mrs"; values other
     * than 0 and 1 give an empty string.
     */
    public static String getTitleForGender(int code) {
        String title = "";
        switch (code) {
            case 0:
                title = "Mr";
                break;
            case 1:
                title = "Ms";
                break;
        }
        return title;
    }

    /**
     * Reports whether LocationManager.NETWORK_PROVIDER is enabled; the GPS_PROVIDER setting is not
     * consulted.
     */
    public static boolean isGpsEnabled(Context mContext) {
        LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    //check connectivity
    public static boolean isNetworkAvailable(Context context) {
        // Starts true, so if the lookup throws the network is reported available; otherwise the
        // result is true exactly when getActiveNetworkInfo returns non-null, without checking its
        // connected state.
        boolean status = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            status = netInfo != null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Reacts to a server diagnostic in two passes: any status other than "200" is sent to
     * analytics, then a "403" whose error_msgs matches one of the two token messages (case
     * ignored) signs the user out and restarts the app. With useSession the token is cleared only
     * in the application session; otherwise the token keys, login flag and saved login email are
     * wiped from the preference file. A null diagnostic returns early, and the outer catch
     * swallows anything else.
     */
    public static void handleDiagnostic(gSonDiagnostic diagnostic, Context context, Analytics analytics, Boolean useSession) {

        try {
            // The editor is made before the null check, but nothing is written unless a sign-out
            // branch commits it.
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (diagnostic == null) return;
            // Track error
            try {
                // A null status throws here; the exception is printed and the second pass below
                // then fails the same way.
                if (!diagnostic.status.equals("200")) {
                    if (analytics != null) {
                        analytics.trackEvent("Error", "Error Code", diagnostic.status);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Status "200" needs no action, so this branch is empty.
                if (diagnostic.status.equals("200")) {
                } else {
                    if (((diagnostic.status.equals("403")) && (diagnostic.error_msgs.equalsIgnoreCase("you need secretkey or token"))) ||
                            ((diagnostic.status.equals("403")) && (diagnostic.error_msgs.equalsIgnoreCase("wrong token")))) {
                        //clear token
                        if (useSession) {
                            AnalyticsApplication.getInstance().getSession().setToken("");
                        } else {
                            editor.putString("OldToken", "");
                            editor.putString("Token", "");
                            editor.putString("TokenIF", "");
                            editor.putBoolean("status_login", false);
                            editor.remove("emailLoginAddress");
                            editor.commit();
                        }

                        // An empty server message falls back to the err_tokenExpired resource
                        // text.
                        if (diagnostic.error_msgs.equals("")) {
                            showToastResource(context, R.string.err_tokenExpired);
                        } else {
                            showLongToast(context, diagnostic.error_msgs);
                        }
                        //restart the app
                        Intent i = new Intent(context.getApplicationContext(), TiketTabActivity.class);
                        // CLEAR_TOP with NEW_TASK clears the activities above TiketTabActivity and
                        // allows starting from a non-activity context, so the user lands there
                        // with the earlier screens gone.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        DebugLog.logInfo("zz", "TOKEN SALAH!!!");
                    } else {
                        DebugLog.logInfo("zz", "TOKEN BENAR!!!");
                    }
                }

            } catch (Exception e) {
                // Any exception in the second pass, such as a null status or a null error_msgs on
                // a 403, is handled as a token failure: the same sign-out and restart run, and a
                // null message reaches showLongToast, which shows empty text.
                e.printStackTrace();

                if (useSession) {
                    AnalyticsApplication.getInstance().getSession().setToken("");
                } else {
                    editor.putString("OldToken", "");
                    editor.putString("Token", "");
                    editor.putString("TokenIF", "");
                    editor.putBoolean("status_login", false);
                    editor.remove("emailLoginAddress");
                    editor.commit();
                }

                showLongToast(context, diagnostic.error_msgs);//restart the app
                Intent i = new Intent(context.getApplicationContext(), TiketTabActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cabin API counterpart of handleDiagnostic, keyed on error_code rather than an HTTP-style
     * status: a status that is missing or not "success" (case ignored) leads into the error path,
     * and the code decides how much login state is wiped before TiketTabActivity is restarted.
     * Unlike handleDiagnostic it always writes to the preference file and never to the session.
     */
    public static void handleCabinResponse(CabinApiMain cabinApiMain, Context context, Analytics analytics) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (cabinApiMain == null) return;
            // Track error
            try {
                // The null check here means analytics records only explicit non-success statuses,
                // sending both message and error_code.
                if (cabinApiMain.status != null) {
                    if (!cabinApiMain.status.equalsIgnoreCase("success")) {
                        if (analytics != null) {
                            analytics.trackEvent("Error", "ErrorMessageIF", cabinApiMain.message);
                            analytics.trackEvent("Error", "ErrorCodeIF", cabinApiMain.error_code);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A null status falls into the error path, the same as any non-success value.
                if (cabinApiMain.status != null && cabinApiMain.status.equalsIgnoreCase("success")) {

                } else {
                    DebugLog.logDebug("zz", "ERROR CODE : " + cabinApiMain.error_code);
                    // Switching on a null error_code throws NullPointerException, which lands in
                    // the catch below and performs a full sign-out.
                    switch (cabinApiMain.error_code) {
                        // GEN003, GEN005 and GEN006 run the same full sign-out: token keys
                        // cleared, login flag false, saved email removed, then toast, restart and
                        // log.
                        case "GEN003": {
                            //clear token
                            editor.putString("OldToken", "");
                            editor.putString("Token", "");
                            editor.putString("TokenIF", "");
                            editor.putBoolean("status_login", false);
                            editor.remove("emailLoginAddress");
                            editor.commit();

                            // A null message throws here after the commit and reaches the catch,
                            // which repeats the sign-out and restarts without a toast.
                            if (cabinApiMain.message.equals("")) {
                                showToastResource(context, R.string.err_tokenExpired);
                            } else {
                                showLongToast(context, cabinApiMain.message);
                            }
                            //restart the app
                            Intent i = new Intent(context.getApplicationContext(), TiketTabActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            DebugLog.logInfo("zz", "TOKEN SALAH!!!");
                        }
                        break;
                        case "GEN004": {
                            // only the cabin token is cleared, the login stays

                            editor.putString("TokenIF", "");
                            editor.commit();
                            // Same toast fallback as the full sign-out cases; the restart below
                            // happens even though Token and status_login are kept.
                            if (cabinApiMain.message.equals("")) {
                                showToastResource(context, R.string.err_tokenExpired);
                            } else {
                                showLongToast(context, cabinApiMain.message);
                            }
                            //restart the app
                            Intent i = new Intent(context.getApplicationContext(), TiketTabActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        break;
                        case "GEN005": {
                            //clear token
                            editor.putString("OldToken", "");
                            editor.putString("Token", "");
                            editor.putString("TokenIF", "");
                            editor.putBoolean("status_login", false);
                            editor.remove("emailLoginAddress");
                            editor.commit();

                            if (cabinApiMain.message.equals("")) {
                                showToastResource(context, R.string.err_tokenExpired);
                            } else {
                                showLongToast(context, cabinApiMain.message);
                            }
                            //restart the app
                            Intent i = new Intent(context.getApplicationContext(), TiketTabActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            DebugLog.logInfo("zz", "TOKEN SALAH!!!");
                        }
                        break;
                        case "GEN006": {
                            //clear token
                            editor.putString("OldToken", "");
                            editor.putString("Token", "");
                            editor.putString("TokenIF", "");
                            editor.putBoolean("status_login", false);
                            editor.remove("emailLoginAddress");
                            editor.commit();

                            if (cabinApiMain.message.equals("")) {
                                showToastResource(context, R.string.err_tokenExpired);
                            } else {
                                showLongToast(context, cabinApiMain.message);
                            }
                            //restart the app
                            Intent i = new Intent(context.getApplicationContext(), TiketTabActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            DebugLog.logInfo("zz", "TOKEN SALAH!!!");
                        }
                        break;
                        // Any other error code only writes a debug log; preferences are untouched
                        // and the app is not restarted.
                        default: {
                            DebugLog.logInfo("zz", "TOKEN BENAR!!!");
                        }
                        break;
                    }

                }

            } catch (Exception e) {
                // Fallback sign-out for any exception above; here the toast is skipped when
                // message is null instead of relying on showLongToast's null handling.
                e.printStackTrace();

                editor.putString("OldToken", "");
                editor.putString("Token", "");
                editor.putString("TokenIF", "");
                editor.putBoolean("status_login", false);
                editor.remove("emailLoginAddress");
                editor.commit();

                if (cabinApiMain.message != null)
                    showLongToast(context, cabinApiMain.message);//restart the app
                Intent i = new Intent(context.getApplicationContext(), TiketTabActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getBytes uses the platform default charset; Base64.DEFAULT inserts line breaks in long
     * output and ends it with a newline.
     */
    public static String encodeBase64(String str) {
        String base64 = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        return base64;
    }

    /**
     * Direct Rating
     **/

    public static boolean isRatingEnabled(Context context) {

        boolean res = false;

        return res;
    }


    /**
     * Once "AlreadyBooked" exists, uses "CountRate" in the pref_key file as a counter cycling 0,
     * 1, 2, 0 and considers the dialog whenever the stored value is even, so it is offered on two
     * of every three calls. The user's choice is kept as "directRateDone" in the default shared
     * preferences, a different file. Returns false only when that flag is already set; every other
     * path, including no booking yet, returns true.
     */
    public static boolean showRateDialogIfNeeded(final Context context) {

        final AlertDialog dialog;

        boolean shown = false;
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.pref_key), Context.MODE_PRIVATE);
        prefs.edit();
        if (prefs.contains("AlreadyBooked")) {

            // The counter is read before it is advanced below, so the first call after a booking,
            // with the default 0, is eligible.
            if (prefs.getInt("CountRate", 0) % 2 == 0) {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isDone = sharedPref.getBoolean("directRateDone", false);
                if (!isDone) {
                    // The dialog is created up front so the button listeners can capture the final
                    // reference and dismiss it.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialog = dialogBuilder.create();

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View dialogView = inflater.inflate(R.layout.dialog_rate, null);
                    Button btnRateNow = (Button) dialogView.findViewById(R.id.btnRateNow);
                    Button btnRemind = (Button) dialogView.findViewById(R.id.btnRemind);
                    Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);


                    dialog.setView(dialogView);
                    dialog.setTitle("Rate Sky Trip");
                    dialog.setCanceledOnTouchOutside(false);

                    btnRateNow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            try {
                                // Opens the store listing for this package; if no app handles the
                                // market scheme, startActivity throws, the catch prints it, and
                                // directRateDone stays false with the dialog still open.
                                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // NEW_TASK lets the activity start even when context is not an
                                // Activity.
                                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(goToMarket);

                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putBoolean("directRateDone", true);
                                editor.commit();
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Declining is stored exactly like rating, so the dialog is not offered again.
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("directRateDone", true);
                            editor.commit();
                            dialog.dismiss();

                        }
                    });

                    // Remind later writes false, leaving the dialog eligible on the next even
                    // counter value.
                    btnRemind.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("directRateDone", false);
                            editor.commit();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    // already rated or declined: the counter is left unchanged
                    return shown;
                }

            }
            // Wraps the counter: 0 becomes 1, 1 becomes 2, and 2 would become 3 so it is reset to
            // 0. Runs on both the even and odd paths, but not after the early return above.
            int counter = prefs.getInt("CountRate", 0) + 1;
            if (counter > 2) counter = 0;
            prefs.edit().putInt("CountRate", counter).commit();
            shown = true;
        } else {
            shown = true;
        }
        return shown;
    }


    /**
     * Same booking and counter gate as showRateDialogIfNeeded over the same "CountRate" key,
     * offering links to the app's social pages. Its own state in the default preferences is
     * "directSocial", set when the user declines, and "directSocialCount", which turns the first
     * eligible call into a silent skip.
     */
    public static void showSocialDialogIfNeeded(final FragmentActivity activity) {

        final AlertDialog dialog;
        SharedPreferences prefs =
                activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE);
        prefs.edit();
        if (prefs.contains("AlreadyBooked")) {
            if (prefs.getInt("CountRate", 0) % 2 == 0) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                final SharedPreferences.Editor editor = sharedPref.edit();
                boolean isDone = sharedPref.getBoolean("directSocial", false);
                int socialCounter = sharedPref.getInt("directSocialCount", 0);


                // Both early returns skip the CountRate update at the end, so the counter stays
                // even and the next call is eligible again.
                if (isDone) return;
                // The first eligible call only raises directSocialCount from 0 to 1 and returns;
                // the dialog appears from the second eligible call on.
                if (socialCounter < 1) {
                    //not show yet
                    socialCounter = socialCounter + 1;
                    editor.putInt("directSocialCount", socialCounter);
                    editor.commit();
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialog = dialogBuilder.create();

                // The positive button is the remind option and keeps directSocial false so the
                // dialog can return; the negative button sets it true, which ends it for good
                // through the early return above.
                dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE,
                        activity.getText(R.string.dialog_rate_remind),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface interfaceAlert, int which) {
                                editor.putBoolean("directSocial", false);
                                editor.commit();
                                dialog.dismiss();
                            }
                        });
                dialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE,
                        activity.getText(R.string.dialog_rate_no), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface interfaceAlert, int which) {

                                editor.putBoolean("directSocial", true);
                                editor.commit();
                                dialog.dismiss();

                            }
                        });
                LayoutInflater inflater = LayoutInflater.from(activity);
                View dialogView = inflater.inflate(R.layout.dialog_social, null);
                ImageView fb = (ImageView) dialogView.findViewById(R.id.imageViewFB);
                ImageView twitter = (ImageView) dialogView.findViewById(R.id.imageViewTwitter);
                ImageView line = (ImageView) dialogView.findViewById(R.id.imageViewLine);
                ImageView instagram = (ImageView) dialogView.findViewById(R.id.imageViewInstagram);

                instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent instagramIntent;
                        try {
                            // getPackageInfo throws NameNotFoundException when the checked package
                            // is not installed, so the browser address is used instead.
                            activity.getPackageManager().getPackageInfo("com.instagram.android", 0);
                            instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/skytripapp"));
                        } catch (Exception e) {
                            instagramIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.instagram.com/skytripapp/"));

                        }
                        activity.startActivity(instagramIntent);
                    }
                });
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No app check is made here; whichever app handles the link receives it.
                        Intent lineIntent = new Intent(Intent.ACTION_VIEW);
                        lineIntent.setData(Uri.parse("http://line.me/ti/p/@skytripapp"));
                        activity.startActivity(lineIntent);
                    }
                });
                dialog.setView(dialogView);
                dialog.setTitle("Sky Trip");
                dialog.setCanceledOnTouchOutside(false);

                //jika icon Facebook diklik
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent fbIntent;
                        try {
                            // Same installed-app check as the image above: the app link when the
                            // package exists, the web page otherwise.
                            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                        } catch (Exception e) {
                            fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SkyTripApp"));
                        }
                        activity.startActivity(fbIntent);
                    }
                });
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent twitterIntent;
                        try {
                            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=SkyTripApp"));
                        } catch (Exception e) {
                            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SkyTripApp"));
                        }
                        // Started from the Application context, which needs the
                        // FLAG_ACTIVITY_NEW_TASK set here.
                        twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.getApplication().startActivity(twitterIntent);
                    }
                });

                dialog.show();
            }

            // Reached both after showing the dialog and when the stored counter is odd; uses the
            // same 0, 1, 2 wrap as the rate dialog, so calling both helpers in one flow moves the
            // shared counter two steps.
            int counter = prefs.getInt("CountRate", 0) + 1;
            if (counter > 2) counter = 0;
            prefs.edit().putInt("CountRate", counter).commit();
        }
    }


    public static void processData(Context context, gSonData gSonObj) {

    }

    /**
     * Returns true only when Play Services reports SUCCESS. For a user-resolvable problem an error
     * dialog is shown with request code 9000, which comes back through the activity's result
     * callback; an unresolvable one is only logged.
     */
    public static boolean checkPlayServices(Activity activity) {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        boolean playServiceFound = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
                playServiceFound = false;
            } else {
                DebugLog.logInfo("zz", "This device is not supported.");
                playServiceFound = false;
            }
        }
        return playServiceFound;
    }

    /**
     * Random integer
     */
    public static int randomInt(int max) {
        // nextInt(max) returns 0 through max - 1; max must be positive or it throws
        // IllegalArgumentException.
        Random random = new Random();
        return random.nextInt(max);
    }

    /**
     * Each call builds its own TicketDatabaseHelper and hands the arguments to insertOrder
     * unchanged.
     */
    public static void saveRecord(Context context, String strCode, int intType, String strJson) {
        TicketDatabaseHelper db = new TicketDatabaseHelper(context);
        db.insertOrder(strCode, intType, strJson);
    }


    /**
     * All eight values go straight to insertOrderDetail in the same order, through a fresh helper.
     */
    public static void saveFullRecord(Context context, String bookingCode, String bookingIf, String total, String strJson, String passengers, String schedule, String price, String tskey) {
        TicketDatabaseHelper db = new TicketDatabaseHelper(context);
        db.insertOrderDetail(bookingCode, bookingIf, total, strJson, passengers, schedule, price, tskey);
    }

    /**
     * Deletes through deleteOrder keyed by the given code.
     */
    public static void removeRecord(Context context, String qrCode) {
        TicketDatabaseHelper db = new TicketDatabaseHelper(context);
        db.deleteOrder(qrCode);
    }

    /**
     * Writes strMessage against the order identified by tskey and logs the long that
     * updateOrderOutput returns.
     */
    public static void logInsertStatus(Context context, String tskey, String strMessage) {
        TicketDatabaseHelper db = new TicketDatabaseHelper(context);
        long res = db.updateOrderOutput(tskey, strMessage);
        DebugLog.logInfo("zz", "Inser DB Status : " + res);
    }


    /**
     * Saves a JPEG of the whole window, not only fragmentContainer, into a folder on external
     * storage, asks the media scanner to index it, then shows a confirmation snackbar on
     * fragmentContainer. The file name is now.toString() plus ".jpg", so it holds spaces and
     * colons, and two captures in the same second share a name. Any Throwable, including storage
     * permission errors or running out of memory while copying the bitmap, is printed and
     * swallowed, and then no snackbar appears.
     */
    public static void captureScreenshot(Activity activity, LinearLayout fragmentContainer) {

        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {

            File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Sky Trip");
            // The mkdirs result is ignored; if the folder cannot be made, opening the stream below
            // throws and ends in the catch.
            folder.mkdirs();

            // create bitmap screen capture
            String fileName = Environment.getExternalStorageDirectory().toString() + "/Sky Trip" + "/" + now + ".jpg";
            View v1 = activity.getWindow().getDecorView().getRootView();
            // The drawing cache must be on for getDrawingCache to return the rendered bitmap;
            // createBitmap copies it before the cache is turned off, since disabling it releases
            // the cached bitmap.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(fileName);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 is the maximum JPEG setting, favouring fidelity over file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            try {
                // Scanning makes the new file visible to gallery apps; the completion callback is
                // empty, and a failure here does not stop the snackbar.
                MediaScannerConnection.scanFile(activity, new String[]{fileName}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            showSnackbarResource(activity, fragmentContainer, R.string.fragment_scan_qrcode_screenshot_save);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isValidEmail(final String emailAddress) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(emailAddress);
        return matcher.matches();

    }

    /**
     * Returns the manifest versionCode of this app, or -1 when the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        String packageName = context.getPackageName();
        int appVersionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    /**
     * Animates the layout height from the current on-screen height down to 0 with a decelerating
     * curve over duration milliseconds; the view is left VISIBLE with height 0.
     */
    public static void collapseView(final View view, int duration) {

        // The starting height is read before the layout height is changed below.
        final int initialHeight = view.getHeight();
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = 0;
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Setting height on the existing params and calling requestLayout makes the parent
                // lay the view out again at the new size on each frame.
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);

        valueAnimator.start();
    }

    /**
     * Animates from 0 to the view's natural height; if it has not been measured yet, it is
     * measured at its current width with unbounded height, which yields its wrap-content height.
     * The final layout height is that fixed pixel value, so later content changes do not resize
     * the view.
     */
    public static void expandView(final View view, int duration) {
        int height = view.getMeasuredHeight();
        if (height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, height);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Same per-frame resize as collapseView: new height on the existing params, then
                // requestLayout.
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);

        valueAnimator.start();
    }


}
