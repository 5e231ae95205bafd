/*
 * Hosts the app's main screen: it builds a navigation drawer whose rows swap fragments in one
 * container, plays a launch-screen logo animation, and chooses between the logged-out layout and a
 * silent re-login from stored preferences. The activity publishes itself and its shared state
 * through static fields, such as the preferences, the drawer layout, the interpolators, the API
 * clients and the calendar helper, so that other classes can reach them. App-internal broadcasts
 * update the drawer header, close the app, and resume location or calendar work once a permission
 * answer arrives. In onCreate the order matters: the preferences, the published activity reference
 * and the drawer must exist before the login branch runs, because that branch calls setUpFragment
 * and setNotLoggedInLayout, which use them.
 */
package fr.calnofen.allexi.main;

import android.Manifest;
import android.accounts.AccountManager;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.alloangerstaxi.android.R;
import fr.calnofen.allexi.command.Command;
import fr.calnofen.allexi.command.CommandType;
import fr.calnofen.allexi.components.CalendarHelper;
import fr.calnofen.allexi.database.SqlDatabase;
import fr.calnofen.allexi.helper.AlertHelper;
import fr.calnofen.allexi.main.start.SimpleWebActivity;
import fr.calnofen.allexi.main.start.StartActivity;
import fr.calnofen.allexi.main.tripFragment.TripFragment;
import fr.calnofen.allexi.threads.CheckValidCbManager;
import fr.calnofen.allexi.utils.CalendarModel;
import fr.calnofen.allexi.utils.PlacesService;
import fr.calnofen.allexi.utils.ThemeUtils;
import fr.calnofen.allexi.utils.Utils;
import fr.calnofen.allexi.utils.Variables;

/**
 * Only one instance is expected to be live at a time, because onCreate and onResume overwrite the
 * shared activity reference and several static fields with this instance's objects.
 */
public class BaseActivity extends AppCompatActivity {

    // region VARIABLES GLOBALES
    public static GoogleSignInClient mGoogleSigninClient;
    /**
     * The API clients are static and are rebuilt on every onCreate, so a new instance replaces the
     * clients created by the previous one.
     */
    public static PlacesClient placesClient;
    /**
     * Set at the very start of onCreate; the static helpers in this class and the receivers read
     * it directly, so none of them may run before an instance has been created.
     */
    public static SharedPreferences mPreferences;

    //getting the current drawer item
    public DrawerItem mCurrentDrawerItem;
    /**
     * Holds the drawer row currently shown. It stays null until setUpFragment or switchFragment
     * assigns it, so switchFragment and the drawer-close listener depend on one of those having
     * run first. mCommandFragment is the command row's fragment, kept with its concrete type for
     * the panel and search-bar calls.
     */
    public CommandFragment mCommandFragment;
    /**
     * Static so that other classes can reach the drawer and its toggle; both are replaced each
     * time onCreateDrawer runs.
     */
    public static DrawerLayout mDrawerLayout;
    public static ActionBarDrawerToggle drawerToggle;

    private static ImageView logo;
    /**
     * Loaded in onCreate before fadeInImageView and runLogoAnimation read them; the same pair is
     * reused for every fade in this class.
     */
    public static TimeInterpolator interpolatorIn;
    public static TimeInterpolator interpolatorOut;
    /**
     * Assigned only by addEnventIntoCalendar; the account-permission broadcast and the calendar
     * activity results also call it, so those paths assume an event has been added first.
     */
    public static CalendarHelper mCalendarHelper;
    private ProgressBar splashProgress;
    MaterialToolbar toolbar;
    private TextView nameTaxi, accountTaxi;


    /**
     * Shown by setNotLoggedInLayout and hidden by setLoggedInLayout, so its visibility tracks the
     * current login state.
     */
    private View mLoginButtonsContainer;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created once per onCreate and sent a shutdown command in onDestroy.
     */
    public CheckValidCbManager checkValidCbMgr;
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Request codes for permission and activity results; REQUEST_ACCESS_LOCATION and
     * REQUEST_CALL_PERMISSION must stay distinct from each other and from the other codes handled
     * in onActivityResult.
     */
    public static final int TUTORIAL_CODE = 1029;
    public static final int REQUEST_ACCESS_LOCATION = 1;
    public static final int REQUEST_CALL_PERMISSION = 5;
    public static final int REQUEST_EXTERNAL_STORAGE = 6;
    /**
     * Bundle key under which onSaveInstanceState stores the last known location.
     */
    private static final String KEY_LOCATION = "location";

    // endregion

    // fields for Drawer
    private DrawerItem mCommand;
    /**
     * Each of these rows is built once in onCreateDrawer, which pairs the fragment with its drawer
     * views.
     */
    private DrawerItem mTrip;
    private DrawerItem mFav;
    private DrawerItem mContact;
    private DrawerItem mSettings;

    // Drawer Item state
    public class DrawerItem {
        /**
         * Links one drawer row's fragment to the row's views, so that switchFragment can show the
         * fragment and recolor the row in a single step.
         */
        public Fragment fragment;
        public View layout;
        public ImageView image;
        public TextView text;

        /**
         * Whether the fragment has already been added to the content container. switchFragment
         * adds it only while this is false, and the click handlers set it to true after their
         * first switch, so a fragment is added at most once.
         */
        boolean added = false;

        /**
         * The image may be null, because both recolor methods check it; the text must not be null,
         * because drawerItemHighlight uses it unchecked.
         */
        DrawerItem(Fragment fragment, View layout, ImageView image, TextView text) {
            this.fragment = fragment;
            this.layout = layout;
            this.image = image;
            this.text = text;
        }
    }
    /**
     * Builds the screen in a fixed order: receivers, analytics and interpolators come first, then
     * the Play services check, the location client, the drawer, the API clients and the splash
     * views, and finally the login decision.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before any other step because the login check at the end of this method, and
        // any code it triggers, reads the static preferences field.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(null);
        setContentView(R.layout.base_activity);
        mLoginButtonsContainer = findViewById(R.id.login_buttons);
        // Published before buildGoogleSigninClient and runLogoAnimation run, since both read the
        // activity through this shared reference.
        Variables.BASE_ACTIVITY = this;
        Variables.IS_APP_RUNNING = true;

        // Enregistre une action repondant à la catégorie APP_DESTROY
        registerDestroyAppReceiver();

        // The receivers are registered early so that a permission or drawer-update broadcast sent
        // during the login flow below already finds a listener.
        registerUiReceiver();
        registerPermissionsReceiver();

        // verifie l'état de la CB
        checkValidCbMgr = new CheckValidCbManager();

        // LogEvents Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // On API 21 and above the material curves are used; older versions fall back to linear
        // timing for both directions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            interpolatorIn = AnimationUtils.loadInterpolator(this, android.R.interpolator.fast_out_slow_in);
            interpolatorOut = AnimationUtils.loadInterpolator(this, android.R.interpolator.fast_out_linear_in);
        }
        else {
            interpolatorIn = AnimationUtils.loadInterpolator(this, android.R.interpolator.linear);
            interpolatorOut = AnimationUtils.loadInterpolator(this, android.R.interpolator.linear);
        }

        // Vérifie la disponibilité des services Google Play
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // When Play services are missing or outdated, a non-cancelable error dialog is shown, but
        // onCreate still continues with the rest of its setup.
        int playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            // The dialog may be null when the error cannot be resolved by the user; in that case
            // nothing is shown.
            Dialog errorDialog = googleApiAvailability.getErrorDialog(this, playServicesStatus, 0);
            if (errorDialog != null) {
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        }

        // Récupération des valeurs depuis le Bundle
        updateValuesFromBundle(savedInstanceState);

        // FusedLocationProviderClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplication());

        // Creation du Drawer
        onCreateDrawer();

        // Creation des API Google
        buildPlaces();
        // The sign-in options request the email and an ID token; the token's client ID comes from
        // a string resource.
        buildGoogleSigninClient();

        // The logo and the progress bar must be found before fadeInImageView and runLogoAnimation,
        // which use them without null checks.
        logo = findViewById(R.id.logo);
        splashProgress = findViewById(R.id.splash_progress);
        // Starts an 850 ms fade of the logo from alpha 0 to 1; runLogoAnimation later cancels it
        // if it is still running.
        fadeInImageView();

        // Each launch extra is logged; the "action" and "message" extras come from a notification
        // payload.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Utils.INSTANCE.loge("BaseActivity", "Extras received at onCreate:  Key: " + key + " Value: " + value);
            }
            final String title = bundle.getString("action");
            String message = bundle.getString("message");

            // A non-empty message is removed from the launching intent, so any later read of
            // getIntent() no longer finds it.
            if (message != null && message.length() > 0) {
                getIntent().removeExtra("message");
                Utils.INSTANCE.loge("BaseActivity", "Notification : Title = " + title + " Message = " + message);
            }
        }
        // The link lookup runs asynchronously; its listeners fire later, bound to this activity's
        // lifecycle.
        getDynamicLink();

        // Si l'utilisateur est connecté
        Variables.IS_LOGGED_IN = BaseActivity.mPreferences.getBoolean("login", false);
        // The stored "login" flag picks the path. When it is false, the command fragment is
        // attached and the logged-out layout is shown; when it is true, the stored sso_type
        // chooses which login call replays the session.
        if (!Variables.IS_LOGGED_IN) {
            // Afficher le fragment
            setUpFragment();
            setNotLoggedInLayout();

        } else {

            // On recupere le type de connection de l'utilisateur
            switch (mPreferences.getString("sso_type", "")) {

                // The type codes match the prefixes used by saveLoginEmail: "0" uses the app's own
                // login with no prefix, "1" uses Facebook with a "1_" prefix, and "2" uses Google
                // with a "2_" prefix.
                case "0": {
                    // SSO Allexi
                    LoginActivity.loginRequest(this, true);
                    break;
                }
                case "1": {
                    // SSO Facebook
                    LoginActivity.loginWithFacebook();
                    break;
                }
                case "2": {
                    // SSO Google Plus
                    LoginActivity.loginInWithGplus(this, true);
                    break;
                }
                // A missing or unknown sso_type falls back to the logged-out screen. IS_LOGGED_IN
                // is still true here, so setUpFragment does not open the start screen.
                default: {

                    setUpFragment();
                    setNotLoggedInLayout();
                    break;
                }
            }
        }
    }

    /**
     * Variables.LOCATION may still be null if no fix has arrived; the key is then stored with a
     * null value.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Sauvegarde la position courante
        savedInstanceState.putParcelable(KEY_LOCATION, Variables.LOCATION);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Mirrors the extras handling in onCreate for an intent delivered while the activity is
     * already running; it only logs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utils.INSTANCE.loge("BaseActivity", "onNewIntent - starting");
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Utils.INSTANCE.loge("BaseActivity", "Extras received at onNewIntent:  Key: " + key + " Value: " + value);
            }
            final String title = bundle.getString("action");
            String message = bundle.getString("message");

            if (message != null && message.length() > 0) {
                // Clear extra
                getIntent().removeExtra("message");
                Utils.INSTANCE.loge("BaseActivity", "Notification : Title = " + title + " Message = " + message);

            }
        }
    }

    /**
     * Re-publishes this instance on every resume, so the shared activity reference points at the
     * activity in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.INSTANCE.logw("BaseActivity", "onResume");
        Variables.BASE_ACTIVITY = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.INSTANCE.logw("BaseActivity", "onPause");

    }
    /**
     * Marks the app as not running and cancels every pending alert. It then unregisters all three
     * receivers; each unregister tolerates a receiver that is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Variables.IS_APP_RUNNING = false;

        // Pending alerts are cancelled here, before the receivers are removed and the checker is
        // stopped.
        AlertHelper.Companion.get().cancelAll();

        // Unregistering here pairs with the registrations made in onCreate.
        unregisterUiReceiver();
        unregisterPermissionsReceiver();
        unregisterDestroyApp();

        // On arrête le gestionnaire de vérification de la CB
        checkValidCbMgr.getFromThreadCommands().add(new Command(CommandType.CtShutdown, null));

    }

    /**
     * Reads a dynamic link from the launching intent and logs the company parameter when it is
     * present; the value is not used beyond logging.
     */
    private void getDynamicLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        Uri deepLink = null;
                        // A success callback can carry null data when the intent has no link; that
                        // case falls through to the "empty link" log.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        if (deepLink != null) {
                            Utils.INSTANCE.logw("BaseActivity", "==> getDynamicLink = " + deepLink);
                            // getBooleanQueryParameter returns the default false when the
                            // parameter is absent, and false for the values "false" or "0"; for
                            // example company=12 reads as true and logs "12".
                            if (deepLink.getBooleanQueryParameter("company", false)) {
                                String company = deepLink.getQueryParameter("company");
                                Utils.INSTANCE.logw("BaseActivity", "getDynamicLink : Compagnie n°" + company);

                            } else {

                                Utils.INSTANCE.logw("BaseActivity", "getDynamicLink : Le lien ne contient pas le numéro de la compagnie");
                            }
                        } else {
                            Utils.INSTANCE.logw("BaseActivity", "getDynamicLink : Le lien est vide");
                        }
                    }
                })
        .addOnFailureListener(this, e -> Utils.INSTANCE.loge("BaseActivity", "getDynamicLink : onFailure : " + e.getMessage()));
    }

    /**
     * Static and tied to the shared activity reference, so it can be called from anywhere once an
     * activity exists. It shows a one-shot information dialog whose title and text were stored in
     * preferences.
     */
    public static void showInformationMessage() {
        final LayoutInflater inflater = (LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(LAYOUT_INFLATER_SERVICE);
        final String title = mPreferences.getString("messageInfoTitle", "");
        final String message = mPreferences.getString("messageInfoMessage", "");
        // Both the title and the message must be non-empty; if either one is missing, nothing is
        // shown and the stored values stay as they are.
        if(!"".equals(title) && !"".equals(message)) {
            @SuppressLint("InflateParams") final View alertDialogBinding = inflater.inflate(R.layout.dialog_info_push, null);
            MaterialAlertDialogBuilder builder =
                    new MaterialAlertDialogBuilder(new ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme));
            builder.setView(alertDialogBinding);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            final TextView tvTitle = alertDialogBinding.findViewById(R.id.title);
            tvTitle.setText(title);
            final TextView tvMessage = alertDialogBinding.findViewById(R.id.message);
            tvMessage.setText(message);
            final Button actionNext = alertDialogBinding.findViewById(R.id.button_action);
            // The stored pair is blanked right after the dialog is built, so each stored message
            // is shown at most once.
            actionNext.setOnClickListener(v -> alertDialog.dismiss());
            // On efface les préférences utilisées
            mPreferences.edit().putString("messageInfoTitle", "").putString("messageInfoMessage", "").apply();
        }
    }

    // region USES AccountPrefs -----------------------------------------
    static String getLoginPassword() {
        // Returns an empty string when no password has been stored.
        return mPreferences.getString("password", "");
    }

    static String getLanguage() {
        return mPreferences.getString("language", "");
    }

    /**
     * apply() writes asynchronously, but the in-memory preferences already hold the new value for
     * the next read.
     */
    static void saveLoginPassword(String loginPassword) {
        mPreferences.edit().putString("password", loginPassword).apply();
    }

    static void saveLoginEmail(String ssoType, String email) {

        // Rajouter un prefixe au mail selon le type de connection (Allexi, Facebook ou Google+)
        switch (ssoType) {
            case "0": {
                // SSO Allexi
                break;
            }
            case "1": {
                // SSO Facebook
                email = "1_" + email;
                break;
            }
            case "2": {
                // SSO Google Plus
                email = "2_" + email;
                break;
            }
            // An unknown type sets the email to null, so nothing is written and any previously
            // saved reqEmail stays in place.
            default: {
                email = null;
                break;
            }
        }

        // On sauvegarde l'email préfixé selon le type de connection
        if (email != null) {
            mPreferences.edit().putString("reqEmail", email).apply();
        }
    }
    // endregion

    // region FRAGMENTS / Drawer -----------------------------------------------------------------
    public void setUpFragment() {

        // Attaches the command fragment and starts the splash exit, but only the first time. If
        // the fragment is already added, it just logs.
        Utils.INSTANCE.loge("BaseActivity", "setUpFragment()");

        // The guard uses the fragment manager's own isAdded state rather than the row's flag, so
        // repeated calls from login callbacks do not add the fragment twice.
        if (!mCommand.fragment.isAdded()) {

            // A logged-out user is also sent to the start screen, which opens on top of this
            // activity.
            if (!Variables.IS_LOGGED_IN)
                // Page de Start
                this.startActivity(new Intent(this, StartActivity.class));

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            Utils.INSTANCE.loge("BaseActivity", "setUpFragment : ADD");
            fragmentTransaction.add(R.id.contentFragment, mCommand.fragment);
            // commitAllowingStateLoss lets the commit go through even after the state has been
            // saved; the cost is that the transaction can be lost if the state is later restored.
            fragmentTransaction.commitAllowingStateLoss();
            Utils.INSTANCE.setIsCommandFragment(true);
            // Setting both the flag and the current row here is what later switchFragment calls
            // rely on to hide the command fragment.
            mCommand.added = true;

            mCurrentDrawerItem = mCommand;
            drawerItemHighlight(mCommand);

            // The splash screen is dismissed only once a fragment has been placed behind it.
            runLogoAnimation();
        } else {
            Utils.INSTANCE.loge("BaseActivity", "setUpFragment : SHOW");
        }
    }

    /**
     * The alpha is reset to 0 before the fade starts, so the logo always fades in from fully
     * transparent.
     */
    private void fadeInImageView() {
        logo.setVisibility(View.VISIBLE);
        logo.setAlpha(0.0f);
        logo.animate().alpha(1.0f).setDuration(850).setInterpolator(interpolatorIn).start();
    }

    /**
     * Moves the logo up and fades the splash screen away. Timeline: the progress bar fades out
     * over 300 ms as the move starts, the splash screen starts fading at 850 ms for 400 ms, and at
     * 1250 ms it is set to GONE and the information dialog is offered.
     */
    private void runLogoAnimation() {
        // Efface l'animation du logo
        logo.clearAnimation();
        logo.animate().cancel();
        // The running fade-in is cancelled and the alpha is forced to 1, so the upward move starts
        // from a fully visible logo even if the fade had not finished.
        logo.setAlpha(1.0f);

        // Ecran de lancement
        final View launchscreen = Variables.BASE_ACTIVITY.findViewById(R.id.launchscreen);

        // If loading or starting the animation throws, the catch removes the splash screen at once
        // and still offers the information dialog.
        try {
            // Lance l'animation
            final Animation transition_up = AnimationUtils.loadAnimation(this, R.anim.push_up);

            // FillAfter keeps the logo at its end position once the move animation stops.
            transition_up.setFillAfter(true);
            transition_up.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Efface la progressbar
                    splashProgress.animate().alpha(0.0f).setDuration(300).setInterpolator(interpolatorOut).start();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            logo.startAnimation(transition_up);
            // The fade starts at 850 ms and runs for 400 ms, so it ends at the same 1250 ms at
            // which the next callback hides the view.
            new Handler(Looper.getMainLooper()).postDelayed(() -> launchscreen.animate().alpha(0.0f).setDuration(400).setInterpolator(interpolatorOut).start(), 850);
            // The information dialog waits until the splash screen is gone, so it appears over the
            // main screen.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        launchscreen.setVisibility(View.GONE);
                showInformationMessage();
            }, 1250);

        } catch (Exception e) {
            // The same end state as the timed path, reached without animation.
            launchscreen.setVisibility(View.GONE);
            showInformationMessage();
        }
    }

    // region Sauvegarder un double dans shared preferences --------------------------------------
    SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value) {
        // Preferences cannot hold a double, so its 64 IEEE-754 bits are stored as a long; for
        // example 1.0 becomes 4607182418800017408.
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        // The default is encoded the same way, so a missing key decodes back to exactly
        // defaultValue.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }
    // endregion ---------------------------------------------------------------------------------

    // region GERER LE CALENDRIER
    public void addEnventIntoCalendar(CalendarModel model) {
        // The helper is fetched from the shared activity and stored in the static field that the
        // permission receiver and the activity results later use.
        mCalendarHelper = CalendarHelper.Companion.getInstance(Variables.BASE_ACTIVITY);
        mCalendarHelper.addEvent(model);

        // The event is added to the helper first; canAddInCalendar then decides whether it gets
        // sent.
        canAddInCalendar();
    }

    /**
     * Uses "calendar_publish" as a three-way switch: 1 sends at once, -1 (never asked) shows a
     * consent dialog, and 0 (declined) does nothing.
     */
    private void canAddInCalendar() {

        // The key is read twice; a value of 0 matches neither branch, so declined users are not
        // asked again until the preferences are cleared.
        if (mPreferences.getInt("calendar_publish", -1) == 1) {
            // Vérifier l'accès au calendar et publication du trip
            mCalendarHelper.send();

        } else if (mPreferences.getInt("calendar_publish", -1) == -1) {
            // The dialog records the user's choice; only the accept button sends the event that
            // was just added.
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams") final View alertDialogBinding = inflater.inflate(R.layout.dialog_add_calendar, null);
            MaterialAlertDialogBuilder builder =
                    new MaterialAlertDialogBuilder(new ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme));

            builder.setView(alertDialogBinding);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            final Button cancelAction = alertDialogBinding.findViewById(R.id.button_cancel);
            // Declining stores 0, which silences future prompts.
            cancelAction.setOnClickListener(v -> {
                BaseActivity.mPreferences.edit().putInt("calendar_publish", 0).apply();
                alertDialog.dismiss();
            });

            final Button actionNext = alertDialogBinding.findViewById(R.id.button_action);
            // Accepting stores 1 before sending, so later events are sent without asking.
            actionNext.setOnClickListener(v -> {
                BaseActivity.mPreferences.edit().putInt("calendar_publish", 1).apply();
                mCalendarHelper.send();
                alertDialog.dismiss();
            });
        }
    }
    // endregion ---------------------------------------------------------------------------------

    // region Methodes DRAWER --------------------------------------------------------------------

    public void onCreateDrawer() {

        // Creation du Drawer
        toolbar = findViewById(R.id.android_toolbar);
        // The toolbar becomes the action bar before the toggle is created, because the toggle
        // draws its icon into this toolbar.
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.drawerLayout);

        nameTaxi = mDrawerLayout.findViewById(R.id.name_taxi);

        // On affiche le compte du taxi
        accountTaxi = mDrawerLayout.findViewById(R.id.account_taxi);

        // Creation Drawer Toggle
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar,                  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {


            // When the drawer closes over the command screen, a hidden panel is brought back to
            // its collapsed state. The current row must already be set by then.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mCurrentDrawerItem.fragment == mCommandFragment) {
                    // Si le panel commande est caché, le passer en état collapsed
                    if (mCommandFragment.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        mCommandFragment.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
                supportInvalidateOptionsMenu();
            }

            // The crosshair is refreshed whenever the drawer opens, whatever row is current.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();

                mCommandFragment.updateCrosshair();
            }
        };
        // The hamburger indicator is shown instead of the up arrow.
        drawerToggle.setDrawerIndicatorEnabled(true);

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(drawerToggle);

        /* enable ActionBar app icon to behave as action to toggle nav drawer */
        ActionBar actionBar = getSupportActionBar();
        // The title is hidden and the home button enabled, so the toolbar shows only the
        // navigation icon.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }



        // This replaces the toggle's default click handling: the icon opens the drawer only in the
        // actions phase, and in every other phase it behaves like the back button.
        toolbar.setNavigationOnClickListener(v -> {
            // Ouvre le drawer en phase d'accueil, sinon agit comme un retour
            if(CommandFragment.Companion.getPANEL_CURRENT_PHASE() == CommandFragment.PANEL_PHASE_ACTIONS) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            } else {
                onBackPressed();
            }

        });

        // Items du Drawer
        View mCommand = mDrawerLayout.findViewById(R.id.command);
        ImageView mCommandImage = mDrawerLayout.findViewById(R.id.command_image);
        TextView mCommandText = mDrawerLayout.findViewById(R.id.command_text);
        // The command fragment comes from a shared instance getter, so the row and
        // mCommandFragment refer to the same object.
        this.mCommand = new DrawerItem(CommandFragment.Companion.getInstance(), mCommand, mCommandImage, mCommandText);
        // Cast once here, so that the panel, search-bar and phase calls elsewhere in this class
        // can use the concrete type.
        mCommandFragment = (CommandFragment) this.mCommand.fragment;

        // Drawer clicks on the command row go through commandSwitch, which also shows the search
        // bar again.
        mCommand.setOnClickListener(v -> {
            commandSwitch();
        });

        //region Trips - Mes trajets

        View mTrip = mDrawerLayout.findViewById(R.id.trip);
        ImageView mTripImage = mDrawerLayout.findViewById(R.id.trip_image);
        TextView mTripText = mDrawerLayout.findViewById(R.id.trip_text);
        // The trips and settings rows take shared instances, while the favorites and contact rows
        // build new fragments each time the drawer is created.
        this.mTrip = new DrawerItem(TripFragment.Companion.getInstance(), mTrip, mTripImage, mTripText);

        mTrip.setOnClickListener(v -> {
            switchFragment(this.mTrip);
            mCommandFragment.getMSearchbar().fastHide();
            // The flag is set after switchFragment has used it, so the first click adds the
            // fragment and later clicks only show it. The other rows follow the same pattern.
            if (!BaseActivity.this.mTrip.added)
                BaseActivity.this.mTrip.added = true;
        });
        //endregion

        //region Favorites
        View mFav = mDrawerLayout.findViewById(R.id.favoris);
        ImageView mFavImage = mDrawerLayout.findViewById(R.id.favoris_image);
        TextView mFavText = mDrawerLayout.findViewById(R.id.favoris_text);
        this.mFav = new DrawerItem(FavoritesFragment.Companion.newInstance(), mFav, mFavImage, mFavText);

        mFav.setOnClickListener(v -> {
            switchFragment(this.mFav);
            mCommandFragment.getMSearchbar().fastHide();
            if (!BaseActivity.this.mFav.added)
                BaseActivity.this.mFav.added = true;

        });
        //endregion

        //region Contact
        View mContact = mDrawerLayout.findViewById(R.id.contact);
        ImageView mContactImage = mDrawerLayout.findViewById(R.id.contact_image);
        TextView mContactText = mDrawerLayout.findViewById(R.id.contact_text);
        this.mContact = new DrawerItem(AboutFragment.Companion.newInstance(), mContact, mContactImage, mContactText);

        mContact.setOnClickListener(v -> {
            switchFragment(this.mContact);
            mCommandFragment.getMSearchbar().fastHide();
            if (!BaseActivity.this.mContact.added)
                BaseActivity.this.mContact.added = true;
        });

        //endregion

        //region Settings
        View mSettings = mDrawerLayout.findViewById(R.id.settings);
        ImageView mSettingsImage = mDrawerLayout.findViewById(R.id.settings_image);
        TextView mSettingsText = mDrawerLayout.findViewById(R.id.settings_text);
        this.mSettings = new DrawerItem(SettingsFragment.Companion.getInstance(), mSettings, mSettingsImage, mSettingsText);

        mSettings.setOnClickListener(v -> {
            switchFragment(this.mSettings);
            mCommandFragment.getMSearchbar().fastHide();
            if (!BaseActivity.this.mSettings.added) //add the fragment to the transaction when first clicked
                BaseActivity.this.mSettings.added = true;
        });

        //endregion

        //region Share
        View share = mDrawerLayout.findViewById(R.id.share);
        // Logs a share event to analytics, then opens the system chooser with a plain-text message
        // that embeds a store link built from the package name.
        share.setOnClickListener(v -> {

            // LogEvent Firebase
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Share");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share" + getPackageName());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

            // ACTION_SEND with text/plain lets any app able to receive text appear in the chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareText = "Regarde cette application : https://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, "Share via"));

        });
        //endregion

        //region privacyPolicy
        View mPrivacyPolicy = mDrawerLayout.findViewById(R.id.privacy_policy);
        // Opens the privacy policy in the in-app web screen, which reads the title and the URL
        // from the extras.
        mPrivacyPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(BaseActivity.this, SimpleWebActivity.class);
            intent.putExtra("web_title", getString(R.string.privacy_policy_title));
            intent.putExtra("web_url", "https://reservation.booking.example/politique-de-confidentialite");
            startActivity(intent);
        });
        //endregion
    }

    /**
     * Returns to the command screen from a drawer click and shows the search bar, which the other
     * rows hide with fastHide.
     */
    public void commandSwitch() {

        switchFragment(mCommand);
        this.mCommandFragment.getMSearchbar().setVisible();
        if (!BaseActivity.this.mCommand.added) //add the fragment to the transaction when first clicked
            BaseActivity.this.mCommand.added = true;

    }

    /**
     * Same switch as commandSwitch, but it leaves the search bar's visibility unchanged.
     */
    public void followSwitch() {

        switchFragment(mCommand);
        if (!BaseActivity.this.mCommand.added) //add the fragment to the transaction when first clicked
            BaseActivity.this.mCommand.added = true;

    }

    /**
     * The toggle's icon must be synced after the restored drawer state is known, which is why this
     * happens here and not in onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * The toggle needs the new configuration to update its drawer indicator.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the end-of-trip dialog with three outcomes: rate the last trip, stop asking, or
     * dismiss. Every button except "never again" clears last_trip; "never again" clears it too and
     * also disables future prompts.
     */
    public void showEndTripDialog() {

        // "rateTrip" defaults to true, so the dialog appears until the user picks "never again".
        if(!mPreferences.getBoolean("rateTrip", true)) {
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View alertDialogBinding = inflater.inflate(R.layout.dialog_end_trip, null);
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(new ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme));

        builder.setView(alertDialogBinding);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView endMessage = alertDialogBinding.findViewById(R.id.order_end_message);

        // The default text takes the app name as its argument; a custom end-of-booking message,
        // when one is set, replaces it entirely.
        String message = getString(R.string.booking_saved_desc, getString(R.string.app_name));
        final String messageEndBooking = Variables.SPE.messageEndBooking;
        Utils.INSTANCE.loge("BaseActivity", "message : " + messageEndBooking);
        if(messageEndBooking != null) {
            message = messageEndBooking;
        }
        endMessage.setText(message);

        final Button actionNext = alertDialogBinding.findViewById(R.id.button_action);
        actionNext.setOnClickListener(v -> {

            alertDialog.dismiss();

            // last_trip is read here before the line below empties it. Swapping the two would
            // pass "" to the rating dialog.
            TripFragment.Companion.getInstance().createRatingDialog(
                    mPreferences.getString("last_trip", ""), 0f, null);

            mPreferences.edit().putString("last_trip", "").apply();
        });

        final Button btnNeverAgain = alertDialogBinding.findViewById(R.id.never_again_action);
        // Besides clearing last_trip, this stores rateTrip=false, so the check at the top of this
        // method returns early from then on.
        btnNeverAgain.setOnClickListener(v -> {
            alertDialog.dismiss();

            mPreferences.edit().putString("last_trip", "").apply();
            mPreferences.edit().putBoolean("rateTrip", false).apply();
        });

        final Button cancel = alertDialogBinding.findViewById(R.id.cancel_action);
        // Cancel only clears the stored trip; it does not affect later prompts.
        cancel.setOnClickListener(v -> {
            mPreferences.edit().putString("last_trip", "").apply();
            alertDialog.dismiss();
        });
    }

    /**
     * Does nothing when logged out. Otherwise it shows a modal error that can only be closed with
     * its button.
     */
    public void showAuthErrorPopup() {
        if (!Variables.IS_LOGGED_IN) return;

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View alertDialogBinding =
                inflater.inflate(R.layout.dialog_authentification_error, null);
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(new ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme));

        /** Empêche la fermeture du message */
        builder.setCancelable(false);

        builder.setView(alertDialogBinding);

        AlertDialog alertDialog = builder.create();

        // Together with setCancelable(false) on the builder, this blocks both the back key and
        // outside taps, so the button is the only way to close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();

        final Button actionNext = alertDialogBinding.findViewById(R.id.button_action);
        actionNext.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Logged-out users return at once. Otherwise it wipes all stored preferences and the local
     * command database, restores the tutorial flag, stops the trip-state timers, and resets the UI
     * to the logged-out command screen.
     */
    public void logout() {
        if (!Variables.IS_LOGGED_IN) return;

        // clear() also removes "login", "sso_type" and "calendar_publish", so the next launch
        // takes the logged-out path and the calendar prompt is shown again. The tutorial flag is
        // written after the clear, because writing it earlier would be wiped.
        Utils.INSTANCE.logw("BaseActivity", "LOGOUT");

        // On supprime les préférences
        mPreferences.edit().clear().apply();
        // On supprime la base de données commandes
        SqlDatabase.getInstance(this).resetDatabase();

        // On réactive le tuto
        mPreferences.edit().putBoolean("tuto", true).apply();

        // On arrête les timers de vérification états
        mCommandFragment.stopCheckCommingTripsState();

        // The in-memory flag is lowered before the UI switch, so the layout code that follows sees
        // the logged-out state.
        Variables.IS_LOGGED_IN = false;

        // Switcher le fragment/onglet
        try {
            // Any failure during the UI reset is caught and logged, so logout still completes its
            // data wipe.
            this.switchFragment(mCommand);
            setNotLoggedInLayout();
            mCommandFragment.launch();

        } catch (Exception e) {
            Utils.INSTANCE.loge("BaseActivity", "Impossible de switcher le fragment");
        }
    }

    /**
     * Hides the current row's fragment and shows the target's in one transaction, then moves the
     * highlight and closes the drawer. mCurrentDrawerItem must already be set, because its
     * fragment is hidden without a null check.
     */
    public void switchFragment(DrawerItem targetFragment) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // A row whose flag is still false gets its fragment added in the same transaction that
        // shows it.
        if (!targetFragment.added)
            fragmentTransaction.add(R.id.contentFragment, targetFragment.fragment);

        // The flag is true only when the command row is the target.
        Utils.INSTANCE.setIsCommandFragment(targetFragment == mCommand);

        // When the target is already current, the same fragment is hidden and then shown within
        // one transaction, so it stays visible.
        fragmentTransaction.hide(this.mCurrentDrawerItem.fragment);
        fragmentTransaction.show(targetFragment.fragment);
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // commitAllowingStateLoss keeps the switch from failing when it runs after the state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();

        //change the attributes of the unchecked item
        drawerItemStateNormal(mCurrentDrawerItem);

        //refresh when fav is clicked and it is not already checked
        if (mCurrentDrawerItem != mFav && targetFragment == mFav && mFav.fragment.getView() != null)
            ((FavoritesFragment) targetFragment.fragment).canShowLayout(mFav.fragment.getView());

        //change the attributes of the checked item
        drawerItemHighlight(targetFragment);

        // Updated only after both rows have been recolored, because drawerItemStateNormal needs
        // the previous row.
        mCurrentDrawerItem = targetFragment; //change the current drawer item

        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Returns a row to its normal colors; both the text and the image are checked for null.
     */
    private void drawerItemStateNormal(final DrawerItem drawerItem) {
        if (drawerItem.text != null)
            drawerItem.text.setTextColor(getColorBis(ThemeUtils.INSTANCE.getColorControlNormal(this)));

        if (drawerItem.image != null)
            drawerItem.image.setColorFilter(ThemeUtils.INSTANCE.getColorControlNormal(getApplicationContext()));
    }

    /**
     * The text is colored without a null check, so every row passed here needs a text view.
     */
    private void drawerItemHighlight(final DrawerItem drawerItem) {
        drawerItem.text.setTextColor(getColorBis(R.color.colorAccent));

        if (drawerItem.image != null)
            drawerItem.image.setColorFilter(getColorBis(R.color.colorAccent));
    }

    /**
     * Back handling on the command screen, checked in this order: collapse an expanded panel,
     * close the address search, leave the order or booking phase, drop a taxi search or a found
     * taxi, and otherwise send the app to the background. Any other screen returns to the command
     * screen.
     */
    @Override
    public void onBackPressed() {

        // Closing the drawer does not end the handling; the checks below still run on the same key
        // press.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);

        // A null current row skips the command-screen checks and falls through to the switch at
        // the end.
        if (mCurrentDrawerItem != null && mCurrentDrawerItem.fragment == mCommandFragment) {

            // Si le panel est déployé le réduire
            if (mCommandFragment.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                // Each handled case returns, so one back press undoes only one level.
                mCommandFragment.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }

            // Si on cherche une adresse
            if (CommandFragment.Companion.getIS_SEARCHING_ADDRESS()) {
                mCommandFragment.closeAddressSearch();
                return;
            }

            // Si les phases sont 1, 2, 3 ou 4
            if (CommandFragment.Companion.getPANEL_CURRENT_PHASE() == CommandFragment.PANEL_PHASE_COMMANDE
                    || CommandFragment.Companion.getPANEL_CURRENT_PHASE() == CommandFragment.PANEL_PHASE_RESA) {
                // The order and booking phases go back to the default phase, keeping any taxi
                // state intact.
                mCommandFragment.backToDefaultPhase();
                return;
            }

            if (CommandFragment.Companion.getPANEL_CURRENT_PHASE() == CommandFragment.PANEL_PHASE_SEARCHING_TAXI
                    || CommandFragment.Companion.getPANEL_CURRENT_PHASE() == CommandFragment.PANEL_PHASE_FOUND_TAXI) {
                // In the taxi-search and found-taxi phases, the taxi is removed before going back
                // to the default phase.
                mCommandFragment.removeTaxiAndBackToDefaultPhase();
                return;
            }

            //Reduire l'application
            moveTaskToBack(true);
            // The activity is moved to the background instead of being finished, so it keeps its
            // state.
            return;
        }

        // From any other screen, back returns to the command screen with its search bar visible.
        switchFragment(mCommand);
        this.mCommandFragment.getMSearchbar().setVisible();
    }

    /**
     * Locks the drawer closed and shows the login and sign-up buttons. Both open the login screen;
     * the "type" extra is 0 for login and 1 for sign-up.
     */
    public void setNotLoggedInLayout() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mLoginButtonsContainer.setVisibility(View.VISIBLE);
        mCommandFragment.launch();

        final LinearLayout login = findViewById(R.id.login);
        // The click listeners are set again on each call; each new listener replaces the previous
        // one.
        login.setOnClickListener(view -> {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("type", 0);
            this.startActivity(i);
        });

        final LinearLayout signin = findViewById(R.id.signin);
        signin.setVisibility(View.VISIBLE);
        signin.setOnClickListener(view -> {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("type", 1);
            this.startActivity(i);
        });
    }

    /**
     * Unlocks the drawer, hides the login buttons, resets the command panel to its home phase, and
     * then checks that GPS is on.
     */
    public void setLoggedInLayout() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mLoginButtonsContainer.setVisibility(View.GONE);
        mCommandFragment.launch();

        // The phase is logged before it is reset to the actions phase.
        Utils.INSTANCE.logw("BaseActivity", "setLoggedInLayout() [AVANT] PANEL_CURRENT_PHASE = " + CommandFragment.Companion.getPANEL_CURRENT_PHASE());

        // Phase d'accueil
        mCommandFragment.setPanelPhase(CommandFragment.PANEL_PHASE_ACTIONS);

        // Check Gps on
        mCommandFragment.checkGPS(BaseActivity.this);
    }
    // endregion ------------------------------------------------------------------------------

    // region OVERRIDED ----------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to handle the home button; other items go to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
    // endregion ------------------------------------------------------------------------------

    // region FACTORISATION OF API CODE
    private int getColorBis(int id) {
        // Context.getColor exists from API 23; older versions use the compat helper, which returns
        // the same color.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getColor(id) : ContextCompat.getColor(this, id);
    }

    /**
     * Static and synchronized. It reads the shared activity reference, so it can only run after
     * that reference has been set.
     */
    protected synchronized static void buildGoogleSigninClient() {

        // requestIdToken uses a string resource as the server client ID for the token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(Variables.BASE_ACTIVITY.getString(R.string.gg))
                .build();
        mGoogleSigninClient = GoogleSignIn.getClient(Variables.BASE_ACTIVITY, gso);
    }

    protected synchronized void buildPlaces() {

        // Places is initialized with the application context and a key from PlacesService, and the
        // client is stored in the static field for other classes.
        Places.initialize(getApplicationContext(), PlacesService.getGoogleMapsApiKey());
        placesClient = Places.createClient(this);

    }
    // endregion ---------------------------------------------------------------------------------

    // region BROADCASTRECEIVER ------------------------------------------------------------------
    // Action de destruction de l'application
    private final BroadcastReceiver destroyApp = new BroadcastReceiver() {
        // Finishes the app when it receives the destroy broadcast; other actions are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "fr.alloangerstaxi.android.destroyApp":
                    // finishAndRemoveTask, available from API 21, also removes the task from
                    // recents; older versions finish the whole task stack with finishAffinity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finishAffinity();
                    }
                    break;
            }
        }
    };

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
     */
    private void registerDestroyAppReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("fr.alloangerstaxi.android.destroyApp");
            ContextCompat.registerReceiver(this, destroyApp, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            // A failed registration is only logged, so onCreate continues without this receiver.
            Utils.INSTANCE.loge("BaseActivity", "Impossible d'enregistrer destroyAppReceiver : " + e.getMessage());
        }
    }

    private void unregisterDestroyApp() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch turns that into a log line.
            unregisterReceiver(destroyApp);

        } catch (Exception e) {
            Utils.INSTANCE.logi("BaseActivity", "destroyApp is already unregistered");
        }
    }

    // Actions de l'utilitateur sur son prénom / email
    private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        // Refreshes the drawer header from the stored first name and email; missing values show as
        // empty text.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "fr.alloangerstaxi.android.updateDrawer":
                    nameTaxi.setText(BaseActivity.mPreferences.getString("firstname", ""));
                    accountTaxi.setText(BaseActivity.mPreferences.getString("email", ""));
                    break;
            }
        }
    };

    /**
     * Registered with the same not-exported restriction as the other receivers.
     */
    private void registerUiReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("fr.alloangerstaxi.android.updateDrawer");
            ContextCompat.registerReceiver(this, uiReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            Utils.INSTANCE.loge("BaseActivity", "Impossible d'enregistrer uiReceiver : " + e.getMessage());
        }
    }

    /**
     * Catches the exception thrown when this receiver is not registered.
     */
    private void unregisterUiReceiver() {
        try {
            unregisterReceiver(uiReceiver);

        } catch (Exception e) {
            Utils.INSTANCE.logi("BaseActivity", "uiReceiver is already unregistered");
        }
    }

    // Vérifier l'accès ou la modification des données de localisation, integré au téléphone de l'utilisateur, et l'accès aux comptes (agenda)
    private final BroadcastReceiver permissionsReceiver = new BroadcastReceiver() {
        // Handles the results of the location and account permission requests that arrive as
        // internal broadcasts, each carrying a "granted" extra that defaults to false.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;
            // An extra that is absent reads as false, so a broadcast without it counts as a
            // refusal.
            final boolean grant = intent.getBooleanExtra("granted", false);
            switch (action) {
                // Stores the outcome under "access_location". When permission is granted, it also
                // fetches the last known location and passes it to the command screen and its map.
                case "fr.alloangerstaxi.android.reqLoc":
                    if (grant) {
                        Utils.INSTANCE.logd("BaseActivity", "Location permissions granted");
                        mPreferences.edit().putBoolean("access_location", true).apply();
                        // Both fine and coarse permissions are checked again before
                        // getLastLocation, which needs them.
                        if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // The delivered location can be null when no fix is cached; it is
                            // stored as is.
                            fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {

                                // Set the global location variable
                                Variables.LOCATION = location;

                                // Set the variable location for Command Fragment
                                mCommandFragment.setLocation(Variables.LOCATION);

                                // S'assurer si la carte est opérationelle
                                if (mCommandFragment.getMMap() != null) {

                                    // Vérifier les droits location
                                    if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                            ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                        // Activer le point sur la carte
                                        mCommandFragment.getMMap().setMyLocationEnabled(true);
                                    }

                                    Utils.INSTANCE.logd("BaseActivity", "FAB_POSITION_CLICKED = " + Variables.FAB_POSITION_CLICKED);
                                    // The flag marks a tap on the position button; GPS is checked
                                    // once and the flag is lowered, so the next location update
                                    // does not check again.
                                    if (Variables.FAB_POSITION_CLICKED) {

                                        //Ask the user to turn on his GPS
                                        mCommandFragment.checkGPS(BaseActivity.this);

                                        Variables.FAB_POSITION_CLICKED = false;

                                    }
                                }
                            });
                        }
                    } else {
                        // Refusal only records the flag; the map's location layer is left
                        // unchanged.
                        Utils.INSTANCE.logd("BaseActivity", "Location permissions NOT granted");
                        mPreferences.edit().putBoolean("access_location", false).apply();
                    }

                    break;
                // Resumes the calendar flow when account access is granted. It relies on
                // mCalendarHelper having been set by addEnventIntoCalendar.
                case "fr.alloangerstaxi.android.reqAccount":
                    // Accès aux comptes accordé : le calendrier reprend (choix du compte, puis envoi)
                    if (grant) mCalendarHelper.send();
                    break;
            }
        }
    };

    private void unregisterPermissionsReceiver() {
        try {
            unregisterReceiver(permissionsReceiver);

        } catch (Exception e) {
            Utils.INSTANCE.logi("BaseActivity", "permissionsReceiver is already unregistered");
        }
    }

    /**
     * One receiver listens for both permission actions and tells them apart by action name.
     */
    private void registerPermissionsReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("fr.alloangerstaxi.android.reqLoc");
            intentFilter.addAction("fr.alloangerstaxi.android.reqAccount");
            ContextCompat.registerReceiver(this, permissionsReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            Utils.INSTANCE.loge("BaseActivity", "Impossible d'enregistrer permissionsReceiver : " + e.getMessage());
        }
    }

    // Réponse aux demandes de permission : celle des comptes (CalendarHelper) part en reqAccount, comme reqLoc
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the account permission result is forwarded; other request codes are left to the
        // base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CalendarHelper.REQUEST_ACCOUNT_PERMISSION) {
            // An empty grantResults array, which can happen when the request is interrupted, is
            // reported as not granted.
            sendBroadcast(new Intent(Variables.BROADCAST.REQUEST_ACCOUNT_PERMISSION)
                    .putExtra("granted", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
        }
    }

    // Résultats des activités lancées
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches the results of the location settings prompt and the calendar account flows by
        // request code.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            /* Requete de géolocalisation */
            case CommandFragment.REQUEST_CHECK_SETTINGS:
                // Toutes les demandes de service de localisation
                switch (resultCode) {
                    // Only acceptance is handled; when the user refuses to change the location
                    // settings, nothing happens.
                    case RESULT_OK:
                        // Cas dans lequel l'utilisateur a accepté de modifier les paramètres d'emplacement requis.
                        Utils.INSTANCE.logw("BaseActivity", "L'utilisateur a accepté de modifier les paramètres d'emplacement requis.");
                        mCommandFragment.checkGPS(BaseActivity.this);
                        break;
                }
                break;
            // Any result other than OK sends the user back to the account picker.
            case CalendarHelper.REQUEST_AUTHORIZATION:
                // Si l'utilisateur n'a pas validé, on lui redemande de choisir un compte
                if (resultCode != RESULT_OK) mCalendarHelper.chooseAccount();
                break;
            case CalendarHelper.REQUEST_ACCOUNT_PICKER:
                // Ici un utilisateur a choisi un compte calendrier à utiliser avec cette app
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    // The chosen account is used only when the result is OK and the extras are
                    // present.
                    final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // On sauvegarde le compte dans les préférences
                    if (accountName != null) {
                        mCalendarHelper.selectCalendarAccount(accountName);
                        // The account is given to the helper and saved as "accountName" before the
                        // send, so the send uses the chosen account.
                        mPreferences.edit().putString("accountName", accountName).apply();
                        mCalendarHelper.send();
                    }
                }
                break;
        }
    }
    // endregion ---------------------------------------------------------------------------------

    private void updateValuesFromBundle(final Bundle savedInstanceState) {
    }
}
