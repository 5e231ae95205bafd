/*
 * Binds the login screen's views to typed final fields, so callers can reach each one without
 * repeating lookups. inflate builds the tree from R.layout.activity_login_v3 and hands the root to
 * bind. bind searches the root's children for each required id in a fixed order and stops at the
 * first one that is absent. An instance holds only the references it was given at construction,
 * and construction is possible only through bind. The ScrollView root is stored twice, as rootView
 * for getRoot and as scrollView.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class ActivityLoginV3Binding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind stores this same object in scrollView as
   * well.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatImageButton btnFb;

  @NonNull
  public final AppCompatImageButton btnG;

  @NonNull
  public final MaterialButton buttonAction;

  @NonNull
  public final TextView buttonForgotPassword;

  @NonNull
  public final AppCompatCheckBox cguCheckbox;

  @NonNull
  public final LinearLayout cguLayout;

  @NonNull
  public final MaterialTextView cguText;

  @NonNull
  public final Spinner countries;

  @NonNull
  public final ConstraintLayout layoutName;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final AppCompatImageView loginBack;

  @NonNull
  public final MaterialTextView loginTitle;

  @NonNull
  public final LinearLayout loginTitleBar;

  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final AppCompatAutoCompleteTextView mail;

  @NonNull
  public final TextInputEditText nom;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final AppCompatImageView phoneIc;

  @NonNull
  public final TextInputEditText prenom;

  @NonNull
  public final AppCompatCheckBox privacyPolicyCheckbox;

  @NonNull
  public final LinearLayout privacyPolicyLayout;

  @NonNull
  public final MaterialTextView privacyPolicyText;

  /**
   * Same instance as rootView, because bind casts the root itself rather than searching for it
   * among the children.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatAutoCompleteTextView telephone;

  @NonNull
  public final LinearLayout telephoneFloatLabel;

  @NonNull
  public final TextInputLayout tilPassword;

  /**
   * Private, so instances come only from bind, which has already rejected every null lookup. The
   * constructor only stores references, in the same order as its parameters.
   */
  private ActivityLoginV3Binding(@NonNull ScrollView rootView, @NonNull AppCompatImageButton btnFb,
      @NonNull AppCompatImageButton btnG, @NonNull MaterialButton buttonAction,
      @NonNull TextView buttonForgotPassword, @NonNull AppCompatCheckBox cguCheckbox,
      @NonNull LinearLayout cguLayout, @NonNull MaterialTextView cguText,
      @NonNull Spinner countries, @NonNull ConstraintLayout layoutName,
      @NonNull FrameLayout loadingLayout, @NonNull AppCompatImageView loginBack,
      @NonNull MaterialTextView loginTitle, @NonNull LinearLayout loginTitleBar,
      @NonNull AppCompatImageView logo, @NonNull AppCompatAutoCompleteTextView mail,
      @NonNull TextInputEditText nom, @NonNull TextInputEditText password,
      @NonNull AppCompatImageView phoneIc, @NonNull TextInputEditText prenom,
      @NonNull AppCompatCheckBox privacyPolicyCheckbox, @NonNull LinearLayout privacyPolicyLayout,
      @NonNull MaterialTextView privacyPolicyText, @NonNull ScrollView scrollView,
      @NonNull AppCompatAutoCompleteTextView telephone, @NonNull LinearLayout telephoneFloatLabel,
      @NonNull TextInputLayout tilPassword) {
    this.rootView = rootView;
    this.btnFb = btnFb;
    this.btnG = btnG;
    this.buttonAction = buttonAction;
    this.buttonForgotPassword = buttonForgotPassword;
    this.cguCheckbox = cguCheckbox;
    this.cguLayout = cguLayout;
    this.cguText = cguText;
    this.countries = countries;
    this.layoutName = layoutName;
    this.loadingLayout = loadingLayout;
    this.loginBack = loginBack;
    this.loginTitle = loginTitle;
    this.loginTitleBar = loginTitleBar;
    this.logo = logo;
    this.mail = mail;
    this.nom = nom;
    this.password = password;
    this.phoneIc = phoneIc;
    this.prenom = prenom;
    this.privacyPolicyCheckbox = privacyPolicyCheckbox;
    this.privacyPolicyLayout = privacyPolicyLayout;
    this.privacyPolicyText = privacyPolicyText;
    this.scrollView = scrollView;
    this.telephone = telephone;
    this.telephoneFloatLabel = telephoneFloatLabel;
    this.tilPassword = tilPassword;
  }

  /**
   * Returns the ScrollView passed to bind. After inflate with attachToParent true, it is the view
   * that was added to the parent.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root gets no layout params from a container
   * and is left detached.
   */
  @NonNull
  public static ActivityLoginV3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Returns a binding whose views are already checked to be present. If any required id is
   * missing, it throws after inflation and after any attach.
   */
  @NonNull
  public static ActivityLoginV3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the root. A non-null parent still supplies
    // the root's layout params, and the addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_login_v3, parent, false);
    // When attachToParent is true, parent is dereferenced directly, so callers must pass a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the attach, so a NullPointerException for a missing child leaves the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts a view that was inflated elsewhere, as well as one from inflate. The root must be a
   * ScrollView, and every id below must exist among its descendants.
   */
  @NonNull
  public static ActivityLoginV3Binding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this block to the throw below, so reaching the return means
    // every lookup succeeded. For example, if btn_fb and btn_g resolve but button_action does not,
    // id holds R.id.button_action at the break and only that id is reported.
    missingId: {
      id = R.id.btn_fb;
      AppCompatImageButton btnFb = ViewBindings.findChildViewById(rootView, id);
      if (btnFb == null) {
        break missingId;
      }

      id = R.id.btn_g;
      AppCompatImageButton btnG = ViewBindings.findChildViewById(rootView, id);
      if (btnG == null) {
        break missingId;
      }

      id = R.id.button_action;
      MaterialButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.button_forgot_password;
      TextView buttonForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonForgotPassword == null) {
        break missingId;
      }

      id = R.id.cgu_checkbox;
      AppCompatCheckBox cguCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (cguCheckbox == null) {
        break missingId;
      }

      id = R.id.cgu_layout;
      LinearLayout cguLayout = ViewBindings.findChildViewById(rootView, id);
      if (cguLayout == null) {
        break missingId;
      }

      id = R.id.cgu_text;
      MaterialTextView cguText = ViewBindings.findChildViewById(rootView, id);
      if (cguText == null) {
        break missingId;
      }

      id = R.id.countries;
      Spinner countries = ViewBindings.findChildViewById(rootView, id);
      if (countries == null) {
        break missingId;
      }

      id = R.id.layout_name;
      ConstraintLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.login_back;
      AppCompatImageView loginBack = ViewBindings.findChildViewById(rootView, id);
      if (loginBack == null) {
        break missingId;
      }

      id = R.id.login_title;
      MaterialTextView loginTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.login_title_bar;
      LinearLayout loginTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (loginTitleBar == null) {
        break missingId;
      }

      id = R.id.logo;
      AppCompatImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mail;
      AppCompatAutoCompleteTextView mail = ViewBindings.findChildViewById(rootView, id);
      if (mail == null) {
        break missingId;
      }

      id = R.id.nom;
      TextInputEditText nom = ViewBindings.findChildViewById(rootView, id);
      if (nom == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phone_ic;
      AppCompatImageView phoneIc = ViewBindings.findChildViewById(rootView, id);
      if (phoneIc == null) {
        break missingId;
      }

      id = R.id.prenom;
      TextInputEditText prenom = ViewBindings.findChildViewById(rootView, id);
      if (prenom == null) {
        break missingId;
      }

      id = R.id.privacy_policy_checkbox;
      AppCompatCheckBox privacyPolicyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyCheckbox == null) {
        break missingId;
      }

      id = R.id.privacy_policy_layout;
      LinearLayout privacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text;
      MaterialTextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      // The root itself is not searched by id. If it is not a ScrollView, this cast throws
      // ClassCastException, and that happens only after the 22 lookups above have succeeded.
      ScrollView scrollView = (ScrollView) rootView;

      // These three lookups run after the cast, so a non-ScrollView root with one of these ids
      // missing fails on the cast, not with the missing-view message.
      id = R.id.telephone;
      AppCompatAutoCompleteTextView telephone = ViewBindings.findChildViewById(rootView, id);
      if (telephone == null) {
        break missingId;
      }

      id = R.id.telephone_float_label;
      LinearLayout telephoneFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (telephoneFloatLabel == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. The first and the scrollView
      // argument are the same object.
      return new ActivityLoginV3Binding((ScrollView) rootView, btnFb, btnG, buttonAction,
          buttonForgotPassword, cguCheckbox, cguLayout, cguText, countries, layoutName,
          loadingLayout, loginBack, loginTitle, loginTitleBar, logo, mail, nom, password, phoneIc,
          prenom, privacyPolicyCheckbox, privacyPolicyLayout, privacyPolicyText, scrollView,
          telephone, telephoneFloatLabel, tilPassword);
    }
    // Reached only through a break, so id names the first view that was not found. getResourceName
    // turns the integer into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups after the missing one never run, so fixing one absent id can reveal the next one on
    // a later call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
