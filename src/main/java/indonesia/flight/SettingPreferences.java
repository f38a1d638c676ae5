/*
 * Settings and about screen. onCreate reads the stored language and currency and binds each
 * control to its stored value before attaching listeners. Those listeners write every change
 * straight back with commit(). A language change restarts TiketTabActivity, the article checkbox
 * also changes a Firebase topic subscription, and the currency spinner also updates the static
 * AppConstants.currencyCode. The remaining views open contact channels, social pages or the store
 * through intents, and two hidden taps expose the token kept in a separate named preference file.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.util.Analytics;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class SettingPreferences extends BaseActivity {

	/**
	 * Read once in onCreate with default "id"; it only decides which language radio starts
	 * checked.
	 */
	private String language = "";
	private SharedPreferences defaultPrefs;
	/**
	 * Defaults to "IDR" and is matched case-insensitively against AppConstants.currencyCodes to
	 * pick the spinner's starting position.
	 */
	private String currency = "";
	private SharedPreferences appPrefs;
	private LinearLayout ticketLayout;
	private ImageView logoImage;
	private LinearLayout csLayout;
	private ImageView facebookImage;
	private ImageView twitterImage;
	private RadioButton indonesianRadio;
	private RadioButton englishRadio;
	private TextView emailText;
	private TextView versionText;
	private CheckBox pushCheckBox;
	private CheckBox checkBoxPushArticle;
	private CheckBox skipHotelCheckBox;
	private Spinner currencySpinner;
	private TextView aboutUsText;
	private TextView languageText;
	private TextView currencyText;

	/**
	 * Counts taps on the about text since this instance was created, so it restarts at zero
	 * whenever the activity is recreated. Only the exact tenth tap acts; later taps pass 10 and do
	 * nothing more.
	 */
	private int tentangKamiClicks = 0;
	private int bahasaClicks = 0;
	private int currencyClicks = 0;
	public Analytics analytics;

	private LinearLayout whatsappLayout;
	private ImageView instagramImage;
	private ImageView lineImage;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			switch (item.getItemId()) {
			// Home finishes the screen only on HONEYCOMB or later, but true is returned either
			// way, so on older versions the press is consumed with no effect.
			case android.R.id.home:
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					finish();
				}
				return true;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Other items, and any exception caught above, fall through to the base handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_us);
		resetTitle();


		// appPrefs (application context) and defaultPrefs (activity) both resolve to the default
		// shared preferences, so reads and writes below go to the same store.
		appPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// The cast requires the Application object to be an AnalyticsApplication; anything else
		// throws ClassCastException during onCreate.
		analytics = new Analytics(((AnalyticsApplication) getApplication()),
				getApplication(), getApplicationContext());
		analytics.trackScreen("/SettingPreferences");

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		language = defaultPrefs.getString("language", "id");
		currency = defaultPrefs.getString("currency", "IDR");
		emailText = (TextView) findViewById(R.id.email);
		versionText = (TextView) findViewById(R.id.tvversion);
		ticketLayout = (LinearLayout) findViewById(R.id.linearLayoutTiket);

		logoImage = (ImageView) findViewById(R.id.imageviewIndonesiaFlight);
		csLayout = (LinearLayout) findViewById(R.id.textViewCS);
		facebookImage = (ImageView) findViewById(R.id.imageViewFB);
		twitterImage = (ImageView) findViewById(R.id.imageViewTwitter);
		indonesianRadio = (RadioButton) findViewById(R.id.radioButtonIndonesia);
		englishRadio = (RadioButton) findViewById(R.id.radioButtonEnglish);
		skipHotelCheckBox = (CheckBox) findViewById(R.id.skip);
		pushCheckBox = (CheckBox) findViewById(R.id.checkboxpushnotif);
		checkBoxPushArticle = (CheckBox) findViewById(R.id.checkboxpushnotifarticle);
		currencySpinner = (Spinner) findViewById(R.id.spinnerCurrency);
		aboutUsText = (TextView) findViewById(R.id.tvTentangKami);
		languageText = (TextView) findViewById(R.id.textViewBahasa);
		currencyText = (TextView) findViewById(R.id.textViewCurrency);
		instagramImage = (ImageView) findViewById(R.id.imageViewInstagram);
		lineImage = (ImageView) findViewById(R.id.imageViewLine);

		whatsappLayout = (LinearLayout) findViewById(R.id.textViewWA);

		languageText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bahasaClicks++;
			}

		});

		currencyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currencyClicks++;
			}

		});

		aboutUsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tentangKamiClicks++;
				// The tenth tap writes the stored token to app-private storage
				if (tentangKamiClicks == 10) {
					File root = getFilesDir();
					// Files go to an "if" subfolder of internal storage, created only when
					// missing.
					File dir = new File(root.getAbsolutePath() + "/if");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File f = new File(dir, "token.txt");

					// The token lives in the preference file named by R.string.pref_key, separate
					// from the default preferences used elsewhere on this screen.
					SharedPreferences prefs = getSharedPreferences(
							getString(R.string.pref_key), Context.MODE_PRIVATE);

					try {
						FileOutputStream f1 = new FileOutputStream(f);
						OutputStreamWriter out = new OutputStreamWriter(f1);
						// Writes an empty file when no token is stored; an existing token.txt is
						// truncated and overwritten, because the stream is opened without append.
						out.write(prefs.getString("Token", ""));
						out.close();
						f1.close();

						Log.d("zz", "write file success");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		// The stored flag is the inverse of the checkbox: with the default true the box starts
		// unchecked, and checking it stores false.
		boolean showLoginPage = appPrefs.getBoolean("directHotelNotShowing",
				true);
		// Initial states are set before each listener is attached, so opening the screen writes
		// nothing, changes no subscription and does not trigger a restart.
		skipHotelCheckBox.setChecked(!showLoginPage);
		skipHotelCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						SharedPreferences.Editor edit = appPrefs.edit();
						edit.putBoolean("directHotelNotShowing", !isChecked);
						edit.commit();
					}
				});

		// Defaults are general push on and article push off.
		boolean pushValue = appPrefs.getBoolean("ActivePushNotification", true);
		pushCheckBox.setChecked(pushValue);

		boolean articleValue = appPrefs.getBoolean("ActivePushNotificationArticle",
				false);
		checkBoxPushArticle.setChecked(articleValue);

		checkBoxPushArticle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							// The topic subscription changes first; the preference is saved
							// afterwards in either case.
							FirebaseMessaging.getInstance().subscribeToTopic(AppConstants.articleTag);
							analytics.trackEvent("Click", "Subcribe",
									"ArticlePushSubcribe");
						} else {
							FirebaseMessaging.getInstance().unsubscribeFromTopic(AppConstants.articleTag);
							analytics.trackEvent("Click", "Subcribe",
									"ArticlePushUnsubcribe");
						}

						SharedPreferences.Editor edit = appPrefs.edit();
						edit.putBoolean("ActivePushNotificationArticle", isChecked);
						edit.commit();

					}
				});

		pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// General push only records analytics and the preference; no topic call is
					// made here.
					analytics.trackEvent("Click", "Subcribe", "PushSubcribe");
				} else {
					analytics.trackEvent("Click", "Subcribe", "PushUnsubcribe");
				}

				SharedPreferences.Editor edit = appPrefs.edit();
				edit.putBoolean("ActivePushNotification", isChecked);
				edit.commit();

			}
		});
		// Any stored code other than "id" checks the English button.
		if (language.equals("id"))
			indonesianRadio.setChecked(true);
		else
			englishRadio.setChecked(true);

		indonesianRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the button becoming checked acts; the button losing its check gets
						// false and skips. The restart starts from the application context, which
						// requires NEW_TASK, and CLEAR_TOP removes activities above an existing
						// TiketTabActivity.
						if (isChecked) {
							SharedPreferences.Editor editor = appPrefs.edit();
							editor.putString("language", "id");
							editor.commit();

							Intent intent = new Intent(
									SettingPreferences.this
											.getApplicationContext(),
									TiketTabActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SettingPreferences.this
									.getApplicationContext()
									.startActivity(intent);

						}

					}
				});
		englishRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SharedPreferences.Editor editor = appPrefs.edit();
							editor.putString("language", "en");
							editor.commit();

							Intent intent = new Intent(
									SettingPreferences.this
											.getApplicationContext(),
									TiketTabActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SettingPreferences.this
									.getApplicationContext()
									.startActivity(intent);
						}

					}
				});

		// Currency spinner
		int i = 0;
		// No match leaves the spinner at its default position. Selection index and array index are
		// used interchangeably here and in the listener, so spinner entries must be in the same
		// order as AppConstants.currencyCodes.
		for (String code : AppConstants.currencyCodes) {
			if (code.toUpperCase().equals(currency.toUpperCase())) {
				currencySpinner.setSelection(i);
				break;
			}
			i++;
		}
		currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				// The static field is updated too, so other screens see the new code without
				// rereading preferences.
				AppConstants.currencyCode = AppConstants.currencyCodes[arg2];
				SharedPreferences.Editor edit = appPrefs.edit();
				edit.putString("currency",
						AppConstants.currencyCodes[arg2]);
				edit.commit();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		instagramImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newAppIntent = null;
				try {
					// getPackageInfo throws NameNotFoundException when the app is not installed,
					// which selects the web URL instead.
					getPackageManager().getPackageInfo("com.instagram.android",
							0);
					newAppIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://instagram.com/_u/sampletravel"));
				} catch (Exception e) {
              	  newAppIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.instagram.com/sampletravel/"));
				}

				startActivity(newAppIntent);
				
			}
		});
		facebookImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newAppIntent = null;
				try {
					getPackageManager().getPackageInfo("com.facebook.katana", 0);
				    newAppIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("fb://page/FACEBOOK_PAGE_ID"));

				} catch (Exception e) {
	                   newAppIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.facebook.com/SampleTravel"));

				}
				startActivity(newAppIntent);
			}
		});
		twitterImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here the fallback relies on startActivity throwing when no app handles the
				// custom scheme, rather than on a package check.
				try {
					Intent newAppIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("twitter://user?screen_name=SampleTravel"));

					startActivity(newAppIntent);
				} catch (Exception e) {
					Intent newAppIntent2 = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://twitter.com/sampletravel"));

					startActivity(newAppIntent2);
				}
			}
		});

		logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri
						.parse("market://details?id=indonesia.flight"));
				startActivity(marketIntent);

			}
		});

		lineImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newAppIntent = null;

				newAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.me/ti/p/@sampletravel"));
				startActivity(newAppIntent);

			}
		});
		try {
			// Reading this package's own versionName; on failure the label keeps its layout text
			// and gets no click listener.
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pInfo.versionName;

			versionText.setText(getString(R.string.app_name) + " v " + version);
			// In debuggable builds, tapping the version copies the stored token to the clipboard
			versionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Release builds have the bit clear, so the tap returns before the clipboard
					// is touched.
					if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
						return;
					}
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = null;
					// The clip holds an empty string when no token is stored.
					clip = ClipData.newPlainText("label",
							getApplicationContext()
									.getSharedPreferences(
											getString(R.string.pref_key),
											Context.MODE_PRIVATE).getString(
											"Token", ""));
					clipboard.setPrimaryClip(clip);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		emailText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				analytics.trackEvent("Click", "Button", "Send Email");
				// EXTRA_EMAIL takes an array of addresses, even for one recipient.
				String[] TO = { "cs@travelapp.example" };
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                 startActivity(Intent.createChooser(emailIntent, "Email"));

			}

		});
		ticketLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only records an analytics event; nothing is opened.
				analytics.trackEvent("Click", "Button", "Web Ticket");
			}

		});
		csLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ACTION_VIEW on a tel: URI opens the dialer prefilled rather than placing the
				// call, so no call permission is needed.
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:+620000000000"));
				startActivity(callIntent);

			}
		});

		whatsappLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isWhatsappInstalled()) {

					try {
						// The intent targets one conversation component inside the messaging app
						// and passes the number with a domain suffix as "jid". If that component
						// is missing, startActivity throws and the error toast is shown.
						Intent sendIntent = new Intent("android.intent.action.MAIN");
						sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
						sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("620000000001")+"@s.whatsapp.net");  //phone number without "+" prefix

						startActivity(sendIntent);
					} catch (Exception e) {
						AppUtils2.showShortToast(SettingPreferences.this, "Error Opening Whatsapp");
					}

				} else {
					AppUtils2.showShortToast(SettingPreferences.this,getResources().getString(R.string.dialog_wa_notinstalled));
				}
			}
		});



	}

	/**
	 * Returns true when the package manager finds the package; NameNotFoundException means it is
	 * not installed.
	 */
	private boolean isWhatsappInstalled(){
		PackageManager pm = getPackageManager();
		boolean app_installed = false;

		try
		{
			PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed;
	}
}
