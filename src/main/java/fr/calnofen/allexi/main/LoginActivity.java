/*
 * Drives the screen that logs a user in or signs up a new account, by email and password, through
 * Facebook, or through Google Sign-In. onCreate reads the "type" extra and passes it to
 * loadEditViews, which fills the fields and then calls logInSetup or signInSetup. Login saves the
 * credentials and calls the static loginRequest, which posts them and stores the returned
 * subscriber in BaseActivity's preferences. Sign-up validates the form, confirms the phone in a
 * dialog, and stores the fields in preferences; signInRequest reads them back from there and then
 * opens ConfirmSmsActivity. The static methods use the static mContext, so an instance must have
 * gone through onCreate before they are called.
 */
package fr.calnofen.allexi.main;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import fr.alloangerstaxi.android.R;
import fr.calnofen.allexi.adapter.CountriesAdapter;
import fr.calnofen.allexi.components.SnackBar;
import fr.calnofen.allexi.main.start.SimpleWebActivity;
import fr.calnofen.allexi.model.Config;
import fr.calnofen.allexi.model.CountriesModel;
import fr.calnofen.allexi.model.SignInModel;
import fr.calnofen.allexi.model.User;
import fr.calnofen.allexi.network.Network;
import fr.calnofen.allexi.network.URL;
import fr.calnofen.allexi.network.UrlTag;
import fr.calnofen.allexi.utils.Utils;
import fr.calnofen.allexi.utils.Variables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFocusChangeListener so that each tagged field is checked and saved to preferences
 * when it loses focus. Implements Comparator so getCountries can sort the country list by name,
 * using this activity itself as the comparator.
 */
public class LoginActivity extends AppCompatActivity implements View.OnFocusChangeListener, Comparator<CountriesModel> {
    /**
     * Compared against the "type" intent extra. onCreate treats any value other than LOGIN as
     * sign-up, so an unknown type opens the sign-up form.
     */
    private final int LOGIN = 0;
    private final int SIGNIN = 1;

    private Spinner mSpinnerCountries;

    private TextView mLoginTitle;
    private TextView mLostPassword;

    private TextView mCGUText;
    private TextView mPrivacyPolicyText;

    private LinearLayout mPhoneLayout;
    private LinearLayout mCGULayout;
    private LinearLayout mPrivacyPolicyLayout;

    private ConstraintLayout layoutName;

    private AppCompatCheckBox mCGUCheckbox;
    private AppCompatCheckBox mPrivacyPolicyCheckbox;

    private AppCompatEditText mName;
    private AppCompatEditText mFirstname;
    private AppCompatEditText mPassword;

    private AutoCompleteTextView mMail;
    private AutoCompleteTextView mPhone;

    /**
     * Rebuilt in every onCreate, and the Facebook callback is registered against the new instance.
     * Because it is static, a later activity instance replaces the one an earlier instance used.
     */
    protected static CallbackManager callbackManager;
    private static AccessToken accessToken;
    private static AccessTokenTracker accessTokenTracker;
    public static boolean mSignInClicked;

    private View mLoadingView;

    /**
     * Filled once by getCountries and sorted by name. The spinners use adapters built from this
     * same list, so getPhoneWithCountry, getCountry and requestPhoneNumber can look up a spinner
     * position directly in it.
     */
    private List<CountriesModel> mCountriesList;

    /**
     * Maps each field's tag to the field, and onFocusChange looks fields up by tag. The password
     * field is never added and gets no focus listener, so its text is never written to preferences
     * when focus leaves it.
     */
    final private HashMap<String, EditText> mEditTexts = new HashMap<>();

    private SharedPreferences mPreferences;

    /**
     * Set in onCreate and read by the static login helpers for dialogs, the loading overlay,
     * finish() and the Google launcher. Calling those helpers before any instance exists
     * dereferences null.
     */
    static LoginActivity mContext;

    /**
     * Registered in a field initializer because an activity-result launcher has to be registered
     * before the activity reaches STARTED. The "auto" flag is read from the intent that started
     * this activity, not from the sign-in intent, and defaults to false when that intent has no
     * extras.
     */
    ActivityResultLauncher<Intent> rcSigninResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Utils.INSTANCE.loge("LoginActivity", "rcSigninResultLauncher");
                Bundle extras = getIntent().getExtras();
                boolean auto = extras != null && extras.getBoolean("auto", false);
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(result.getData()), auto);
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferences.getInt("theme", -1);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_v3);
        mLoginTitle = findViewById(R.id.login_title);

        mName = findViewById(R.id.nom);
        layoutName = findViewById(R.id.layout_name);
        mFirstname = findViewById(R.id.prenom);
        mPassword = findViewById(R.id.password);
        mMail = findViewById(R.id.mail);
        mPhone = findViewById(R.id.telephone);

        mLostPassword = findViewById(R.id.button_forgot_password);

        mPhoneLayout = findViewById(R.id.telephone_float_label);

        mCGULayout = findViewById(R.id.cgu_layout);
        mCGUCheckbox = findViewById(R.id.cgu_checkbox);
        mCGUText = findViewById(R.id.cgu_text);

        mPrivacyPolicyLayout = findViewById(R.id.privacy_policy_layout);
        mPrivacyPolicyCheckbox = findViewById(R.id.privacy_policy_checkbox);
        mPrivacyPolicyText = findViewById(R.id.privacy_policy_text);

        final ImageButton btnSignInFb = findViewById(R.id.btn_fb);
        final ImageButton btnSignInG = findViewById(R.id.btn_g);

        // Assigned before any listener is wired, so the Facebook and button callbacks below can
        // already use mContext.
        mContext = this;
        // Read once here and captured by the Facebook callback. A missing extra means login.
        int type = getIntent().getIntExtra("type", LOGIN);

        // Both social buttons are hidden, although their click listeners are still attached below.
        btnSignInFb.setVisibility(View.GONE);

        btnSignInG.setVisibility(View.GONE);

        findViewById(R.id.login_back).setOnClickListener(v -> onBackPressed());

        //send Google+ token then email request
        btnSignInG.setOnClickListener(v -> signInWithGplus(true));

        //send Facebook token then email request
        btnSignInFb.setOnClickListener(v -> LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList("email", "public_profile")));

        // loadEditViews also calls logInSetup or signInSetup, so this choice decides which fields
        // are shown and what the action button does.
        if (type == LOGIN) {
            loadEditViews(LOGIN);
        } else {
            loadEditViews(SIGNIN);
        }

        // Only checks that the field is not empty before sending it as the reset address. Any text
        // passes, including a login that is not an email.
        mLostPassword.setOnClickListener(v -> {
            if (mMail.getText().length() == 0) {
                mMail.setError(getString(R.string.isEmpty));
            } else {
                forgotPasswordRequest();
            }
        });

        // Runs after loadEditViews so the field adapters attach to fields that have already been
        // configured and pre-filled.
        setupAccountAutocomplete();

        /* Facebook part */
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                SignInModel model = new SignInModel();
                // A Graph "me" request is built here, asking for the name and email fields through
                // the parameters set after it. The lambda runs only once executeAsync completes,
                // and by then the Facebook login itself has already succeeded.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        (object, response) -> {
                            if (response.getError() != null) {
                                Toast.makeText(mContext, "Une erreur est survenue", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // getString throws when the Graph response has no email, for
                                    // example when that permission was refused. The outer catch
                                    // then shows the generic error toast and nothing is saved.
                                    String mail = object.getString("email");
                                    String token = loginResult.getAccessToken().getToken();
                                    Profile profile = Profile.getCurrentProfile();
                                    if (profile != null) {
                                        model.setFirstname(profile.getFirstName());
                                        model.setLastname(profile.getLastName());
                                    }
                                    model.setSsoToken(token);
                                    // The SSO type tells the rest of the code where the token came
                                    // from: "0" for email and password in logInSetup, "1" for
                                    // Facebook here, "2" for Google in getProfileInformation.
                                    model.setSsoType("1");
                                    model.setEmail(mail);
                                    model.setLanguage(Utils.INSTANCE.getLangageIso639());

                                    // Saved in two places. BaseActivity keeps the type and the
                                    // email for loginRequest, and saveLoginCredentials writes the
                                    // model, with the Facebook token stored as "password", into
                                    // this activity's preferences.
                                    BaseActivity.saveLoginEmail("1", mail);
                                    saveLoginCredentials(model);

                                    // Login goes straight to loginRequest, which reads the token
                                    // saved just above. Sign-up first asks for a phone number,
                                    // because the sign-up request needs "mobile" and "country" in
                                    // preferences.
                                    if (type == LOGIN) {
                                        try {
                                            Utils.INSTANCE.logw("LoginActivity", "User Facebook Callback = " + model.toJsonRequest());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        loginRequest(mContext, false);
                                    } else {
                                        requestPhoneNumber();
                                    }
                                } catch (Exception e) {
                                    Utils.INSTANCE.loge("LoginActivity", "Erreur lors de la connexion SSO Facebook : " + e.getMessage());
                                    Toast.makeText(mContext, "Une erreur est survenue", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );

                Bundle parameters = new Bundle();
                parameters.putString("fields", "name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Utils.INSTANCE.loge("LoginActivity", "Erreur lors de la connexion SSO Facebook : " + exception.getMessage());
            }
        });

        // Whenever the SDK changes the current Facebook token, the new token is saved as the login
        // password, so a later loginRequest sends the fresh token.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Utils.INSTANCE.loge("LoginActivity", "Le token Facebook vient de changer !!");
                BaseActivity.saveLoginPassword(currentAccessToken.getToken());
            }
        };

        accessTokenTracker.startTracking();

        // Writes the Facebook names under the same keys loadEditViews uses to pre-fill the name
        // fields. This tracker is held only in a local variable, so onDestroy does not stop it.
        ProfileTracker profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Utils.INSTANCE.loge("LoginActivity", "Le profil Facebook vient de changer !!");
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("firstname", currentProfile.getFirstName());
                editor.putString("lastname", currentProfile.getLastName());
                editor.apply();
            }
        };

        profileTracker.startTracking();

        // With no Facebook session the current token is null, so getToken throws; the catch only
        // logs it and the stored password stays as it was.
        try {
            accessToken = AccessToken.getCurrentAccessToken();
            BaseActivity.saveLoginPassword(accessToken.getToken());
        } catch (Exception e) {
            Utils.INSTANCE.loge("LoginActivity", "Impossible de récupérer le token - erreur : " + e.getMessage());
        }
    }

    /**
     * Sends the email as a GET query parameter. The overlay is shown first and hidden on both the
     * response and the error path. Success depends on the "statusCode" field in the body, not on
     * the HTTP status alone.
     */
    private void forgotPasswordRequest() {
        setLoadingViewVisible();

        ANRequest.GetRequestBuilder builder = Network.Builder.Companion.get(URL.RESET_PASSWORD)
                .setTag(UrlTag.RESET_PASSWORD)
                .addQueryParameter("email", mMail.getText().toString())
                .addQueryParameter("urlRedirect", "home");

        Network.Companion.request(builder).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getInt throws when "statusCode" is missing or not a number, and that failure
                    // is reported as a connectivity error.
                    int statusCode = response.getInt("statusCode");
                    if (statusCode == 200) {
                        new SnackBar(findViewById(android.R.id.content)).show("Un message vous a été envoyé par mail.", 0);
                    } else {
                        Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                        new SnackBar(findViewById(android.R.id.content)).show("ERREUR : impossible de réinitialiser le mot de passe", 0);
                    }
                } catch (JSONException e) {
                    Utils.INSTANCE.loge("LoginActivity", "Erreur : " + e.getMessage());
                    new SnackBar(findViewById(android.R.id.content)).show(getString(R.string.error_connectivity), 0);
                }

                setLoadingViewGone();
            }

            @Override
            public void onError(ANError anError) {
                // handle error
                new SnackBar(findViewById(android.R.id.content)).show(getString(R.string.error_connectivity), 0);
                setLoadingViewGone();
            }
        });
    }

    /**
     * Si l'utilisateur est déjà connecté via Facebook, on récupère le token
     * de connexion et on fait un appel à l'api afin de le connecter
     * automatiquement.
     */
    public static void loginWithFacebook() {
        accessToken = AccessToken.getCurrentAccessToken();
        // Si l'utilisateur est déjà connecté et que son token n'a pas expiré
        if (accessToken != null && !accessToken.isDataAccessExpired()) {
            BaseActivity.saveLoginPassword(accessToken.getToken());
            Utils.INSTANCE.logw("LoginActivity", "Le token existe déjà");
            loginRequest(mContext, true);
        } else {
            Utils.INSTANCE.loge("LoginActivity", "Le token Facebook à expiré !");
            Variables.IS_LOGGED_IN = false;
            Variables.BASE_ACTIVITY.setUpFragment();
            Variables.BASE_ACTIVITY.setNotLoggedInLayout();
        }
    }

    /**
     * Static so BaseActivity can run silent logins. It sends the stored email and password rather
     * than the form fields, so every caller saves them first. With auto true there is no overlay,
     * errors appear as toasts, and the activity is not finished.
     */
    static void loginRequest(final Activity context, Boolean auto) {
        // In non-auto mode mContext must be a created instance whose loadEditViews has set
        // mLoadingView.
        if (!auto) mContext.setLoadingViewVisible();

        ANRequest.PostRequestBuilder builder = Network.Builder.Companion.post(URL.LOGIN)
                .setTag(UrlTag.LOGIN)
                .setContentType("multipart/form-data")
                .addBodyParameter("email", Utils.INSTANCE.getLoginEmail())
                .addBodyParameter("password", BaseActivity.getLoginPassword())
                .addBodyParameter("language", BaseActivity.getLanguage());

        Network.Companion.request(builder).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs before the status is checked, so the fragment is rebuilt on every parsed
                // response, successful or not.
                Variables.BASE_ACTIVITY.setUpFragment();
                try {
                    int statusCode = response.getInt("statusCode");

                    if (statusCode == 200) {
                        // Maps the "subscriber" object onto User with Gson. A missing "subscriber"
                        // throws JSONException and is handled as a failed login.
                        User user = new Gson().fromJson(response.getJSONObject("subscriber").toString(), User.class);

                        SharedPreferences.Editor editor = BaseActivity.mPreferences.edit();
                        // Defaults to false when the config or its flag is absent, so the
                        // preference is always written with a real boolean.
                        boolean akosCBEnabled = false;
                        Config config = user.getConfig();

                        if (config != null) {
                            Utils.INSTANCE.logw("LoginActivity", "Config trouvé");
                            Boolean akosCB = config.getAkosCBEnabled();
                            if (akosCB != null)
                                akosCBEnabled = akosCB;
                        }

                        Utils.INSTANCE.logw("LoginActivity", "akosCBEnabled = " + akosCBEnabled);

                        editor.putBoolean("akosCbEnabled", akosCBEnabled);

                        // The id is written only when present, so a response without it leaves any
                        // earlier "usr_id" unchanged.
                        Integer usr_id = user.getUsr_id();
                        if (usr_id != null)
                            editor.putInt("usr_id", usr_id);
                        editor.putString("firstname", user.getUsr_firstname());
                        editor.putString("lastname", user.getUsr_lastname());
                        editor.putString("mobile", user.getUsr_mobile());
                        editor.putString("email", user.getUsr_email());
                        editor.putString("country", user.getUsr_country());

                        Boolean akosCBUser = user.isAkosCBUser();
                        // A missing flag is stored as false, never skipped.
                        editor.putBoolean("isAkosCbUser", (akosCBUser == null ? false : akosCBUser));
                        editor.putString("subscriber_code", user.getSubscriber_code());
                        editor.putString("service_code", user.getService_code());

                        // Fully qualified because com.facebook.Profile is imported under the same
                        // simple name.
                        fr.calnofen.allexi.model.Profile profile = user.getProfile();

                        if (profile != null) {
                            Utils.INSTANCE.loge("Login", profile.toString());
                            editor.putString("profile", new Gson().toJson(profile));
                        }

                        // The "login" flag and the profile are committed in one apply together
                        // with the fields above.
                        editor.putBoolean("login", true);
                        editor.apply();

                        Variables.IS_LOGGED_IN = true;

                        // Only an interactive login swaps BaseActivity to its logged-in layout and
                        // closes this screen. A silent login just leaves IS_LOGGED_IN set.
                        if (!auto) {
                            Variables.BASE_ACTIVITY.setLoggedInLayout();
                            mContext.finish();
                        }
                    } else {
                        // Any status other than 200 in a parsed body counts as a failed login and
                        // is reported as a connectivity error, not as bad credentials.
                        Utils.INSTANCE.loge("LoginActivity", "Erreur login : " + response.optString("statusMessage"));
                        Toast.makeText(context, context.getString(R.string.error_connectivity), Toast.LENGTH_LONG).show();

                        Variables.IS_LOGGED_IN = false;
                        if (!auto) mContext.setLoadingViewGone();
                        Variables.BASE_ACTIVITY.setNotLoggedInLayout();
                    }
                } catch (JSONException e) {
                    Utils.INSTANCE.loge("LoginActivity", "Erreur login : " + e.getMessage());
                    Toast.makeText(context, context.getString(R.string.error_connectivity), Toast.LENGTH_LONG).show();

                    Variables.IS_LOGGED_IN = false;
                    if (!auto) mContext.setLoadingViewGone();
                    Variables.BASE_ACTIVITY.setNotLoggedInLayout();
                }
            }

            @Override
            public void onError(ANError anError) {
                // handle error
                // Identifiants incorrects
                if (anError.getErrorCode() == 401) {
                    Utils.INSTANCE.loge("LoginActivity", "Erreur login : e-mail ou mot de passe invalide");
                    if (!auto) {
                        new SnackBar(mContext.findViewById(android.R.id.content)).show(mContext.getString(R.string.error_login_mdp_pass), 0);
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_login_mdp_pass), Toast.LENGTH_LONG).show();
                    }
                } else { // Problème de connexion
                    Utils.INSTANCE.loge("LoginActivity", "Erreur login : " + anError.getErrorDetail());
                    if (!auto) {
                        new SnackBar(mContext.findViewById(android.R.id.content)).show(mContext.getString(R.string.error_connectivity), 0);
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_connectivity), Toast.LENGTH_LONG).show();
                    }
                }

                // Every error path ends in the logged-out state and rebuilds BaseActivity's
                // fragment and layout.
                Variables.IS_LOGGED_IN = false;
                if (!auto) mContext.setLoadingViewGone();
                Variables.BASE_ACTIVITY.setUpFragment();
                Variables.BASE_ACTIVITY.setNotLoggedInLayout();
            }
        });
    }

    /**
     * Changes the action of the same event object to ACTION_CANCEL. The touch listener returns
     * false, so the view's own touch handling then receives a cancel rather than a release and
     * does not also act on the tap.
     */
    private void onClickClear(View v, MotionEvent event) {
        ((TextView) v).setText("");
        event.setAction(MotionEvent.ACTION_CANCEL);
    }

    /**
     * Clears the field when the finger lifts over the right-hand drawable; index 2 of
     * getCompoundDrawables is the right one. X is relative to the view, so with a 600 px wide view
     * and a 48 px icon a release at x ≥ 552 clears it.
     */
    private View.OnTouchListener loginTouchListener(final TextView v) {
        return (view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The right drawable exists only while the field has text or shows the error icon,
                // so the empty-field check is also what keeps a tap on the error icon from
                // clearing.
                if (v.getCompoundDrawables()[2] != null) {
                    if (event.getX() >= (v.getRight() - v.getLeft() - v.getCompoundDrawables()[2].getBounds().width()))
                        onClickClear(v, event);
                }
            }

            return false;
        };
    }

    /**
     * Shows the clear icon on the right only while the field has text, always keeping the given
     * left icon. A drawableLeft of 0 means no left icon, which is how the phone field is
     * configured.
     */
    private TextWatcher loginTextWatcher(final TextView v, final int drawableLeft) {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    v.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
                } else {
                    v.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, R.drawable.ic_clear, 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Pre-fills each field from preferences under the same key it is tagged with, since
     * onFocusChange saves the text back under that tag. The tags and the preference keys must
     * therefore stay identical.
     */
    private void loadEditViews(int type) {
        mName.setText(mPreferences.getString("lastname", ""));
        mName.setOnFocusChangeListener(this);
        mName.setTag("lastname");
        mName.setOnTouchListener(loginTouchListener(mName));
        mName.addTextChangedListener(loginTextWatcher(mName, R.drawable.ic_user));
        mEditTexts.put("lastname", mName);

        mFirstname.setText(mPreferences.getString("firstname", ""));
        mFirstname.setOnFocusChangeListener(this);
        mFirstname.setTag("firstname");
        mFirstname.setOnTouchListener(loginTouchListener(mFirstname));
        mFirstname.addTextChangedListener(loginTextWatcher(mFirstname, R.drawable.ic_user));
        mEditTexts.put("firstname", mFirstname);

        mPhone.setText(mPreferences.getString("mobile", ""));
        mPhone.setOnFocusChangeListener(this);
        mPhone.setTag("mobile");
        mPhone.setOnTouchListener(loginTouchListener(mPhone));
        mPhone.addTextChangedListener(loginTextWatcher(mPhone, 0));
        mEditTexts.put("mobile", mPhone);
        mPhone.setOnFocusChangeListener(this);

        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        mPassword.setOnTouchListener(loginTouchListener(mPassword));
        mPassword.addTextChangedListener(loginTextWatcher(mPassword, R.drawable.ic_key));

        mPassword.setTag("password");

        // The overlay is looked up here, so setLoadingViewVisible and setLoadingViewGone work only
        // after loadEditViews has run.
        mLoadingView = findViewById(R.id.loading_layout);

        mMail.setText(mPreferences.getString("email", ""));
        mMail.setOnFocusChangeListener(this);
        mMail.setTag("email");
        mMail.setOnTouchListener(loginTouchListener(mMail));
        mMail.addTextChangedListener(loginTextWatcher(mMail, R.drawable.ic_mail_24dp));
        mEditTexts.put("email", mMail);

        mMail.setOnFocusChangeListener(this);

        if (type == LOGIN) {
            logInSetup();
        } else if (type == SIGNIN) {
            // signInSetup declares IOException, and here it is only logged, leaving a partly set
            // up sign-up form.
            try {
                signInSetup();
            } catch (IOException ex) {
                Utils.INSTANCE.loge("LoginActivity", "loadEditViews - " + ex.getMessage());
            }
        }
    }

    /**
     * When a tagged field loses focus, it marks the field as an error if empty, strips a leading
     * zero from a phone, and then saves the text under the tag. When a phone or email field gains
     * focus, it opens that field's account suggestions instead.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText mEditText = mEditTexts.get(v.getTag());
        if (!hasFocus && mEditText != null) {
            int mIcon;

            switch ((String) v.getTag()) {
                case "mobile":
                    mIcon = 0;
                    setEditTextError(mEditText, mIcon);
                    // formatPhone writes the trimmed number back into mPhone before the save
                    // below, so the stored value has no leading zero.
                    formatPhone(((TextView) v).getText().toString());
                    break;
                case "firstname":
                    mIcon = R.drawable.ic_user;
                    setEditTextError(mEditText, mIcon);
                    break;
                case "lastname":
                    mIcon = R.drawable.ic_user;
                    setEditTextError(mEditText, mIcon);
                    break;
                case "email":
                    mIcon = R.drawable.ic_mail_24dp;
                    setEditTextError(mEditText, mIcon);
                    break;
                case "password":
                    mIcon = R.drawable.ic_key;
                    setEditTextError(mEditText, mIcon);
                    break;
            }

            // Saved even when the field is empty, so clearing a field also clears its preference.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString((String) v.getTag(), mEditText.getText().toString());
            editor.apply();

        } else {
            if (v.getTag() == "mobile") {

                try {
                    // showDropDown is used only while the field is attached to a window, and any
                    // failure is logged, so a focus change during layout cannot crash the screen.
                    if (ViewCompat.isAttachedToWindow(mPhone))
                        mPhone.showDropDown();

                } catch (Exception e) {
                    Utils.INSTANCE.loge("LoginActivity", "Impossible d'afficher le dropdown phone : " + e.getMessage());
                }
            } else if (v.getTag() == "email") {
                try {
                    if (ViewCompat.isAttachedToWindow(mMail))
                        mMail.showDropDown();


                } catch (Exception e) {
                    Utils.INSTANCE.loge("LoginActivity", "Impossible d'afficher le dropdown mail : " + e.getMessage());
                }
            }
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. In that case only the
     * status code is logged and no login or sign-up continues.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, boolean auto) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully
            Utils.INSTANCE.loge("LoginActivity", "signInResult:success");
            getProfileInformation(account, auto);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Utils.INSTANCE.loge("LoginActivity", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Removes a single leading '0' and writes the result into mPhone, whatever field the text came
     * from. For example, "0612345678" becomes "612345678", while "00123" becomes "0123". Empty
     * input is returned unchanged.
     */
    private String formatPhone(String phone) {
        String mPhoneStr = phone;

        if (mPhoneStr.length() > 0) {
            if (mPhoneStr.charAt(0) == '0') {
                mPhoneStr = mPhoneStr.substring(1);
                mPhone.setText(mPhoneStr);
            }
        }

        return mPhoneStr;
    }

    /**
     * Sets up the sign-up form. getRegId runs asynchronously, so the push token reaches
     * preferences only when it arrives. signInRequest sends whatever "regId" holds at that moment.
     */
    private void signInSetup() throws IOException {
        getRegId();
        mLoginTitle.setText(R.string.signin_title);
        mLostPassword.setVisibility(View.GONE);

        // Each phrase is mapped to the listener that opens the terms page, with one entry per
        // translation of the text. The phrases must match the wording in mCGUText for
        // Utils.makeLinks to have anything to attach.
        Map<String, View.OnClickListener> cgu = new HashMap<String, View.OnClickListener>();
        final Intent cguIntent = new Intent(this, SimpleWebActivity.class);
        cguIntent.putExtra("web_title", getString(R.string.cgu_title));
        cguIntent.putExtra("web_url", "https://reservation.taxi-booking.example/cgu");
        cgu.put("conditions générales d'utilisation", view -> startActivity(cguIntent));
        cgu.put("General Conditions Of Use", view -> startActivity(cguIntent));
        cgu.put("gebruiksvoorwaarden van de app", view -> startActivity(cguIntent));
        Utils.INSTANCE.makeLinks(mCGUText, cgu);

        Map<String, View.OnClickListener> privacyPolicy = new HashMap<String, View.OnClickListener>();
        final Intent privacyIntent = new Intent(this, SimpleWebActivity.class);
        privacyIntent.putExtra("web_title", getString(R.string.privacy_policy_title));
        privacyIntent.putExtra("web_url", "https://reservation.taxi-booking.example/politique-de-confidentialite");
        privacyPolicy.put("politique de confidentialité", view -> startActivity(privacyIntent));
        privacyPolicy.put("privacy policy", view -> startActivity(privacyIntent));
        privacyPolicy.put("privacybeleid", view -> startActivity(privacyIntent));
        Utils.INSTANCE.makeLinks(mPrivacyPolicyText, privacyPolicy);

        // Switches the field to email input, while logInSetup uses plain text so a login name can
        // also be typed.
        mMail.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mMail.setHint(getString(R.string.mail));

        mSpinnerCountries = findViewById(R.id.countries);
        List<CountriesModel> countriesModels = getCountries();
        CountriesAdapter adapter = new CountriesAdapter(this, countriesModels);
        mSpinnerCountries.setAdapter(adapter);
        // The initial selection is the SIM country, or position 0 (the first country by name) when
        // none matches.
        mSpinnerCountries.setSelection(getSimCountryPosition(countriesModels));
        mSpinnerCountries.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recolours the dial code in the spinner's displayed child after every selection.
                TextView countryTxt = parent.getChildAt(0).findViewById(R.id.country_code);
                countryTxt.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorPrimary));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Not implemented
            }
        });

        // Strips the selected dial code from a pre-filled phone so it is not added twice later.
        // For example, dial code "+41" with a field of "+41791234567" leaves "791234567". The list
        // is null only if getCountries failed.
        if (countriesModels != null) {
            String tmpCc = countriesModels.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode();
            int ccLength = tmpCc.length();
            if (mPhone.getText().toString().length() > 0) {
                if (mPhone.getText().toString().startsWith(tmpCc)) {
                    mPhone.setText(mPhone.getText().toString().substring(ccLength));
                }
            }
        }

        // After validation, the number is trimmed of a leading zero and prefixed with the dial
        // code, then shown for confirmation; nothing is sent until the user confirms.
        findViewById(R.id.button_action).setOnClickListener(view -> {
            if (isSignInValid()) {
                String phone = getPhoneStr();
                phone = getPhoneWithCountry(phone);
                dialogConfirmPhone(phone, SIGNIN);
            }
        });
    }

    /**
     * Hides the sign-up-only parts (names, phone, terms and privacy) and shows the forgot-password
     * link.
     */
    private void logInSetup() {
        mMail.setInputType(InputType.TYPE_CLASS_TEXT);
        mMail.setHint(getString(R.string.mail_or_login));
        mLostPassword.setVisibility(View.VISIBLE);

        mCGULayout.setVisibility(View.GONE);
        mPrivacyPolicyLayout.setVisibility(View.GONE);
        layoutName.setVisibility(View.GONE);
        mPhoneLayout.setVisibility(View.GONE);
        Button btnAction = findViewById(R.id.button_action);
        btnAction.setText(getString(R.string.login));

        mLoginTitle.setText(R.string.login_title);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.login_title));

        // The password is stored as the SSO token with type "0", then saved as BaseActivity's
        // login email and password, which loginRequest reads.
        btnAction.setOnClickListener(view -> {
            if (isLogInValid()) {
                SignInModel model = new SignInModel();
                model.setSsoToken(mPassword.getText().toString());
                model.setSsoType("0");
                model.setEmail(mMail.getText().toString());
                model.setLanguage(Utils.INSTANCE.getLangageIso639());

                saveLoginCredentials(model);
                BaseActivity.saveLoginEmail("0", mMail.getText().toString());
                BaseActivity.saveLoginPassword(mPassword.getText().toString());

                // Envoie de la requête de connexion
                loginRequest(mContext, false);
            }
        });
    }

    /**
     * Static entry point that uses mContext's launcher, so a LoginActivity instance must exist and
     * be registered. The result comes back through rcSigninResultLauncher.
     */
    public static void signInWithGplus(boolean auto) {
        Intent signInIntent = BaseActivity.mGoogleSigninClient.getSignInIntent();
        signInIntent.putExtra("auto", auto);
        mContext.rcSigninResultLauncher.launch(signInIntent);
    }

    /**
     * Silent Google login using the last signed-in account's ID token as the password. With no
     * cached account it shows BaseActivity's logged-out state instead of prompting the user.
     */
    public static void loginInWithGplus(Activity context, boolean auto) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            BaseActivity.saveLoginPassword(account.getIdToken());
            loginRequest(context, auto);
        } else {
            Utils.INSTANCE.loge("LoginActivity", "Le token Google à expiré !");
            Variables.IS_LOGGED_IN = false;
            Variables.BASE_ACTIVITY.setUpFragment();
            Variables.BASE_ACTIVITY.setNotLoggedInLayout();
        }

    }

    /**
     * Fetches the push registration token and stores it under "regId" in BaseActivity's
     * preferences. On failure it only logs, so the key keeps its previous value or stays unset.
     */
    private void getRegId() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Utils.INSTANCE.loge("LoginActivity", "FirebaseMessaging - get token - Impossible de récupérer le token : " + task.getException());
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();

            // Log
            String msg = "FirebaseMessaging - get token - TOKEN = $token";
            BaseActivity.mPreferences.edit().putString("regId", token).apply();
            Utils.INSTANCE.loge("LoginActivity", msg);
        });
    }

    /**
     * Parses the country list once and caches it sorted by name. On a parsing error this call
     * returns null, but mCountriesList is already non-null, so a later call returns whatever
     * entries were added before the failure.
     */
    private List<CountriesModel> getCountries() {
        if (mCountriesList == null) {
            try {
                mCountriesList = new ArrayList<>();

                String text = Utils.INSTANCE.readEncodedJsonString();
                JSONArray json = new JSONArray(text);

                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);
                    CountriesModel countries = new CountriesModel();

                    countries.setNumber(object.getString("code"));
                    countries.setName(object.getString("name"));
                    countries.setDialCode(object.getString("dial_code"));

                    mCountriesList.add(countries);
                }

                // Sorts with this activity's compare, so the order, and with it every spinner
                // position used elsewhere, is alphabetical by name.
                Collections.sort(mCountriesList, this);

                return mCountriesList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return mCountriesList;
        }

        return null;
    }

    /**
     * Matches the SIM's ISO country, upper-cased, against each entry's "code" value as stored by
     * setNumber. It returns the first match, or 0 when there is no match or no TelephonyManager.
     */
    private int getSimCountryPosition(List<CountriesModel> mCountries) {
        int position = 0;

        TelephonyManager manager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (manager != null) {
            String country = manager.getSimCountryIso().toUpperCase(Locale.getDefault());
            for (int i = 0; i < mCountries.size(); i++) {
                if (mCountries.get(i).getNumber().equals(country.toUpperCase(Locale.getDefault()))) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    /**
     * Fetching user's information name, email
     *
     * @param acct : Compte de l'utilisateur connecté
     */
    public void getProfileInformation(GoogleSignInAccount acct, boolean auto) {
        // A null account ends the flow with only a log entry, so no login or sign-up follows.
        if (acct == null) {
            Utils.INSTANCE.loge("GoogleSignInAccount", "====================== ACCOUNT IS NULL ======================");
            return;
        }

        try {
            SignInModel model = new SignInModel();
            model.setFirstname(acct.getGivenName());
            model.setLastname(acct.getFamilyName());
            // The Google ID token goes in as the SSO token under type "2", and
            // saveLoginCredentials stores it as "password".
            model.setSsoToken(acct.getIdToken());
            model.setSsoType("2");
            model.setEmail(acct.getEmail());
            model.setLanguage(Utils.INSTANCE.getLangageIso639());

            saveLoginCredentials(model);
            BaseActivity.saveLoginEmail("2", acct.getEmail());

            // Reads the type from the intent again instead of the value captured in onCreate. Both
            // come from the same intent, so they agree.
            if (getIntent().getIntExtra("type", LOGIN) == LOGIN) {
                loginRequest(mContext, auto);
            } else {
                requestPhoneNumber();
            }
        } catch (Exception e) {
            Utils.INSTANCE.loge("GoogleSignInAccount", "Une erreur est survenue pendant l'authentification Google");
        }
    }

    /**
     * Writes the model's fields into this activity's preferences, which later feed the sign-up
     * request and pre-fill the form. Null fields are written too, but a null token leaves any
     * existing "password" unchanged.
     */
    private void saveLoginCredentials(SignInModel model) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("firstname", model.getFirstname());
        editor.putString("lastname", model.getLastname());
        editor.putString("mobile", model.getMobile());
        editor.putString("country", model.getCountry());
        editor.putString("email", model.getEmail());
        editor.putString("sso_type", model.getSsoType());
        editor.putString("language", Utils.INSTANCE.getLangageIso639());
        if (model.getSsoToken() != null)
            editor.putString("password", model.getSsoToken());
        editor.apply();
    }

    /**
     * Asks a social sign-up for a phone and country in a dialog. On OK it writes "mobile" and the
     * dial code as "country" to preferences and then calls signInRequest, which reads them back.
     */
    private void requestPhoneNumber() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li != null) {
            View view = li.inflate(R.layout.dialog_phone, null);

            AlertDialog.Builder subBuilder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogMaterialTheme));

            subBuilder.setView(view);
            AlertDialog subAlert = subBuilder.create();
            subAlert.show();

            TextView title = view.findViewById(R.id.dialog_title);
            title.setText(R.string.your_phone_number);

            final EditText mobile = view.findViewById(R.id.telephone);
            mobile.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Keeps the soft keyboard open whenever the dialog's phone field has focus.
                    subAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

            Spinner countries = view.findViewById(R.id._dialog_countries);
            List<CountriesModel> countriesModels = getCountries();
            CountriesAdapter adapter = new CountriesAdapter(this, countriesModels);
            countries.setAdapter(adapter);
            countries.setSelection(getSimCountryPosition(countriesModels));

            // Strips the selected dial code from any text already in the field, in the same way
            // signInSetup does for the main form.
            String tmpCc = countriesModels.get(countries.getSelectedItemPosition()).getDialCode();
            int ccLength = tmpCc.length();
            if (mobile.getText().toString().length() > 0) {
                if (mobile.getText().toString().substring(0, ccLength).equals(tmpCc)) {
                    mobile.setText(mobile.getText().toString().substring(ccLength));
                }
            }

            Button cancel = view.findViewById(R.id.btn_left);
            cancel.setOnClickListener(v -> subAlert.dismiss());

            Button mOK = view.findViewById(R.id.btn_right);
            mOK.setOnClickListener(v -> {
                String mPhoneStr = mobile.getText().toString();
                if (mPhoneStr.length() > 0) {
                    // The leading zero is stripped here before the length check below, so a local
                    // number typed with its zero passes.
                    if (mPhoneStr.charAt(0) == '0') {
                        mPhoneStr = mPhoneStr.substring(1);
                        mobile.setText(mPhoneStr);
                    }
                }

                // At spinner position 15 the number must be exactly 9 characters after that strip;
                // "0612345678" passes, while "612345" is refused and gets focus.
                if (countries.getSelectedItemPosition() == 15) {
                    if (mobile.getText().length() != 9) {
                        mobile.setError("Le numéro de téléphone n'est pas correct");
                        mobile.requestFocus();
                        return;
                    }
                }

                mPhoneStr = mobile.getText().toString();

                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("mobile", mPhoneStr);
                // Stores the dial code, not the ISO code, because signInRequest and
                // ConfirmSmsActivity build the full number as country + mobile.
                editor.putString("country", mCountriesList.get(countries.getSelectedItemPosition()).getDialCode());
                editor.apply();

                signInRequest();

                subAlert.dismiss();
            });
        } else {
            Utils.INSTANCE.loge("LoginActivity", "Impossible d'afficher le dialog de téléphone requis");
        }
    }

    /**
     * Reads the account out of a Google sign-in result intent. If one is found, its token and
     * email are saved (after signing out of the client). If not, it signs out and restarts an
     * interactive sign-in 100 ms later on the main thread, which needs a live mContext.
     */
    static void getNewToken(Intent intent) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
        GoogleSignInAccount acct = null;
        if (result != null) {
            acct = result.getSignInAccount();
        }

        if (acct != null) {
            BaseActivity.saveLoginPassword(acct.getIdToken());
            BaseActivity.mGoogleSigninClient.signOut();
            BaseActivity.saveLoginEmail("2", acct.getEmail());
            BaseActivity.saveLoginPassword(acct.getIdToken());
        } else {
            Utils.INSTANCE.logd("GoogleSignInAccount", "acct is null");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                BaseActivity.mGoogleSigninClient.signOut();
                signInWithGplus(false);
            }, 100);
        }
    }

    /**
     * Has the same side effect as formatPhone, so reading the phone also rewrites the field.
     */
    private String getPhoneStr() {
        return formatPhone(mPhone.getText().toString());
    }

    /**
     * Concatenates the dial code for the spinner's current position with the number, so the
     * spinner and mCountriesList must use the same ordering.
     */
    private String getPhoneWithCountry(String mPhoneStr) {
        return mCountriesList.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode() + mPhoneStr;
    }

    private String getCountry() {
        return mCountriesList.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode();
    }

    /**
     * Runs after the user confirms the phone: it saves the form as an email/password account and
     * stores the password. Sign-up revalidates and sends signInRequest; login revalidates and goes
     * to SMS confirmation. Note that phone here already carries the dial code.
     */
    private void confirmSMS(String phone, int type) {
        SignInModel model = new SignInModel();
        model.setSsoType("0");
        model.setEmail(mMail.getText().toString());
        model.setFirstname(mFirstname.getText().toString());
        model.setLastname(mName.getText().toString());
        model.setMobile(getPhoneStr());
        model.setCountry(getCountry());
        model.setLanguage(Utils.INSTANCE.getLangageIso639());

        saveLoginCredentials(model);
        BaseActivity.saveLoginEmail("0", mMail.getText().toString());
        BaseActivity.saveLoginPassword(mPassword.getText().toString());

        if (type == SIGNIN && isSignInValid()) {
            signInRequest();
        } else if (type == LOGIN && isLogInValid()) {
            startActivityConfirmSMS(getPhoneWithCountry(phone));
        }
    }

    /**
     * Finishes this activity so that going back from ConfirmSmsActivity does not return to the
     * form.
     */
    private void startActivityConfirmSMS(String phone) {
        Intent confirmSMSIntent = new Intent(this, ConfirmSmsActivity.class);
        confirmSMSIntent.putExtra("phone", phone);
        startActivity(confirmSMSIntent);
        finish();
    }

    private void startActivityEditPhone() {
        startActivity(new Intent(this, EditPhoneActivity.class));
        finish();
    }

    /**
     * Shows the number for confirmation; the dialog cannot be dismissed by tapping outside it.
     * "Edit" only navigates away for LOGIN, while for sign-up it just closes so the form can be
     * corrected. "OK" passes the shown number on to confirmSMS.
     */
    private void dialogConfirmPhone(String mPhoneStr, int type) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li != null) {
            View view = li.inflate(R.layout.dialog_confirm_phone, null);

            AlertDialog.Builder subBuilder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(this, R.style.AlertDialogMaterialTheme));

            subBuilder.setView(view);
            AlertDialog confirmPhone = subBuilder.create();
            confirmPhone.setCanceledOnTouchOutside(false);
            confirmPhone.show();

            TextView mPhoneTxt = view.findViewById(R.id.confirm_phone_number);
            mPhoneTxt.setText(mPhoneStr);

            Button edit = view.findViewById(R.id.btn_edit);
            edit.setOnClickListener(v -> {
                confirmPhone.dismiss();
                if (type == LOGIN) {
                    startActivityEditPhone();
                }
            });

            Button mOK = view.findViewById(R.id.btn_ok);
            mOK.setOnClickListener(v -> {
                confirmPhone.dismiss();
                confirmSMS(mPhoneStr, type);
            });
        } else {
            Utils.INSTANCE.loge("LoginActivity", "Impossible d'afficher le dialog de confirmation" + "du numéro de téléphone");
        }
    }

    /**
     * setup accounts dans le champ mail et le champ téléphone
     */
    private void setupAccountAutocomplete() {
        // Suggestions are built only when both permissions are already granted; this never
        // requests them. Without them, the fields have no dropdown adapters.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccounts();
            // Sets remove duplicate account names, so the dropdown order follows HashSet
            // iteration, not the account order. A name can land in both lists if it matches both
            // patterns.
            Set<String> emailSet = new HashSet<>();
            Set<String> phoneSet = new HashSet<>();

            for (Account account : accounts) {
                Utils.INSTANCE.logd("LoginActivity", "setupAccountAutocomplete : account name = " + account.name);

                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emailSet.add(account.name);
                }

                if (Patterns.PHONE.matcher(account.name).matches()) {
                    phoneSet.add(account.name);
                }
            }

            ArrayAdapter<String> mailAdapter = new ArrayAdapter<>(this, R.layout.account_dropdown_item, new ArrayList<>(emailSet));
            mMail.setAdapter(mailAdapter);
            mailAdapter.notifyDataSetChanged();

            ArrayAdapter<String> phoneAdapter = new ArrayAdapter<>(this, R.layout.account_dropdown_item, new ArrayList<>(phoneSet));
            mPhone.setAdapter(phoneAdapter);

            mMail.requestFocus();

            Handler handler = new Handler(Looper.getMainLooper());
            // The 700 ms delay gives the window time to attach before showDropDown. The attachment
            // check and the catch handle the activity being closed during that delay.
            handler.postDelayed(() -> {
                try {
                    if (ViewCompat.isAttachedToWindow(mMail))
                        mMail.showDropDown();

                } catch (Exception e) {
                    Utils.INSTANCE.loge("LoginActivity", "Impossible d'afficher le dropdown mail : " + e.getMessage());
                }
            }, 700);
        }
    }

    /**
     * These getters read back what saveLoginCredentials, onFocusChange and the phone dialog
     * stored, so signInRequest sends the saved values rather than the live fields.
     */
    private String getFirstName() {
        return mPreferences.getString("firstname", "");
    }

    private String getLastName() {
        return mPreferences.getString("lastname", "");
    }

    private String getMobile() {
        return mPreferences.getString("mobile", "");
    }

    private String getSigninEmail() {
        String mail = mPreferences.getString("email", "");
        Utils.INSTANCE.loge("LoginActivity", "mail = " + mail);
        return mail;
    }

    private String getSigninCountry() {
        return mPreferences.getString("country", "");
    }

    /**
     * Posts the sign-up from preferences, including the push token under "mobileToken". On success
     * it saves the new "usr_id" and opens SMS confirmation for country + mobile; any other status
     * shows a specific or generic message and leaves the user on the form.
     */
    private void signInRequest() {
        try {
            setLoadingViewVisible();
            ANRequest.PostRequestBuilder builder = Network.Builder.Companion.post(URL.AUTH)
                    .setTag(UrlTag.AUTH)
                    .setContentType("application/json")
                    .addBodyParameter("firstname", getFirstName())
                    .addBodyParameter("lastname", getLastName())
                    .addBodyParameter("mobile", getMobile())
                    .addBodyParameter("email", getSigninEmail())
                    .addBodyParameter("country", getSigninCountry())
                    .addBodyParameter("language", mPreferences.getString("language", ""))
                    .addBodyParameter("mobileType", "firebase")
                    .addBodyParameter("mobileToken", mPreferences.getString("regId", ""));

            Network.Companion.request(builder).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String state = "null";
                        // statusCode may arrive as a number or as text such as "400.3", so both
                        // forms are normalised to a string before the switch. Any other type fails
                        // the cast and is reported as a connectivity error.
                        Object statusCode = response.get("statusCode");
                        if (statusCode instanceof Integer)
                            state = statusCode.toString();
                        else
                            state = (String) statusCode;

                        switch (state) {
                            case "200":
                                // getInt throws if "id" is missing, and that is then reported as a
                                // connectivity error even though the status was 200.
                                int id = response.getInt("id");
                                Utils.INSTANCE.logi("LoginActivity", "IDENTIFIANT DU NOUVEAU COMPTE : " + id);
                                SharedPreferences.Editor editor = mPreferences.edit();
                                editor.putInt("usr_id", id);
                                editor.apply();

                                startActivityConfirmSMS(getSigninCountry() + getMobile());
                                break;
                            case "400.1":
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Adresse e-mail incorrecte", 0);
                                break;
                            case "400.2":
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Veuillez saisir votre genre (M. ou Mme.)", 0);
                                break;
                            case "400.3":
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Veuillez entrer votre prénom", 0);
                                break;
                            case "400.4":
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Veuillez entrer votre nom de famille", 0);
                                break;
                            case "400.5":
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Numéro de mobile incorrect", 0);
                                break;
                            case "400.6":
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Un compte existe déjà avec cette adresse e-mail", 0);
                                break;
                            case "400.7":
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Indicatif incorrect", 0);
                                break;
                            case "403":
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Vous avez dépassé la limite d'envoi de SMS", 0);
                                break;
                            default:
                                Utils.INSTANCE.loge("LoginActivity", "ERREUR : " + response.getString("statusMessage"));
                                new SnackBar(findViewById(android.R.id.content)).show("Une erreur est survenue", 0);
                                break;
                        }
                    } catch (JSONException e) {
                        Utils.INSTANCE.loge("LoginActivity", "Erreur inscription : " + e.getMessage());
                        new SnackBar(findViewById(android.R.id.content)).show(getString(R.string.error_connectivity), 0);
                    }

                    setLoadingViewGone();
                }

                @Override
                public void onError(ANError anError) {
                    new SnackBar(findViewById(android.R.id.content)).show("ERREUR : Impossible de finaliser l'inscription", 0);
                    setLoadingViewGone();
                }
            });
        } catch (Exception ex) {
            Utils.INSTANCE.loge("LoginActivity", "Erreur inscription : " + ex.getMessage());
            new SnackBar(findViewById(android.R.id.content)).show(getString(R.string.error_connectivity), 0);
            setLoadingViewGone();
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all empty fields are marked
     * at once. Because each failure requests focus, focus ends on the last one checked, in the
     * order name, first name, phone, email, password.
     */
    private boolean isSignInValid() {
        boolean valid = true;

        if (mName.getText().length() == 0) {
            valid = false;
            setEditTextError(mName, R.drawable.ic_user);

            mName.startAnimation(Utils.INSTANCE.shakeError());
            mName.requestFocus();
        }

        if (mFirstname.getText().length() == 0) {
            valid = false;
            setEditTextError(mFirstname, R.drawable.ic_user);

            mFirstname.startAnimation(Utils.INSTANCE.shakeError());
            mFirstname.requestFocus();
        }

        if (mPhone.getText().length() == 0) {
            valid = false;
            setEditTextError(mPhone, 0);

            mPhoneLayout.startAnimation(Utils.INSTANCE.shakeError());
            mPhone.requestFocus();
        }

        // Mirrors the rule in requestPhoneNumber: at position 15 the phone must be exactly 9
        // characters, but here it is checked before the leading zero is stripped.
        if (mSpinnerCountries.getSelectedItemPosition() == 15) {
            if (mPhone.getText().length() != 9) {
                valid = false;
                setEditTextError(mPhone, 0);

                mPhone.requestFocus();
            }
        }

        if (mMail.getText().length() == 0) {
            valid = false;
            setEditTextError(mMail, R.drawable.ic_mail_24dp);

            mMail.startAnimation(Utils.INSTANCE.shakeError());
            mMail.requestFocus();
        }

        if (mPassword.getText().length() == 0) {
            valid = false;
            setEditTextError(mPassword, R.drawable.ic_key);

            mPassword.startAnimation(Utils.INSTANCE.shakeError());
            mPassword.requestFocus();
        }

        return valid;
    }

    /**
     * Only marks empty fields, keeping the given left icon and putting the error icon on the
     * right. The next text change lets loginTextWatcher replace it with the clear icon.
     */
    private void setEditTextError(EditText editText, int icon) {
        if (editText.getText().length() == 0) {
            editText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.ic_error, 0);
        }
    }

    /**
     * Login needs only a non-empty email or login and password. Unlike sign-up, it moves no focus.
     */
    private boolean isLogInValid() {
        boolean valid = true;

        if (mMail.getText().length() == 0) {
            valid = false;
            setEditTextError(mMail, R.drawable.ic_mail_24dp);

            mMail.startAnimation(Utils.INSTANCE.shakeError());
        }

        if (mPassword.getText().length() == 0) {
            valid = false;
            setEditTextError(mPassword, R.drawable.ic_key);

            mPassword.startAnimation(Utils.INSTANCE.shakeError());
        }

        return valid;
    }

    /**
     * Shows the overlay with a fade and hides the keyboard, using the password field's window
     * token as the token of this window.
     */
    private void setLoadingViewVisible() {
        mLoadingView.setVisibility(View.VISIBLE);
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mLoadingView.startAnimation(inAnimation);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }

    /**
     * The overlay is set to GONE only when the fade-out ends, so it keeps covering the form for
     * the whole animation.
     */
    private void setLoadingViewGone() {
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mLoadingView.startAnimation(outAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The token tracker is static and could be shared across instances, so tracking is stopped
        // only if it is still running.
        if (accessTokenTracker != null && accessTokenTracker.isTracking())
            accessTokenTracker.stopTracking();
    }

    @Override
    public int compare(CountriesModel lhs, CountriesModel rhs) {
        // Orders countries by name using String.compareTo, which is case-sensitive and compares
        // character codes, so spinner positions depend on exactly how names are spelled in the
        // data.
        return lhs.getName().compareTo(rhs.getName());
    }
}
