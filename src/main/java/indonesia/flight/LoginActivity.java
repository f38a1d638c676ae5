/*
 * Runs the sign-in and account-creation screen: it validates the form fields on the UI thread,
 * then starts a LoginTask or RegisterTask that posts the fields to an auth endpoint in the
 * background. Each task parses the JSON reply with Gson into a result field, and its UI-thread
 * handler reads that field. Both tasks share the stored "Token" value, the progress dialog and the
 * onLoginSuccess step. onLoginSuccess marks the user as logged in in shared preferences, opens
 * TiketTabActivity on a cleared stack and closes this screen.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;

import indonesia.flight.gson.gSonCheckOutLoginUsed;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.RsaEncrypter;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity2 {

    /**
     * The login fields feed LoginTask and the create fields feed RegisterTask; the tasks read
     * their text directly when the request is built.
     */
    private EditText loginEmail,loginPassword,createFirstName,createLastName,createEmail,createPassword,createPasswordConfirm;
    private Button loginButton,createButton;
    private Spinner countrySpinner;
    private LinearLayout signInLayout;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;

    /**
     * Loaded from the "Token" preference in onCreate and sent with both requests; it is an empty
     * string when none is stored.
     */
    private String token = "";
    private gSonMyOrder myOrder;
    private String checkoutUri;
    /**
     * True when the screen was opened with the "menu_login" extra; onLoginSuccess then omits the
     * "order" extra.
     */
    private boolean fromMenu = false;

    /**
     * Indexed by the country spinner's selected position in RegisterTask, so the spinner entries
     * must follow the order of R.array.country_code.
     */
    private String[] countryCodes;

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        analyticsHelper.trackScreen("/CheckoutActivity");

        fromMenu = getIntent().getBooleanExtra("menu_login", false);

        String[] countryOrigin = this.getResources().getStringArray(R.array.country_code);
        // countryCodes is the same array object as countryOrigin, so the loop upper-cases the
        // resource values in place, for example "id" becomes "ID".
        countryCodes = countryOrigin;
        for(int i=0;i<countryOrigin.length;i++) countryCodes[i]=countryCodes[i].toUpperCase();

        // The action bar up arrow is only enabled from Honeycomb on, matching the version check in
        // onOptionsItemSelected. The theme has no window action bar, so the toolbar carries it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            resetTitle();
        }
        // Keeps the soft keyboard closed when the screen opens, even though the first field would
        // otherwise take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must run after setContentView, which creates the views, and before the click listeners
        // below dereference the buttons.
        bindViews();

        preferences = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        this.token = preferences.getString("Token","");
        // One non-cancelable dialog is shared by both tasks; each task shows it in onPreExecute
        // and dismisses it when its result is handled.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.checkoutUri = getIntent().getStringExtra("checkoutUri");
        this.myOrder = getIntent().getParcelableExtra("myorder");
        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (validateLogin()) {
                    analyticsHelper.trackEvent("Click","Button","Login");
                    LoginActivity.LoginTask loginTask=new LoginTask(v.getContext());
                    // A fresh task is built on every click because an AsyncTask instance can be
                    // executed only once.
                    loginTask.execute("");
                }
            }
        });
        createButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (validateRegistration()) {
                    analyticsHelper.trackEvent("Click","Button","Create Account");
                    LoginActivity.RegisterTask registerTask=new RegisterTask(v.getContext());
                    registerTask.execute("");
                }
            }
        });

        doNothing();
    }

    private void doNothing(){}

    /**
     * Checks run in a fixed order: email empty, email format, password empty, confirmation empty,
     * first name empty. Only the first failure is toasted, and true is returned only when all of
     * them pass. A NullPointerException from a missing view is reported with the empty-email
     * message.
     */
    private boolean validateRegistration() {
        try {
            if (createEmail.getText().toString().equals("")) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_email_empty);
            } else if (!Patterns.EMAIL_ADDRESS.matcher(createEmail.getText().toString()).matches()) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_email_wrong);
            } else if (createPassword.getText().toString().equals("")) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_password_empty);
            } else if (createPasswordConfirm.getText().toString().equals("")) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_password_empty);
            } else if (createFirstName.getText().toString().equals("")) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_nama_depan_empty);
            } else {
                return true;
            }
        } catch (NullPointerException e) {
            AppUtils2.showToastResource(getApplicationContext(), R.string.err_email_empty);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Below Honeycomb the up arrow is not enabled, so the item is consumed without
                    // closing the screen; in both cases true stops the super call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        finish();
                    }
                    return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same pattern as validateRegistration with three checks: email empty, email not matching
     * Patterns.EMAIL_ADDRESS, password empty; for example "a@b" passes the first check but fails
     * the pattern.
     */
    private boolean validateLogin(){
        try{
            if (loginEmail.getText().toString().equals("")) {
                AppUtils2.showToastResource(getApplicationContext(),R.string.err_email_empty);
            } else if (!Patterns.EMAIL_ADDRESS.matcher(loginEmail.getText().toString()).matches()){
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_email_wrong);
            } else if (loginPassword.getText().toString().equals("")) {
                AppUtils2.showToastResource(getApplicationContext(),R.string.err_password_empty);
            } else {
                return true;
            }
        } catch (NullPointerException e){
            AppUtils2.showToastResource(getApplicationContext(), R.string.err_email_empty);
        }
        return false;
    }

    private void bindViews(){
        loginEmail = (EditText)findViewById(R.id.editTextLoginEmail);
        loginPassword = (EditText)findViewById(R.id.editTextLoginPassword);
        createFirstName = (EditText)findViewById(R.id.editTextCreateNamaDepan);
        createLastName = (EditText)findViewById(R.id.editTextCreateNamaBelakang);
        createEmail = (EditText)findViewById(R.id.editTextCreateEmail);

        loginButton = (Button)findViewById(R.id.buttonLogin);
        createButton = (Button)findViewById(R.id.buttonCreateSave);

        countrySpinner = (Spinner)findViewById(R.id.spinnerNegara);
        // Preselects spinner position 100, which RegisterTask uses as the countryCodes index
        // unless the user changes it.
        countrySpinner.setSelection(100);

        signInLayout = (LinearLayout)findViewById(R.id.LinearLayoutSingin);

        createPassword = (EditText)findViewById(R.id.editTextCreatePassword);
        createPasswordConfirm = (EditText)findViewById(R.id.editTextCreatePasswordConfirm);
    }

    /**
     * Called on the UI thread from either task's result handler with the application context,
     * which is why FLAG_ACTIVITY_NEW_TASK is needed to start the activity from a non-activity
     * context.
     */
    public void onLoginSuccess(Context context, int result){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("status_login", true);
        edit.putBoolean("status_guest", true);
        // commit writes synchronously, so both flags are stored before TiketTabActivity starts.
        edit.commit();
        AppUtils2.showToastResource(getApplicationContext(),R.string.Tiket_Sukses_Login);
        Intent i=new Intent(context,TiketTabActivity.class);
        if(!fromMenu){
            i.putExtra("order",true);
        }
        // CLEAR_TOP removes activities above an existing TiketTabActivity, and finish() below also
        // drops this screen from the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        this.finish();
    }



    /**
     * The background step stores the parsed reply in loginResult and always returns null, so the
     * UI-thread handler reads the field rather than the result string.
     */
    class LoginTask extends AsyncTask<String,String,String>{

        Context appContext;
        gSonCheckOutLoginUsed loginResult;

        private LoginTask(Context context){
            // Holds the application context, not the activity, and later passes it to
            // onLoginSuccess.
            appContext=context.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... params) {
            return performLogin(params);
        }

        @Override
        protected void onPostExecute(String result){
            handleLoginResult(result);
        }

        /**
         * Any exception, such as a network or encryption failure, is printed and swallowed, which
         * leaves loginResult null.
         */
        protected String performLogin(String... args) {
            try{
                String pass = "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCgWO7p1AvCaHUeaM6rSczBBAqt" +
                        "\nmKObHxGW3VgTom2zGwswGj9t/Hr7NdJQCGAiq0ijcW9/oYnM/JobbsyEijHKqIQm" +
                        "\nOVMsV4JRoG68PEDszH/ebkqWhzu7vG9IQ6VYIkaKHqk7cg+mQ1qFDoigOooFJ2Pf" +
                        "\nUzbmg+Z/DuYDuwg+bwIDAQAB\n-----END PUBLIC KEY-----";
                // Only the email is RSA-encrypted with the embedded public key before it is sent
                // as "username", Base64-encoded. The password is sent as typed.
                String rsa = Base64.encodeToString(RsaEncrypter.encrypt(loginEmail.getText()
                        .toString().getBytes("utf-8"), pass), Base64.NO_WRAP);

                WebFetcher f=new WebFetcher("https://api.tiket.com/auth/dologinAPI",getApplicationContext());
                Map<String,String> params=new HashMap<String,String>();
                params.put("token", token);
                params.put("username", rsa);
                params.put("password", loginPassword.getText().toString());
                params.put("output", "json");
                params.put("lang",getLanguage());
                String result=f.post("",params);
                // Gson returns null for a null or empty body, and that is also reported as a
                // connection error.
                loginResult=new Gson().fromJson(result,gSonCheckOutLoginUsed.class);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void handleLoginResult(String result) {
            super.onPostExecute(result);
            // A null result means the request or the parse failed.
            if (loginResult == null) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
            } else {
                AppUtils2.handleDiagnostic(loginResult.diagnostic,getApplicationContext(),analyticsHelper,false);
                // Server error messages take priority. Otherwise success needs a confirm value and
                // status "200"; a confirm value with any other status shows a connection error,
                // and a reply with neither errors nor confirm shows nothing.
                if(loginResult.diagnostic.error_msgs!=null){
                    AppUtils2.showLongToast(getApplicationContext(),loginResult.diagnostic.error_msgs);
                } else if(loginResult.diagnostic.confirm!=null){
                    if(!(loginResult.diagnostic.status.equals("200"))){
                        AppUtils2.showToastResource(getApplicationContext(),R.string.err_connectionError);
                    } else {
                        onLoginSuccess(appContext,0);
                    }
                }
            }
            // Dismissed on every path, after onLoginSuccess if that ran.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute(){
            // Runs on the UI thread before doInBackground, so the dialog blocks the form while the
            // request is in flight.
            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Mirrors LoginTask for account creation and keeps the parsed reply in registerResult; on
     * success it logs the user in through the same onLoginSuccess step.
     */
    class RegisterTask extends AsyncTask<String,String,String>{

        gSonCheckOutLoginUsed registerResult;

        Context appContext;

        private RegisterTask(Context context){
            appContext=context.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... params) {
            return performRegister(params);
        }

        @Override
        protected void onPostExecute(String result){
            handleRegisterResult(result);
        }

        protected String performRegister(String... args) {
            WebFetcher q = null;
            Map<String, String> params = null;
            try {
                q = new WebFetcher("https://api.tiket.com/auth/register",getApplicationContext());
                params = new HashMap<String, String>();
                params.put("token", token);
                params.put("firstName", createFirstName.getText().toString());
                params.put("lastName", createLastName.getText().toString());
                params.put("password", createPassword.getText().toString());
                params.put("conPassword", createPasswordConfirm.getText().toString());
                // Sends the upper-cased code at the spinner's position; an out-of-range position
                // would throw here and be swallowed, leaving registerResult null.
                params.put("country", countryCodes[countrySpinner.getSelectedItemPosition()]);
                params.put("email", createEmail.getText().toString());
                params.put("output", "json");
                params.put("lang",getLanguage());
                String data=q.post("",params);
                // Logs the raw response body under the tag "zz" before it is parsed.
                DebugLog.logInfo("zz", data);
                registerResult=new Gson().fromJson(data,gSonCheckOutLoginUsed.class);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void handleRegisterResult(String result) {
            super.onPostExecute(result);
            // Unlike LoginTask, the dialog is dismissed before the result is examined.
            progressDialog.dismiss();

            if (registerResult == null) {
                AppUtils2.showToastResource(getApplicationContext(),R.string.err_connectionError);
            } else {
                AppUtils2.handleDiagnostic(registerResult.diagnostic,getApplicationContext(),analyticsHelper,false);
                if(registerResult.diagnostic.error_msgs!=null){
                    AppUtils2.showLongToast(getApplicationContext(),registerResult.diagnostic.error_msgs);
                } else if(registerResult.diagnostic.confirm!=null && registerResult.diagnostic.status.equals("200")){
                    onLoginSuccess(appContext,0);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

}
