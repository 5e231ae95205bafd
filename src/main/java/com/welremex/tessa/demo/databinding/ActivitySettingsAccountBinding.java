/*
 * Gives typed access to the views of the activity_settings_account layout, one final field per id
 * the code looks up. Control enters through either inflate overload, which inflates the layout and
 * hands its root to bind. bind looks up each required id under that root in a fixed order and
 * stops at the first id it cannot find, throwing with that id's resource name. If every lookup
 * succeeds, bind passes the root and all found views to the private constructor, which stores them
 * once. The instance shares no state beyond these references and has no setup order other than
 * construction through bind.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * after construction every field is final and holds a non-null view. A binding keeps strong
 * references to all its views, so keeping it alive also keeps the whole inflated tree reachable.
 */
public final class ActivitySettingsAccountBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout addressFloatLabel;

  @NonNull
  public final TextInputEditText addressLine1;

  @NonNull
  public final TextInputLayout addressLine1FloatLabel;

  @NonNull
  public final TextInputEditText addressLine2;

  @NonNull
  public final TextInputLayout addressLine2FloatLabel;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextInputEditText birthDate;

  @NonNull
  public final TextInputLayout birthDateFloatLabel;

  @NonNull
  public final AppCompatImageView bitmapPassport;

  @NonNull
  public final AppCompatImageView bitmapRecto;

  @NonNull
  public final AppCompatImageView bitmapVerso;

  @NonNull
  public final AppCompatImageView btnPassport;

  @NonNull
  public final AppCompatImageView btnRecto;

  @NonNull
  public final AppCompatImageView btnVerso;

  @NonNull
  public final MaterialButton buttonAction;

  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final TextInputEditText city;

  @NonNull
  public final TextInputLayout cityFloatLabel;

  /**
   * One of two RadioButton fields, with passport; each is looked up by its own id, independent of
   * the RadioGroup field.
   */
  @NonNull
  public final RadioButton cni;

  @NonNull
  public final LinearLayout cniRectoLayout;

  @NonNull
  public final LinearLayout cniVersoLayout;

  @NonNull
  public final NestedScrollView content;

  @NonNull
  public final Spinner countries;

  @NonNull
  public final MaterialTextView countriesDesc;

  @NonNull
  public final LinearLayout countriesFloatLabel;

  /**
   * Declared as plain View, so bind accepts a view of any class under this id; the same holds for
   * statusBar.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout documentStateLayout;

  @NonNull
  public final AppCompatImageView documentsExpandCollapse;

  @NonNull
  public final MaterialCardView documentsLayout;

  @NonNull
  public final LinearLayout documentsLayoutLayout;

  @NonNull
  public final AppCompatImageView documentsStateIcon;

  @NonNull
  public final MaterialTextView documentsStateTxt;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextInputLayout emailFloatLabel;

  @NonNull
  public final ConstraintLayout layoutFlags;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputLayout nameFloatLabel;

  @NonNull
  public final Spinner nationality;

  @NonNull
  public final MaterialTextView nationalityDesc;

  @NonNull
  public final LinearLayout nationalityFloatLabel;

  @NonNull
  public final RadioButton passport;

  @NonNull
  public final LinearLayout passportLayout;

  @NonNull
  public final TextInputEditText phone;

  @NonNull
  public final TextInputLayout phoneFloatLabel;

  /**
   * Used as a ProgressBar; the field name is derived from the id progress_akoscbuser exactly like
   * every other field.
   */
  @NonNull
  public final ProgressBar progressAkoscbuser;

  @NonNull
  public final AppCompatImageView refusedIcon;

  @NonNull
  public final RelativeLayout refusedLayout;

  @NonNull
  public final MaterialTextView refusedMessage;

  @NonNull
  public final MaterialTextView refusedReason;

  /**
   * The RadioGroup is looked up by id like any other view; bind does not check that cni or
   * passport are its children.
   */
  @NonNull
  public final RadioGroup selectIdentityLayout;

  @NonNull
  public final View statusBar;

  @NonNull
  public final MaterialTextView titleAddress;

  @NonNull
  public final MaterialTextView titleDocuments;

  @NonNull
  public final MaterialTextView titleInfos;

  @NonNull
  public final MaterialTextView titleRecto;

  @NonNull
  public final MaterialTextView titleVerso;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextInputEditText zip;

  @NonNull
  public final TextInputLayout zipFloatLabel;

  /**
   * Parameter order must match the argument list in bind exactly. Many neighbours share a type,
   * such as the TextInputEditText fields, so swapping two of them would still compile but store
   * each view under the other's name.
   */
  private ActivitySettingsAccountBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout addressFloatLabel, @NonNull TextInputEditText addressLine1,
      @NonNull TextInputLayout addressLine1FloatLabel, @NonNull TextInputEditText addressLine2,
      @NonNull TextInputLayout addressLine2FloatLabel, @NonNull AppBarLayout appbar,
      @NonNull TextInputEditText birthDate, @NonNull TextInputLayout birthDateFloatLabel,
      @NonNull AppCompatImageView bitmapPassport, @NonNull AppCompatImageView bitmapRecto,
      @NonNull AppCompatImageView bitmapVerso, @NonNull AppCompatImageView btnPassport,
      @NonNull AppCompatImageView btnRecto, @NonNull AppCompatImageView btnVerso,
      @NonNull MaterialButton buttonAction, @NonNull MaterialButton buttonCancel,
      @NonNull TextInputEditText city, @NonNull TextInputLayout cityFloatLabel,
      @NonNull RadioButton cni, @NonNull LinearLayout cniRectoLayout,
      @NonNull LinearLayout cniVersoLayout, @NonNull NestedScrollView content,
      @NonNull Spinner countries, @NonNull MaterialTextView countriesDesc,
      @NonNull LinearLayout countriesFloatLabel, @NonNull View divider,
      @NonNull LinearLayout documentStateLayout,
      @NonNull AppCompatImageView documentsExpandCollapse,
      @NonNull MaterialCardView documentsLayout, @NonNull LinearLayout documentsLayoutLayout,
      @NonNull AppCompatImageView documentsStateIcon, @NonNull MaterialTextView documentsStateTxt,
      @NonNull TextInputEditText email, @NonNull TextInputLayout emailFloatLabel,
      @NonNull ConstraintLayout layoutFlags, @NonNull TextInputEditText name,
      @NonNull TextInputLayout nameFloatLabel, @NonNull Spinner nationality,
      @NonNull MaterialTextView nationalityDesc, @NonNull LinearLayout nationalityFloatLabel,
      @NonNull RadioButton passport, @NonNull LinearLayout passportLayout,
      @NonNull TextInputEditText phone, @NonNull TextInputLayout phoneFloatLabel,
      @NonNull ProgressBar progressAkoscbuser, @NonNull AppCompatImageView refusedIcon,
      @NonNull RelativeLayout refusedLayout, @NonNull MaterialTextView refusedMessage,
      @NonNull MaterialTextView refusedReason, @NonNull RadioGroup selectIdentityLayout,
      @NonNull View statusBar, @NonNull MaterialTextView titleAddress,
      @NonNull MaterialTextView titleDocuments, @NonNull MaterialTextView titleInfos,
      @NonNull MaterialTextView titleRecto, @NonNull MaterialTextView titleVerso,
      @NonNull MaterialToolbar toolbar, @NonNull TextInputEditText zip,
      @NonNull TextInputLayout zipFloatLabel) {
    // No null checks here; bind only reaches the constructor after every lookup has returned a
    // non-null view.
    this.rootView = rootView;
    this.addressFloatLabel = addressFloatLabel;
    this.addressLine1 = addressLine1;
    this.addressLine1FloatLabel = addressLine1FloatLabel;
    this.addressLine2 = addressLine2;
    this.addressLine2FloatLabel = addressLine2FloatLabel;
    this.appbar = appbar;
    this.birthDate = birthDate;
    this.birthDateFloatLabel = birthDateFloatLabel;
    this.bitmapPassport = bitmapPassport;
    this.bitmapRecto = bitmapRecto;
    this.bitmapVerso = bitmapVerso;
    this.btnPassport = btnPassport;
    this.btnRecto = btnRecto;
    this.btnVerso = btnVerso;
    this.buttonAction = buttonAction;
    this.buttonCancel = buttonCancel;
    this.city = city;
    this.cityFloatLabel = cityFloatLabel;
    this.cni = cni;
    this.cniRectoLayout = cniRectoLayout;
    this.cniVersoLayout = cniVersoLayout;
    this.content = content;
    this.countries = countries;
    this.countriesDesc = countriesDesc;
    this.countriesFloatLabel = countriesFloatLabel;
    this.divider = divider;
    this.documentStateLayout = documentStateLayout;
    this.documentsExpandCollapse = documentsExpandCollapse;
    this.documentsLayout = documentsLayout;
    this.documentsLayoutLayout = documentsLayoutLayout;
    this.documentsStateIcon = documentsStateIcon;
    this.documentsStateTxt = documentsStateTxt;
    this.email = email;
    this.emailFloatLabel = emailFloatLabel;
    this.layoutFlags = layoutFlags;
    this.name = name;
    this.nameFloatLabel = nameFloatLabel;
    this.nationality = nationality;
    this.nationalityDesc = nationalityDesc;
    this.nationalityFloatLabel = nationalityFloatLabel;
    this.passport = passport;
    this.passportLayout = passportLayout;
    this.phone = phone;
    this.phoneFloatLabel = phoneFloatLabel;
    this.progressAkoscbuser = progressAkoscbuser;
    this.refusedIcon = refusedIcon;
    this.refusedLayout = refusedLayout;
    this.refusedMessage = refusedMessage;
    this.refusedReason = refusedReason;
    this.selectIdentityLayout = selectIdentityLayout;
    this.statusBar = statusBar;
    this.titleAddress = titleAddress;
    this.titleDocuments = titleDocuments;
    this.titleInfos = titleInfos;
    this.titleRecto = titleRecto;
    this.titleVerso = titleVerso;
    this.toolbar = toolbar;
    this.zip = zip;
    this.zipFloatLabel = zipFloatLabel;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot to RelativeLayout, so callers can use
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching; with no parent, LayoutInflater has no parent to
   * build LayoutParams for the root, so the layout's own root width and height attributes are not
   * turned into params.
   */
  @NonNull
  public static ActivitySettingsAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * called on it without a check.
   */
  @NonNull
  public static ActivitySettingsAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when the caller asked to; with false it
    // returns the layout's root itself, while passing parent still lets it build matching
    // LayoutParams. Passing true would return parent instead, and bind would then search from, and
    // try to cast, the parent.
    View root = inflater.inflate(R.layout.activity_settings_account, parent, false);
    // Attaching is done by hand after inflation, so the view handed to bind is always the layout
    // root whichever flag the caller used.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view surfaces here as the NullPointerException thrown by bind; if attachToParent
    // was true the root has already been added to parent by then.
    return bind(root);
  }

  /**
   * rootView must be the root of this layout, or a view of the same shape, and must be a
   * RelativeLayout, because it is cast to that type only after all the lookups have succeeded.
   * ViewBindings.findChildViewById searches the views below rootView, so an id set on rootView
   * itself is not matched.
   */
  @NonNull
  public static ActivitySettingsAccountBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // The labelled block gives one shared exit for all lookups: any null result breaks out past
    // the return, and the code after the block reports whichever id was stored last. Only the
    // first missing view is reported; lookups after it are never run.
    missingId: {
      id = R.id.address_float_label;
      // findChildViewById is generic, and the result is cast to the declared local type on
      // assignment. A view with the right id but an incompatible class therefore fails with
      // ClassCastException here, not with the missing-view exception.
      LinearLayout addressFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (addressFloatLabel == null) {
        break missingId;
      }

      id = R.id.address_line_1;
      TextInputEditText addressLine1 = ViewBindings.findChildViewById(rootView, id);
      if (addressLine1 == null) {
        break missingId;
      }

      id = R.id.address_line_1_float_label;
      TextInputLayout addressLine1FloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (addressLine1FloatLabel == null) {
        break missingId;
      }

      id = R.id.address_line_2;
      TextInputEditText addressLine2 = ViewBindings.findChildViewById(rootView, id);
      if (addressLine2 == null) {
        break missingId;
      }

      id = R.id.address_line_2_float_label;
      TextInputLayout addressLine2FloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (addressLine2FloatLabel == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.birth_date;
      TextInputEditText birthDate = ViewBindings.findChildViewById(rootView, id);
      if (birthDate == null) {
        break missingId;
      }

      id = R.id.birth_date_float_label;
      TextInputLayout birthDateFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (birthDateFloatLabel == null) {
        break missingId;
      }

      id = R.id.bitmap_passport;
      AppCompatImageView bitmapPassport = ViewBindings.findChildViewById(rootView, id);
      if (bitmapPassport == null) {
        break missingId;
      }

      id = R.id.bitmap_recto;
      AppCompatImageView bitmapRecto = ViewBindings.findChildViewById(rootView, id);
      if (bitmapRecto == null) {
        break missingId;
      }

      id = R.id.bitmap_verso;
      AppCompatImageView bitmapVerso = ViewBindings.findChildViewById(rootView, id);
      if (bitmapVerso == null) {
        break missingId;
      }

      id = R.id.btn_passport;
      AppCompatImageView btnPassport = ViewBindings.findChildViewById(rootView, id);
      if (btnPassport == null) {
        break missingId;
      }

      id = R.id.btn_recto;
      AppCompatImageView btnRecto = ViewBindings.findChildViewById(rootView, id);
      if (btnRecto == null) {
        break missingId;
      }

      id = R.id.btn_verso;
      AppCompatImageView btnVerso = ViewBindings.findChildViewById(rootView, id);
      if (btnVerso == null) {
        break missingId;
      }

      id = R.id.button_action;
      MaterialButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.city;
      TextInputEditText city = ViewBindings.findChildViewById(rootView, id);
      if (city == null) {
        break missingId;
      }

      id = R.id.city_float_label;
      TextInputLayout cityFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (cityFloatLabel == null) {
        break missingId;
      }

      // Lookups follow the order of the fields; that order matters only for which id is named when
      // several views are missing. For example, if both city and zip were absent, the message
      // would name city, because its lookup runs first.
      id = R.id.cni;
      RadioButton cni = ViewBindings.findChildViewById(rootView, id);
      if (cni == null) {
        break missingId;
      }

      id = R.id.cni_recto_layout;
      LinearLayout cniRectoLayout = ViewBindings.findChildViewById(rootView, id);
      if (cniRectoLayout == null) {
        break missingId;
      }

      id = R.id.cni_verso_layout;
      LinearLayout cniVersoLayout = ViewBindings.findChildViewById(rootView, id);
      if (cniVersoLayout == null) {
        break missingId;
      }

      id = R.id.content;
      NestedScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.countries;
      Spinner countries = ViewBindings.findChildViewById(rootView, id);
      if (countries == null) {
        break missingId;
      }

      id = R.id.countries_desc;
      MaterialTextView countriesDesc = ViewBindings.findChildViewById(rootView, id);
      if (countriesDesc == null) {
        break missingId;
      }

      id = R.id.countries_float_label;
      LinearLayout countriesFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (countriesFloatLabel == null) {
        break missingId;
      }

      // Because the local is typed View, any view with this id passes, and only absence is caught.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.document_state_layout;
      LinearLayout documentStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (documentStateLayout == null) {
        break missingId;
      }

      id = R.id.documents_expand_collapse;
      AppCompatImageView documentsExpandCollapse = ViewBindings.findChildViewById(rootView, id);
      if (documentsExpandCollapse == null) {
        break missingId;
      }

      id = R.id.documents_layout;
      MaterialCardView documentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (documentsLayout == null) {
        break missingId;
      }

      id = R.id.documents_layout_layout;
      LinearLayout documentsLayoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (documentsLayoutLayout == null) {
        break missingId;
      }

      id = R.id.documents_state_icon;
      AppCompatImageView documentsStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (documentsStateIcon == null) {
        break missingId;
      }

      id = R.id.documents_state_txt;
      MaterialTextView documentsStateTxt = ViewBindings.findChildViewById(rootView, id);
      if (documentsStateTxt == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_float_label;
      TextInputLayout emailFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailFloatLabel == null) {
        break missingId;
      }

      id = R.id.layout_flags;
      ConstraintLayout layoutFlags = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlags == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_float_label;
      TextInputLayout nameFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameFloatLabel == null) {
        break missingId;
      }

      id = R.id.nationality;
      Spinner nationality = ViewBindings.findChildViewById(rootView, id);
      if (nationality == null) {
        break missingId;
      }

      id = R.id.nationality_desc;
      MaterialTextView nationalityDesc = ViewBindings.findChildViewById(rootView, id);
      if (nationalityDesc == null) {
        break missingId;
      }

      id = R.id.nationality_float_label;
      LinearLayout nationalityFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (nationalityFloatLabel == null) {
        break missingId;
      }

      id = R.id.passport;
      RadioButton passport = ViewBindings.findChildViewById(rootView, id);
      if (passport == null) {
        break missingId;
      }

      id = R.id.passport_layout;
      LinearLayout passportLayout = ViewBindings.findChildViewById(rootView, id);
      if (passportLayout == null) {
        break missingId;
      }

      id = R.id.phone;
      TextInputEditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.phone_float_label;
      TextInputLayout phoneFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (phoneFloatLabel == null) {
        break missingId;
      }

      // Like every step in this block, the id is stored in id before the lookup, so on failure it
      // names this exact view.
      id = R.id.progress_akoscbuser;
      ProgressBar progressAkoscbuser = ViewBindings.findChildViewById(rootView, id);
      if (progressAkoscbuser == null) {
        break missingId;
      }

      id = R.id.refused_icon;
      AppCompatImageView refusedIcon = ViewBindings.findChildViewById(rootView, id);
      if (refusedIcon == null) {
        break missingId;
      }

      id = R.id.refused_layout;
      RelativeLayout refusedLayout = ViewBindings.findChildViewById(rootView, id);
      if (refusedLayout == null) {
        break missingId;
      }

      id = R.id.refused_message;
      MaterialTextView refusedMessage = ViewBindings.findChildViewById(rootView, id);
      if (refusedMessage == null) {
        break missingId;
      }

      id = R.id.refused_reason;
      MaterialTextView refusedReason = ViewBindings.findChildViewById(rootView, id);
      if (refusedReason == null) {
        break missingId;
      }

      id = R.id.select_identity_layout;
      RadioGroup selectIdentityLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectIdentityLayout == null) {
        break missingId;
      }

      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.title_address;
      MaterialTextView titleAddress = ViewBindings.findChildViewById(rootView, id);
      if (titleAddress == null) {
        break missingId;
      }

      id = R.id.title_documents;
      MaterialTextView titleDocuments = ViewBindings.findChildViewById(rootView, id);
      if (titleDocuments == null) {
        break missingId;
      }

      id = R.id.title_infos;
      MaterialTextView titleInfos = ViewBindings.findChildViewById(rootView, id);
      if (titleInfos == null) {
        break missingId;
      }

      id = R.id.title_recto;
      MaterialTextView titleRecto = ViewBindings.findChildViewById(rootView, id);
      if (titleRecto == null) {
        break missingId;
      }

      id = R.id.title_verso;
      MaterialTextView titleVerso = ViewBindings.findChildViewById(rootView, id);
      if (titleVerso == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.zip;
      TextInputEditText zip = ViewBindings.findChildViewById(rootView, id);
      if (zip == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all 59 required views were found.
      id = R.id.zip_float_label;
      TextInputLayout zipFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (zipFloatLabel == null) {
        break missingId;
      }

      // The cast can throw ClassCastException when the root is not a RelativeLayout; it runs only
      // after all lookups have succeeded, so a wrong root type with a missing child is reported as
      // the missing child.
      return new ActivitySettingsAccountBinding((RelativeLayout) rootView, addressFloatLabel,
          addressLine1, addressLine1FloatLabel, addressLine2, addressLine2FloatLabel, appbar,
          birthDate, birthDateFloatLabel, bitmapPassport, bitmapRecto, bitmapVerso, btnPassport,
          btnRecto, btnVerso, buttonAction, buttonCancel, city, cityFloatLabel, cni,
          cniRectoLayout, cniVersoLayout, content, countries, countriesDesc, countriesFloatLabel,
          divider, documentStateLayout, documentsExpandCollapse, documentsLayout,
          documentsLayoutLayout, documentsStateIcon, documentsStateTxt, email, emailFloatLabel,
          layoutFlags, name, nameFloatLabel, nationality, nationalityDesc, nationalityFloatLabel,
          passport, passportLayout, phone, phoneFloatLabel, progressAkoscbuser, refusedIcon,
          refusedLayout, refusedMessage, refusedReason, selectIdentityLayout, statusBar,
          titleAddress, titleDocuments, titleInfos, titleRecto, titleVerso, toolbar, zip,
          zipFloatLabel);
    }
    // Reached only by breaking out of the block above. getResourceName returns the full form
    // package:type/entry, so a missing zip_float_label yields a name ending in id/zip_float_label.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException, not a custom type, so callers that want to handle a mismatched
    // layout must catch that type; the message carries the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
