package indonesia.flight.util;

/**
 * App-wide constants: the API key sent as "secretkey", the push topics, the tracking codes and the
 * currency that prices are shown in.
 */
public class AppConstants {

    public static final String apiKey = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";

    public static final String secretToken = "b6c7d8e9f0a1b2c3";

    public static final String newsletterUrl = "https://api.travelapp.example/v2/newsletter/subscribe";

    public static final String articleTag = "article";

    public static final String generalTag = "general";

    public static final boolean enableLogging = false;

    public static final String[] currencyCodes = {"IDR", "USD", "SGD", "MYR", "AUD"};

    /** The currency that prices are shown in; SettingPreferences and the saved "currency" pref set it. */
    public static String currencyCode = currencyCodes[0];

    public static class PushType {
        public static final String pushType = "push_type";
    }

    public static class NumberCodes {
        public static final int code5 = 5;
        public static final int code10 = 10;
        public static final int code11 = 11;
    }

    public static class Dimension {
        public static final int departAirport = 1;
        public static final int arriveAirport = 2;
        public static final int daysToDepart = 3;
        public static final int daysToReturn = 4;
    }

    public static class Tracking {
        public static final String SELECT_FLIGHT = "Select Flight";
    }

    public static class PasswordResetType {
        public static final String forgotPasswordType = "forgot_password";
    }
}
