/*
 * Base screen that shows the UI in a saved language and ties several services to the screen's
 * lifecycle. onCreate applies the language from the "language" preference before super.onCreate,
 * then builds the analytics helper and a Google API client with app indexing and app invites.
 * onStart connects that client; onStop ends any indexing action startAppIndexing began, then
 * disconnects it. onResume applies the language again and activates Facebook app events, and
 * onPause deactivates them; failures there are only printed. Subclasses call setupToolbar after
 * their layout, with a view of id toolbar, is set.
 */
package indonesia.flight;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.common.api.GoogleApiClient;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.Analytics;

import java.util.Locale;

public class BaseActivity2 extends AppCompatActivity {

    private Toolbar toolbar;
    public Analytics analyticsHelper;
    private String language="id";

    public GoogleApiClient apiClient;
    Action indexAction;
    static final Uri appUri = Uri
            .parse("android-app://indonesia.flight/travelbooking/flight");
    static final Uri webUri = Uri.parse("https://www.travelbooking.example");

    public void setToolbarTitle(String title){
        // A null subtitle leaves the subtitle as it is, so only the title is applied.
        setupToolbar(title, null);
    }

    public void setupToolbar(String mainTitle, String subTitle){
        // The toolbar is looked up in the current content view, so setContentView must run first.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow finishes this screen instead of navigating up to a parent screen.
                finish();
            }
        });

        applyTitles(mainTitle, subTitle);
    }

    private void applyTitles(String mainTitle, String subTitle) {
        // mainTitle must not be null; an empty string keeps the title already shown.
        if (!mainTitle.isEmpty())
            getSupportActionBar().setTitle(mainTitle);

        if (subTitle != null)
            getSupportActionBar().setSubtitle(subTitle);

    }

    /**
     * Records this screen with app indexing under its title, app link and web address.
     */
    public void startAppIndexing(String title, Uri appUri, Uri webUri) {
        // The web address and app link come from the arguments, not from the static appUri and
        // webUri fields.
        indexAction = Action.newAction(Action.TYPE_VIEW, title, webUri, appUri);
        AppIndex.AppIndexApi.start(apiClient, indexAction);
    }

    public String getCurrency() {
        return AppConstants.currencyCode;
    }

    public void resetTitle(){
        // The empty title is skipped by applyTitles, so this re-runs the toolbar setup and the
        // current title stays.
        setToolbarTitle("");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The client is built in onCreate; it is connected while the screen is visible and
        // disconnected in onStop.
        if(apiClient != null){
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // The action is ended before the client it was started on is disconnected.
        if (indexAction != null)
            AppIndex.AppIndexApi.end(apiClient, indexAction);
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume, so a language chosen on another screen shows when the user
        // comes back.
        applyLanguage();
        try{
            if(!FacebookSdk.isInitialized()) {
                // The SDK is initialised at most once per process, before activation is logged.
                FacebookSdk.sdkInitialize(this);
            }
            AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try{
            AppEventsLogger.deactivateApp(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so strings and layouts loaded afterwards use the saved
        // language.
        applyLanguage();
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The application must be an AnalyticsApplication, or this cast throws.
        analyticsHelper = new Analytics(application, getApplication(), getApplicationContext());

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).addApi(AppInvite.API).build();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved locale is applied again on top of the new configuration.
        applyLanguage();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    // Applies the saved language preference to the app's resources
    void applyLanguage()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lang= preferences.getString("language", "id");
        if(lang==null)
            lang ="id";
        // The value is lowercased, so a stored "EN" becomes the locale "en".
        lang = lang.toLowerCase();
        this.language=lang;
        Locale locale = new Locale(lang);
        // This also changes the process-wide default locale used for formatting.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    public String getLanguage()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lang= preferences.getString("language", "id");
        if(lang==null)
            lang ="id";

        // Reads the preference exactly as applyLanguage does but leaves the locale unchanged.
        this.language=lang.toLowerCase();
        return this.language;
    }
}
