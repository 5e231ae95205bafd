/*
 * Lets the user confirm a new account by typing a 4-character code sent by SMS or, when the SMS
 * activation setting is off, by mail. onCreate picks the wording and icons for the mode, then
 * wires the pin field so that reaching 4 characters calls checkSmsCode. checkSmsCode posts the
 * code with the stored user id and login password and, on status 200, reruns the login request and
 * closes the screen. The resend button saves the shown phone under "mobile" in the default
 * preferences before resendSmsCode posts it with the user id. Both requests report failures in a
 * snack bar and hide the loading overlay through setLoadingViewGone.
 */
package fr.calnofen.allexi.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import fr.alloangerstaxi.android.R;
import fr.calnofen.allexi.components.SnackBar;
import fr.calnofen.allexi.components.codeinput.PinCode;
import fr.calnofen.allexi.network.Network;
import fr.calnofen.allexi.network.URL;
import fr.calnofen.allexi.network.UrlTag;
import fr.calnofen.allexi.utils.Utils;
import fr.calnofen.allexi.utils.Variables;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmSmsActivity extends AppCompatActivity {
    private final String TAG = "ConfirmSmsActivity";
    /**
     * Overlay that checkSmsCode fades in and that both requests' callbacks fade out.
     */
    private View mLoadingView;
    /**
     * Default preferences holding "usr_id", read by both requests with -1 when missing, and
     * "mobile", written by the resend button and read by resendSmsCode.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_sms);
        mLoadingView = findViewById(R.id.loading_layout);
        MaterialTextView telephone = findViewById(R.id.telephone);
        MaterialTextView phoneTitle = findViewById(R.id.phone_title);
        LinearLayout phoneLayout = findViewById(R.id.phone_layout);
        PinCode inputCode = findViewById(R.id.pin_code);
        TextView modifyPhone = findViewById(R.id.wrong_phone);
        MaterialButton mResendCode = findViewById(R.id.resend_code);
        final Bundle extras = getIntent().getExtras();
        // Without extras there is no phone number to show, so the error is logged and the screen
        // closes before any listener is wired.
        if (extras == null) {
            Utils.INSTANCE.loge(TAG, "Impossible de récupérer le numéro de téléphone");
            ConfirmSmsActivity.this.finish();
            return;
        }
        // Mail mode hides the phone row and uses the mail icon. SMS mode shows the phone from the
        // "phone" extra, or an empty string when that extra is absent.
        if (!Variables.SPE.settings.getActivationCompteParSMS()) {
            phoneTitle.setText(R.string.confirm_account_mail_desc);
            phoneLayout.setVisibility(View.GONE);
            mResendCode.setIcon(ContextCompat.getDrawable(ConfirmSmsActivity.this, R.drawable.ic_mail_24dp));
        } else {
            phoneTitle.setText(R.string.confirm_account_sms_desc);
            phoneLayout.setVisibility(View.VISIBLE);
            telephone.setText(extras.getString("phone", ""));
            mResendCode.setIcon(ContextCompat.getDrawable(ConfirmSmsActivity.this, R.drawable.baseline_sms_24));
        }
        // Forces the soft keyboard to stay visible once the pin field gains focus. The mode is set
        // on the whole window and is not reset when focus leaves.
        inputCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable code) {
                // Runs on every change that leaves exactly 4 characters, so editing a full code
                // into another 4-character value sends a new check. Shorter input never triggers
                // one.
                if (inputCode.length() == 4) {
                    checkSmsCode(inputCode);
                }
            }
        });
        // Opens EditPhoneActivity without finishing this screen, so going back returns here.
        modifyPhone.setOnClickListener(view -> {
            Intent intent = new Intent(ConfirmSmsActivity.this, EditPhoneActivity.class);
            startActivity(intent);
        });
        mResendCode.setOnClickListener(view -> {
            SharedPreferences.Editor editor = mPreferences.edit();
            // resendSmsCode reads the phone back from preferences, so it must be saved here first.
            // The button is disabled before the request is sent, which blocks repeated taps.
            editor.putString("mobile", telephone.getText().toString());
            editor.apply();
            mResendCode.setEnabled(false);
            resendSmsCode();
        });
    }

    /**
     * Posts the saved phone and user id as multipart form fields and maps the response's
     * statusCode to a message: 200 means sent, 403 means the sending limit is reached and 400
     * means a bad user id. Any other code shows nothing.
     */
    private void resendSmsCode() {
        String phone = mPreferences.getString("mobile", "");
        int usrId = mPreferences.getInt("usr_id", -1);
        ANRequest.PostRequestBuilder req =
                Network.Builder.Companion.post(URL.RESEND_SMS).setTag(UrlTag.RESEND_SMS)
                        .setContentType("multipart/form-data")
                        .addBodyParameter("phone", phone)
                        .addBodyParameter("userId", String.valueOf(usrId));
        Utils.INSTANCE.logd(TAG, "resendSmsCode : Phone = " + phone);
        Network.Companion.request(req).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int statusCode = response.getInt("statusCode");
                    switch (statusCode) {
                        case 200:
                            new SnackBar(findViewById(android.R.id.content))
                                    .show("Le SMS \u00e0 correctement \u00e9t\u00e9 envoy\u00e9", 0);
                            break;
                        case 403:
                            Utils.INSTANCE.loge(TAG, "ERREUR : " + response.getString("statusMessage"));
                            new SnackBar(findViewById(android.R.id.content))
                                    .show("ERREUR : vous avez atteint la limite d'envoi de SMS", 0);
                            break;
                        case 400:
                            Utils.INSTANCE.loge(TAG, "ERREUR : " + (response.getString("statusMessage")));
                            new SnackBar(findViewById(android.R.id.content))
                                    .show("ERREUR : L'id utilisateur est incorrect", 0);
                            break;
                    }
                    // Reached for every status that parses, including codes not listed above.
                    setLoadingViewGone();
                } catch (JSONException e) {
                    Utils.INSTANCE.loge(TAG, "Erreur, impossible de renvoyer le code SMS : " + e.getMessage());
                    new SnackBar(findViewById(android.R.id.content))
                            .show("ERREUR : Impossible de renvoyer le code SMS", 0);
                    setLoadingViewGone();
                }
            }

            @Override
            public void onError(ANError anError) {
                new SnackBar(findViewById(android.R.id.content))
                        .show("ERREUR : Impossible de renvoyer le code SMS", 0);
                setLoadingViewGone();
            }
        });
    }

    /**
     * Joins the non-null characters of the pin in order, so empty slots are skipped rather than
     * padded. For example, '1', '2', null, '4' becomes "124".
     */
    private void checkSmsCode(PinCode inputCode) {
        int usrId = mPreferences.getInt("usr_id", -1);
        StringBuilder smsCode = new StringBuilder();
        for (Character code : inputCode.getCode()) {
            if (code != null) {
                smsCode.append(code.toString());
            }
        }
        // Unlike the resend request, this one is form-urlencoded and also carries the login
        // password taken from BaseActivity.
        ANRequest.PostRequestBuilder req =
                Network.Builder.Companion.post(URL.CHECK_SMS).setTag(UrlTag.CHECK_SMS)
                        .setContentType("application/x-www-form-urlencoded")
                        .addUrlEncodeFormBodyParameter("userId", Integer.toString(usrId))
                        .addUrlEncodeFormBodyParameter("password", BaseActivity.getLoginPassword())
                        .addUrlEncodeFormBodyParameter("smsCode", smsCode.toString());
        Network.Companion.request(req).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int statusCode = response.getInt("statusCode");
                    switch (statusCode) {
                        case 200:
                            Utils.INSTANCE.logi(TAG, response.getString("statusMessage"));
                            // On success the login is rerun with LoginActivity's stored context
                            // and the flag false. The keyboard is then hidden and this screen
                            // finishes.
                            LoginActivity.loginRequest(LoginActivity.mContext, false);
                            hideKeyboard(ConfirmSmsActivity.this);
                            ConfirmSmsActivity.this.finish();
                            break;
                        case 403:
                            Utils.INSTANCE.loge(TAG, "ERREUR : " + response.getString("statusMessage"));
                            new SnackBar(findViewById(android.R.id.content))
                                    .show("ERREUR : Le nombre de demande a été dépassé", 0);
                            break;
                        case 400:
                            Utils.INSTANCE.loge(TAG, "ERREUR : " + (response.getString("statusMessage")));
                            new SnackBar(findViewById(android.R.id.content))
                                    .show("ERREUR : L'id utilisateur est incorrect", 0);
                            break;
                    }
                } catch (JSONException e) {
                    Utils.INSTANCE.loge("LoginActivity", "Erreur inscription : " + e.getMessage());
                    new SnackBar(findViewById(android.R.id.content))
                            .show("ERREUR : Impossible de valider le code SMS", 0);
                }
                // Sits outside the try block, so the overlay is hidden for every response, whether
                // or not it parses.
                setLoadingViewGone();
            }

            @Override
            public void onError(ANError anError) {
                new SnackBar(findViewById(android.R.id.content))
                        .show("ERREUR : Impossible de valider le code SMS", 0);
                setLoadingViewGone();
            }
        });
        // Shown after the request is handed to the networking library. Its callbacks, not this
        // method, hide the overlay again.
        setLoadingViewVisible();
    }

    /**
     * Makes the overlay visible before the fade-in starts, and also closes the keyboard.
     */
    private void setLoadingViewVisible() {
        mLoadingView.setVisibility(View.VISIBLE);
        Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mLoadingView.startAnimation(animFadeIn);
        hideKeyboard(ConfirmSmsActivity.this);
    }

    /**
     * The view is set to GONE only when the fade-out ends, so it stays visible while it fades.
     */
    private void setLoadingViewGone() {
        Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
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
        mLoadingView.startAnimation(animFadeOut);
    }

    /**
     * Public and accepts any activity. It does nothing when the input method service is
     * unavailable.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
