/*
 * Checkout sign-in screen that lets a user log in, create an account from contact details, or ask
 * for a password reset before going on to payment. Each form is checked locally and then handed to
 * an AsyncTask that calls the server, parses the JSON with Gson into the task's response field,
 * and acts on the diagnostic on the UI thread. A successful login or registration goes through
 * saveEmailAndLogin, which stores the email, starts push registration and runs SubscribeTask. When
 * SubscribeTask finishes, it calls goToPayment, which opens PaymentActivity with the order and
 * closes this screen. All tasks share one ProgressDialog and the token and checkout URL read in
 * onCreate, so those are set before any button can start a task.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.gcm.RegistrationIntentService;
import indonesia.flight.gson.gSonCheckOutLoginUsed;
import indonesia.flight.gson.gSonForgotPasswordUsed;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckoutLoginExpressActivity extends BaseActivity2 {
    private List<String> permissions = Arrays.asList(new String[]{"email", "user_birthday", "user_about_me"});
    private LinearLayout signinLayout;
    private Button loginButton;
    private EditText loginEmail;
    private EditText loginPassword;
    private TextView forgotPasswordText;
    //RegisterEmail attrb
    private Spinner titleSpinner;
    private EditText createFirstName, createLastName;
    private EditText createEmail;
    private EditText createPhone;
    private Button createSaveButton;

    /**
     * Order parcel taken from the "myorder" extra and passed unchanged to PaymentActivity in
     * goToPayment.
     */
    private gSonMyOrder myOrder;
    private SharedPreferences prefs;
    /**
     * One dialog shared by every task. Each task shows it in onPreExecute and hides it, without
     * dismissing, after a result so it can be shown again. onDestroy dismisses it and sets it to
     * null.
     */
    private ProgressDialog progressDialog;

    /**
     * Session token read from the preference key "Token" and sent with every login, registration
     * and reset request; it stays empty when nothing was stored.
     */
    private String token = "";
    /**
     * Endpoint from the "checkoutUri" extra, used by both LoginTask and RegisterTask, which tell
     * the server apart through flagLogin and saveContinue respectively.
     */
    private String checkoutUrl;

    /**
     * Dismissing the dialog, shown or hidden, when the activity is destroyed avoids leaking its window.
     * The field is nulled so the tasks' later null checks skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_login_express);

        analyticsHelper.trackScreen("/CheckoutActivity");

        resetTitle();
        // Resizes the layout around the keyboard and opens the keyboard on entry, so the login
        // fields stay visible while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        bindViews();

        // Named preference file that also holds the contact values restored by fillSavedFields; it
        // is opened before any listener can fire.
        prefs = getSharedPreferences(getString(R.string.pref_key), 0);
        token = prefs.getString("Token", "");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        checkoutUrl = getIntent().getStringExtra("checkoutUri");
        myOrder = getIntent().getParcelableExtra("myorder");

        // the sign-in section is hidden on API level 8
        if (android.os.Build.VERSION.SDK_INT == 8) {
            signinLayout.setVisibility(View.GONE);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateLoginForm(v)) {
                    analyticsHelper.trackEvent("Click", "Button", "Login");
                    // The single empty string exists only so the String[] cast in doInBackground
                    // succeeds; the real values travel through the constructor.
                    new LoginTask(v.getContext(), loginEmail.getText().toString(), loginPassword.getText().toString()).execute(new String[]{""});
                }
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });

        createSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateCreateForm(v)) {
                    analyticsHelper.trackEvent("Click", "Button", "Create Account");
                    new RegisterTask(v.getContext()).execute(new String[]{""});
                }
            }
        });

        // Runs after bindViews and after prefs is opened, because it writes into the bound views
        // using stored values.
        fillSavedFields();
    }

    /**
     * Path taken after a successful login or registration. commit writes the email synchronously,
     * and then push registration is forced with newLogin true. Only a non-empty address starts
     * SubscribeTask, and only that task's completion opens payment, so with an empty address the
     * user stays on this screen.
     */
    void saveEmailAndLogin(String emailAddress) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("emailLoginAddress", emailAddress);
        editor.commit();
        registerGcm(true);
        if (emailAddress != null && !emailAddress.equals("")) {
            SubscribeTask subTask = new SubscribeTask(getApplicationContext(), emailAddress);
            // From Honeycomb on, plain execute runs tasks one after another on a serial executor;
            // the thread pool lets the subscription run beside any other pending task.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                subTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
            } else {
                subTask.execute(new String[]{null, null, null});
            }
        }
    }

    /**
     * Builds a new dialog on each call, prefilled from conEmailAddress with the cursor placed at
     * the end. Send passes the text as typed, without the format checks the login form applies.
     * The task gets the application context because the dialog closes right away.
     */
    void showForgotPasswordDialog() {
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.Forgot_Password_Title));
        View layout = inflater.inflate(R.layout.dialog_forgot_password, null);
        final EditText editTextEmail = ((EditText) layout.findViewById(R.id.editTextEmail));
        editTextEmail.setText(prefs.getString("conEmailAddress", ""));
        editTextEmail.setSelection(editTextEmail.getText().toString().length());
        builder.setCancelable(true);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.Forgot_Password_Send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String email = editTextEmail.getText().toString();
                new ForgotPasswordTask(getApplicationContext(), email).execute(new String[0]);
            }
        });
        builder.setNegativeButton(getString(R.string.Forgot_Password_Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Restores contact data from the Con* keys. Both email boxes read conEmailAddress, which is a
     * different key from the emailLoginAddress that saveEmailAndLogin writes. The spinner falls
     * back to index 0 when no salutation was saved.
     */
    private void fillSavedFields() {
        loginEmail.setText(prefs.getString("conEmailAddress", ""));
        moveCursorToEnd(loginEmail);
        createEmail.setText(prefs.getString("conEmailAddress", ""));
        moveCursorToEnd(createEmail);
        titleSpinner.setSelection(prefs.getInt("ConSalutation", 0));
        createFirstName.setText(prefs.getString("ConFirstName", ""));
        moveCursorToEnd(createFirstName);
        createLastName.setText(prefs.getString("ConLastName", ""));
        moveCursorToEnd(createLastName);
        createPhone.setText(prefs.getString("ConPhone", ""));
        moveCursorToEnd(createPhone);
    }

    /**
     * Setting the selection to the text length puts the cursor after the last character; for
     * example, five characters give position 5.
     */
    private void moveCursorToEnd(EditText view) {
        view.setSelection(view.getText().length());
    }

    private boolean validateCreateForm(View view) {
        try {
            if (createEmail.getText().toString().equals("")) {
                AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_email_empty);
            } else if (!Patterns.EMAIL_ADDRESS.matcher(createEmail.getText().toString()).matches()) {
                AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_email_wrong);
            } else if (createPhone.getText().toString().equals("")) {
                AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_handphone_empty);
            } else if (createFirstName.getText().toString().equals("")) {
                AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_nama_depan_empty);
            } else
                return true;
            return false;
        } catch (NullPointerException err) {
            AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_email_empty);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Home finishes the activity only from Honeycomb on. Below that, the item is
                    // still consumed by returning true, with no further action.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                        finish();
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks in order: empty email, then malformed email (for example "user@mail" fails the
     * pattern), then empty password. Only the first failure is shown.
     */
    private boolean validateLoginForm(View view) {
        try {
            if (loginEmail.getText().toString().equals("")) {
                AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_email_empty);
            } else if (!Patterns.EMAIL_ADDRESS.matcher(loginEmail.getText().toString()).matches()) {
                AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_email_wrong);
            } else if (loginPassword.getText().toString().equals("")) {
                AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_password_empty);
            } else
                return true;
            return false;
        } catch (NullPointerException err) {
            AppUtils2.showSnackbarResource(getApplicationContext(), view, R.string.err_email_empty);
            return false;
        }
    }

    /**
     * Must run after setContentView and before any listener or fillSavedFields touches these
     * fields, otherwise they are still null.
     */
    private void bindViews() {
        loginEmail = (EditText) findViewById(R.id.editTextLoginEmail);
        loginPassword = (EditText) findViewById(R.id.editTextLoginPassword);
        createFirstName = (EditText) findViewById(R.id.editTextCreateNamaDepan);
        createLastName = (EditText) findViewById(R.id.editTextCreateNamaBelakang);
        createEmail = (EditText) findViewById(R.id.editTextCreateEmail);
        createPhone = (EditText) findViewById(R.id.editTextCreateHandphone);
        loginButton = (Button) findViewById(R.id.buttonLogin);
        createSaveButton = (Button) findViewById(R.id.buttonCreateSave);
        titleSpinner = (Spinner) findViewById(R.id.spinnerCreateTitle);
        signinLayout = (LinearLayout) findViewById(R.id.LinearLayoutSingin);
        forgotPasswordText = (TextView) findViewById(R.id.textForgetPassword);
    }

    /**
     * Marks the session as logged in. A second argument of 0 also sets status_guest true; any
     * other value sets it false. The only caller here passes 0. FLAG_ACTIVITY_NEW_TASK is needed
     * because the caller hands in the application context rather than an activity, and finish
     * removes this screen from the back stack.
     */
    public void goToPayment(Context context, int facebookIntent) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("status_login", true);
        if (facebookIntent == 0) {
            editor.putBoolean("status_guest", true);
        } else {
            editor.putBoolean("status_guest", false);
        }
        editor.commit();
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("myorder", myOrder);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }

    /**
     * Sends the credentials to checkoutUrl. doInBackground always returns null; the outcome
     * travels in the response field, which onResult reads on the UI thread.
     */
    class LoginTask extends AsyncTask {
        private Context appContext;
        private gSonCheckOutLoginUsed response;
        String email, password;

        private LoginTask(Context context, String email, String password) {
            this.appContext = context.getApplicationContext();
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because every caller passes a String[], and the raw varargs execute
            // hands that array through as the params array itself.
            return login((String[]) params);
        }

        protected String login(String... params) {
            try {
                WebFetcher webfetcher = new WebFetcher(checkoutUrl, getApplicationContext());
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("token", token);
                paramsMap.put("email", email);
                paramsMap.put("password", password);
                paramsMap.put("flagLogin", "1");
                paramsMap.put("output", "json");
                paramsMap.put("lang", getLanguage());

                // Any network or parse exception is only printed, which leaves response null so
                // that onResult shows the connection error.
                String json = webfetcher.get("", paramsMap);

                Gson gson = new Gson();
                response = gson.fromJson(json, gSonCheckOutLoginUsed.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.hide();
            }
            if (response == null)
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
            else {
                // handleDiagnostic always sees the diagnostic first. After that, server error
                // messages win; otherwise a confirm block with status "200" is required. A
                // login_status of false after a 200 shows nothing and keeps the user on this
                // screen.
                AppUtils2.handleDiagnostic(response.diagnostic, getApplicationContext(), analyticsHelper, false);

                if (response.diagnostic.error_msgs != null)
                    AppUtils2.showLongToast(getApplicationContext(), response.diagnostic.error_msgs);
                else if (response.diagnostic.confirm != null) {
                    if (!response.diagnostic.status.equals("200"))
                        AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
                    else {
                        if (response.login_status) {
                            HashMap<String, Object> afVariable = new HashMap<>();
                            analyticsHelper.trackEventMap("af_login", afVariable);
                            // Analytics gets the address captured when the task was built, while
                            // saveEmailAndLogin reads the field again at this point.
                            analyticsHelper.setUserEmail(email);
                            saveEmailAndLogin(loginEmail.getText().toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests a password reset for one address by a GET to a fixed endpoint, carrying the token
     * and language. The result is reported only through toasts.
     */
    class ForgotPasswordTask extends AsyncTask {
        private Context appContext;
        private gSonForgotPasswordUsed response;
        String email;

        private ForgotPasswordTask(Context context, String email) {
            this.appContext = context.getApplicationContext();
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestReset((String[]) params);
        }

        protected String requestReset(String... params) {
            try {
                WebFetcher webfetcher = new WebFetcher("https://api.tiket.com/general_api/forget_password", getApplicationContext());
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("token", token);
                paramsMap.put("email", email);
                paramsMap.put("output", "json");
                paramsMap.put("lang", getLanguage());

                String json = webfetcher.get("", paramsMap);

                Gson gson = new Gson();
                response = gson.fromJson(json, gSonForgotPasswordUsed.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            if (response == null)
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
            else {
                AppUtils2.handleDiagnostic(response.diagnostic, getApplicationContext(), analyticsHelper, false);

                if (response.diagnostic.error_msgs != null)
                    AppUtils2.showLongToast(getApplicationContext(), response.diagnostic.error_msgs);
                else if (response.diagnostic.confirm != null) {
                    if (!response.diagnostic.status.equals("200"))
                        AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
                    else {
                        // A null updateStatus shows the generic success text. Otherwise the
                        // server's own text is shown and the reset event is tracked.
                        if (response.result.updateStatus == null) {
                            AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Forgot_Password_Success));
                        } else {
                            AppUtils2.showLongToast(getApplicationContext(), response.result.updateStatus);
                            HashMap<String, Object> afVariable = new HashMap<>();
                            analyticsHelper.trackEventMap(AppConstants.PasswordResetType.forgotPasswordType, afVariable);
                        }
                    }
                }
            }
            // Here the dialog is hidden after the toasts, while the login and register tasks hide
            // it before handling the response.
            if (progressDialog != null) {
                progressDialog.hide();
            }
        }
    }

    /**
     * Submits the create-account form to checkoutUrl with saveContinue set. The form fields are
     * read inside register, so they are taken as they are when the background work runs.
     */
    class RegisterTask extends AsyncTask {
        private Context appContext;
        private gSonCheckOutLoginUsed response;

        private RegisterTask(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return register((String[]) params);
        }

        protected String register(String... params) {
            try {
                WebFetcher webfetcher = new WebFetcher(checkoutUrl, getApplicationContext());
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("token", token);
                // The spinner position is turned into a title string by AppUtils2.getTitleForCode
                // before sending; the position itself is not sent.
                paramsMap.put("salutation", AppUtils2.getTitleForCode(titleSpinner.getSelectedItemPosition()));
                paramsMap.put("firstName", createFirstName.getText().toString());
                paramsMap.put("lastName", createLastName.getText().toString());
                paramsMap.put("emailAddress", createEmail.getText().toString());
                paramsMap.put("phone", createPhone.getText().toString());
                paramsMap.put("saveContinue", "2");
                paramsMap.put("output", "json");
                paramsMap.put("lang", getLanguage());

                String json = webfetcher.get("", paramsMap);
                DebugLog.logInfo("zz", json);
                Gson gson = new Gson();
                response = gson.fromJson(json, gSonCheckOutLoginUsed.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.hide();
            }
            if (response == null)
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
            else {
                AppUtils2.handleDiagnostic(response.diagnostic, getApplicationContext(), analyticsHelper, false);

                if (response.diagnostic.error_msgs != null)
                    AppUtils2.showLongToast(getApplicationContext(), response.diagnostic.error_msgs);
                else if (response.diagnostic.confirm != null) {
                    // Unlike LoginTask, a status other than "200" produces no message here. Only a
                    // 200 with login_status true goes on to saveEmailAndLogin.
                    if (response.diagnostic.status.equals("200")) {
                        if (response.login_status) {
                            HashMap<String, Object> afVariable = new HashMap<>();
                            analyticsHelper.setUserEmail(createEmail.getText().toString());
                            analyticsHelper.trackEventMap("af_complete_registration", afVariable);
                            saveEmailAndLogin(createEmail.getText().toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts RegistrationIntentService when Play Services are available. With newLogin true it
     * always starts. Otherwise it starts only if sentTokenToServer is still false; that flag lives
     * in the default preference file, not the named file held in prefs. Without Play Services it
     * only logs.
     */
    private void registerGcm (boolean newLogin) {
        if (AppUtils2.checkPlayServices(this)) {
            // Start IntentService to register this application with GCM.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (newLogin || !sharedPreferences.getBoolean("sentTokenToServer", false)) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            } else {
                DebugLog.logInfo("zz", "Sudah Regis GCM");
            }
        } else {
            DebugLog.logInfo("zz", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Posts the stored full name and the email to the newsletter URL, together with a list value
     * from AppConstants. The reply is only logged, and completion leads to payment.
     */
    class SubscribeTask extends AsyncTask {
        private Context appContext;
        String email = "";

        private SubscribeTask(Context context, String email) {
            this.appContext = context.getApplicationContext();
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null check covers the case where onDestroy has already dismissed the dialog and
            // cleared the field.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return subscribe((String[]) params);
        }

        protected String subscribe(String... params) {
            try {
                WebFetcher webfetcher = new WebFetcher(AppConstants.newsletterUrl, getApplicationContext());
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("name", prefs.getString("ConFullName", ""));
                paramsMap.put("email", email);
                paramsMap.put("list", AppConstants.secretToken);
                paramsMap.put("boolean", "true");

                String result = webfetcher.post("", paramsMap);
                DebugLog.logInfo("zz", "result sendy : " + result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.hide();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the post succeeded, because subscribe catches every exception.
            // This is the only call of goToPayment in the class, and appContext is the application
            // context, which is why goToPayment adds FLAG_ACTIVITY_NEW_TASK.
            goToPayment(appContext, 0);
        }
    }
}
