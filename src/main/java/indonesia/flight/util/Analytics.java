package indonesia.flight.util;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import indonesia.flight.analytics.AnalyticsApplication;

import java.util.Map;

/**
 * The app's one analytics object: screen views, events, custom dimensions and purchases, all sent
 * through the application's tracker.
 */
public class Analytics {

    private final Tracker tracker;

    public Analytics(AnalyticsApplication analyticsApplication, Application application, Context context) {
        this.tracker = analyticsApplication.getTracker();
    }

    public void trackScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public void trackEvent(String event, String value) {
        trackEvent(event, event, value);
    }

    public void setDimension(int index, String value) {
        tracker.set("&cd" + index, value);
    }

    /** An event whose values are sent as its label, "key=value" pairs joined by commas. */
    public void trackEventMap(String event, Map<String, ?> values) {
        StringBuilder label = new StringBuilder();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (label.length() > 0)
                label.append(',');
            label.append(entry.getKey()).append('=').append(entry.getValue());
        }
        trackEvent(event, event, label.toString());
    }

    public void setUserEmail(String email) {
        tracker.set("&uid", email);
    }

    /** A completed payment: the payment type, the order, its total and tax in the given currency. */
    public void trackPurchase(String paymentType, Object order, Double total, Double tax, String currency) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction(paymentType)
                .setLabel(currency + " " + total + " tax " + tax).setValue(total == null ? 0 : total.longValue()).build());
    }
}
