/*
 * Login screen that checks the email and password locally and then chains three requests: login,
 * app visualization (which stores the main color) and user info. The user is saved to the
 * repository. If the user has packages, recent SMS messages are loaded and marked as read before
 * MainActivity opens; otherwise it opens at once. Every failure goes through loginError, which
 * dismisses the progress dialog, shows a toast and re-enables the login button. The screen also
 * switches the password field's input type for right-to-left layouts and opens external pages for
 * the forgot-password and terms links.
 */
package com.DrareNex.mobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.interfaces.RequestListener;
import com.DrareNex.mobile.utils.KeyboardUtils;
import com.DrareNex.mobile.utils.SMSUtils;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.AppVisualization;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.login.LoginResponse;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Objects;

public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Public and non-final; the forgot-password link opens this address in a browser.
     */
    public static String API_FORGOT_PASSWD = "https://secure.provider.example/account/AppPasswordReminder.aspx";
    private static final String TERMS_URL = "https://crmvendor.example/privacy-policy/";
    /**
     * Checked before any request is made: "abc12" (5 characters) is rejected, while "abc123" (6)
     * passes.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    /**
     * Used by the user-info callback to persist the returned user before leaving the screen.
     */
    UserInfoRepository repo;
    private AppCompatEditText etEmail;
    private AppCompatEditText etPassword;
    private AppCompatButton loginBtn;
    /**
     * Created in login() just before the first request. Both the success paths and loginError
     * dismiss it, and those callbacks expect it to be non-null.
     */
    private ProgressDialog dialog;
    private TextView mTermsButtonTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG + ": onCreate");
        setContentView(R.layout.activity_login);
        repo = new UserInfoRepository(getApplication());

        // Must run first, because setMainColors and initListeners dereference the view fields it
        // assigns.
        initViews();
        setMainColors();
        initListeners();
    }

    private void initListeners() {
        loginBtn.setOnClickListener(this);
        mTermsButtonTV.setOnClickListener(this);
        findViewById(R.id.AL_forgot_pass).setOnClickListener(this);

        // The keyboard's Go action submits the same way as the login button. Other actions return
        // false, so the default handling still applies.
        etPassword.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_GO) {
                login();
                handled = true;
            }
            return handled;
        });

        configurePasswordEt();
    }

    private void configurePasswordEt() {
        // On API 19+ with a right-to-left layout, the field starts as plain text with no
        // suggestions and right-to-left text direction; the watcher below switches it to password
        // input once text is entered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isRTL(this)) {
            etPassword.setTextDirection(View.TEXT_DIRECTION_RTL);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        // In RTL layouts the field stays plain text while empty and switches to password once typed into
        etPassword.addTextChangedListener(new TextWatcher() {
            // Ensures the password input type is applied only once per non-empty stretch, not on
            // every keystroke.
            boolean inputTypeChanged;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isRTL(LoginActivity.this)) {
                    if (s.length() > 0) {
                        if (!inputTypeChanged) {
                            etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            // Puts the cursor back at the end after the input type changes, so
                            // typing continues after the characters already entered.
                            etPassword.setSelection(s.length());
                            inputTypeChanged = true;
                        }
                    } else {
                        // Clearing the field reverts it to plain text and resets the flag, so the
                        // next character typed switches it to password again.
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        inputTypeChanged = false;
                    }
                }
            }
        });
    }

    public static boolean isRTL(Context context) {
        // getLayoutDirection needs API 17; on older devices this returns false, so the field keeps
        // the left-to-right setup.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

    }

    private void setMainColors() {
        loginBtn.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.brightLightBlue));

    }

    private void initViews() {
        etEmail = findViewById(R.id.et_mail);
        etPassword = findViewById(R.id.AL_et_password);
        loginBtn = findViewById(R.id.AL_login_btn);
        mTermsButtonTV = findViewById(R.id.AL_terms);
    }

    private void login() {
        // The offline check comes before reading or validating input, so no validation message
        // appears without a connection.
        if (!NetUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "No internet connection - login failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // requireNonNull throws if the field returns null text instead of passing null on to
        // validation.
        String email = Objects.requireNonNull(etEmail.getText()).toString();
        String password = Objects.requireNonNull(etPassword.getText()).toString();

        // The keyboard is hidden whether or not validation then passes.
        KeyboardUtils.hideKeyboard(this);

        if (!isValidEmail(email) || !isValidPassword(password)) {
            Toast.makeText(this, "Invalid Email address or Password is too short", Toast.LENGTH_SHORT).show();
            return;
        }

        // Blocks a second submission while the request chain runs; only loginError makes the
        // button clickable again.
        loginBtn.setClickable(false);
        dialog = ProgressDialog.show(this, "", "Please wait...", true);

        LoggerUtils.setupLogger(this, true);
        LoggerUtils.logBeforeRequest("SignUp / Login ", "Login", this);

        login(email, password);
    }

    private void login(String email, String password) {
        // Step one of the chain; success moves on to the visualization request and any failure
        // goes to loginError.
        SpikkoUtils.getInstance().getApi().login(email, password, new OnRequestManagerResponseListener<LoginResponse>() {

            @Override
            public void onRequestSucceed(LoginResponse loginResponse) {
                LoggerUtils.logBeforeRequest("SignUp / Login ", "GetApplicationVisuals", LoginActivity.this);
                // The visualization request is authorized with the value stored in preferences
                // under "BASIC_CREDENTIALS".
                String authHeader = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
                SpikkoUtils.getInstance().getApi().getAppVisualization(authHeader, getVisualizationListener());
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                loginError(error);
            }
        });
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        // The whole string must match, not just a part of it, so trailing text after a valid
        // address fails.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean isValidPassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH;
    }

    private OnRequestManagerResponseListener<AppVisualization> getVisualizationListener() {
        return new OnRequestManagerResponseListener<AppVisualization>() {
            @Override
            public void onRequestSucceed(AppVisualization appVisualization) {
                // The main color is stored before the user-info request, so later screens can read
                // it from preferences.
                String mainColor = appVisualization.getColorTemplate().getMainColor();
                PreferencesManager.getInstance().setMainColor(mainColor);
                LoggerUtils.logBeforeRequest("SignUp / Login ", "GetUserByUserName", LoginActivity.this);
                // Step three fetches the user; its listener decides between the direct path and
                // the SMS-sync path.
                SpikkoUtils.getInstance().getApi().getUserInfo(getUserListener());
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                loginError(error);
            }
        };
    }

    private OnRequestManagerResponseListener<UserInfo> getUserListener() {
        return new OnRequestManagerResponseListener<UserInfo>() {
            @Override
            public void onRequestSucceed(UserInfo userInfo) {
                Logger.d("Page: SignUp / Login ;  Api: GetUserByUserName Response success: ");

                // A null user is handled as a server error, which shows the generic message and
                // re-enables the button.
                if (userInfo != null) {
                    //save user to repo
                    repo.insertUserInfo(userInfo);
                    // With no packages there are no SMS messages to sync, so the screen goes
                    // straight to MainActivity.
                    if (userInfo.getPackages().size() == 0) {
                        dialog.dismiss();
                        // Both success paths clear this flag before MainActivity opens.
                        PreferencesManager.getInstance().save("MIGRATE_FROM_OLD_VERSION", false);

                        MainActivity.startActivity(userInfo, LoginActivity.this, new HashMap<>());

                    } else {
                        // Passes the account id, its packages and a count of 10 to load recent
                        // messages. The dialog stays up until marking them as read finishes.
                        SMSUtils.getLastSMSMessages(userInfo.getAccountId(), userInfo.getPackages(), new ViewModelProvider(LoginActivity.this), 10, new RequestListener() {
                            @Override
                            public void onSuccess(Object data) {
                                // Only after every message has been marked as read and the
                                // database updated does the callback finish login, in the same way
                                // as the no-packages path.
                                SMSUtils.markAllAsReadAndUpdateDB(LoginActivity.this, new ViewModelProvider(LoginActivity.this), () -> {
                                    dialog.dismiss();
                                    PreferencesManager.getInstance().save("MIGRATE_FROM_OLD_VERSION", false);

                                    MainActivity.startActivity(userInfo, LoginActivity.this, new HashMap<>());
                                });
                            }

                            @Override
                            public void onFailure() {
                                // A failed SMS load is turned into a SpikkoError with the generic
                                // server-error text so that loginError handles it like a request
                                // failure.
                                SpikkoError error = new SpikkoError();
                                error.setDescription(getString(R.string.server_error));
                                loginError(error);
                            }
                        });
                    }
                } else {
                    SpikkoError error = new SpikkoError();
                    error.setDescription(getString(R.string.server_error));
                    loginError(error);
                }
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                loginError(error);
            }
        };
    }

    /**
     * Shared end of every failed attempt: it undoes the dialog and the disabled button set up in
     * login().
     */
    public void loginError(SpikkoError error) {
        dialog.dismiss();
        // A null description shows an empty toast rather than throwing.
        Toast.makeText(this, error.getDescription() != null ? error.getDescription() : "", Toast.LENGTH_SHORT).show();
        loginBtn.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AL_forgot_pass:
                // Only the forgot-password link checks the network first; the terms link opens its
                // page without checking.
                if (NetUtils.isNetworkAvailable(this)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(API_FORGOT_PASSWD)));
                } else {
                    Toast.makeText(this, R.string.no_network_available, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.AL_login_btn:
                login();
                break;
            case R.id.AL_terms:
                onTermsClicked();
                break;
            default:
                break;
        }
    }

    private void onTermsClicked() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(TERMS_URL));
        startActivity(intent);
    }
}
