/*
 * Holds typed references to the views of the activity_first_card layout, whose root is a
 * RelativeLayout. The inflate overloads inflate that layout and pass its root to bind. bind
 * resolves eighteen required ids in a fixed order and builds the holder only when every one is
 * found. The first id that resolves to null ends the lookups and is named in a
 * NullPointerException; later ids are not checked. All fields are final and assigned once in the
 * constructor.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class ActivityFirstCardBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView addCardDesc;

  public final AppCompatImageView addCardImg;

  public final TextView addCardTitle;

  public final AppBarLayout appbar;

  public final TextInputEditText birthDate;

  public final TextInputLayout birthDateFloatLabel;

  public final MaterialButton buttonAction;

  public final MaterialButton buttonCancel;

  public final NestedScrollView content;

  /**
   * countries and nationality are both Spinners under distinct ids, so swapping their ids in the
   * layout would not be caught by bind.
   */
  public final Spinner countries;

  public final MaterialTextView countriesDesc;

  public final LinearLayout countriesFloatLabel;

  public final ConstraintLayout layoutDesc;

  public final ConstraintLayout layoutFlags;

  public final Spinner nationality;

  public final TextView nationalityDesc;

  public final LinearLayout nationalityFloatLabel;

  public final Toolbar toolbar;

  /**
   * Called only from bind after all eighteen lookups succeeded, so none of these fields is ever
   * null.
   */
  private ActivityFirstCardBinding(RelativeLayout rootView, TextView addCardDesc,
      AppCompatImageView addCardImg, TextView addCardTitle, AppBarLayout appbar,
      TextInputEditText birthDate, TextInputLayout birthDateFloatLabel, MaterialButton buttonAction,
      MaterialButton buttonCancel, NestedScrollView content, Spinner countries,
      MaterialTextView countriesDesc, LinearLayout countriesFloatLabel, ConstraintLayout layoutDesc,
      ConstraintLayout layoutFlags, Spinner nationality, TextView nationalityDesc,
      LinearLayout nationalityFloatLabel, Toolbar toolbar) {
    this.rootView = rootView;
    this.addCardDesc = addCardDesc;
    this.addCardImg = addCardImg;
    this.addCardTitle = addCardTitle;
    this.appbar = appbar;
    this.birthDate = birthDate;
    this.birthDateFloatLabel = birthDateFloatLabel;
    this.buttonAction = buttonAction;
    this.buttonCancel = buttonCancel;
    this.content = content;
    this.countries = countries;
    this.countriesDesc = countriesDesc;
    this.countriesFloatLabel = countriesFloatLabel;
    this.layoutDesc = layoutDesc;
    this.layoutFlags = layoutFlags;
    this.nationality = nationality;
    this.nationalityDesc = nationalityDesc;
    this.nationalityFloatLabel = nationalityFloatLabel;
    this.toolbar = toolbar;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root gets no parent-made LayoutParams and is returned unattached.
   */
  public static ActivityFirstCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityFirstCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches the root; addView below does, and it throws NullPointerException
    // if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.activity_first_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityFirstCardBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before its lookup, so a break leaves id naming the failed lookup. For
    // example, if content and toolbar are both absent, the eight checks before content pass,
    // content fails, the message names content, and toolbar is never checked.
    missingId: {
      id = R.id.add_card_desc;
      // findChildViewById searches rootView's descendants for the id and returns null when none
      // matches. The result is cast to the declared type, so a view of another class under this id
      // throws ClassCastException instead.
      TextView addCardDesc = ViewBindings.findChildViewById(rootView, id);
      if (addCardDesc == null) {
        break missingId;
      }

      id = R.id.add_card_img;
      AppCompatImageView addCardImg = ViewBindings.findChildViewById(rootView, id);
      if (addCardImg == null) {
        break missingId;
      }

      id = R.id.add_card_title;
      TextView addCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (addCardTitle == null) {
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

      id = R.id.content;
      // content must be a NestedScrollView or a subclass of it; as with every lookup, the cast
      // checks the declared class.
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

      id = R.id.layout_desc;
      ConstraintLayout layoutDesc = ViewBindings.findChildViewById(rootView, id);
      if (layoutDesc == null) {
        break missingId;
      }

      id = R.id.layout_flags;
      ConstraintLayout layoutFlags = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlags == null) {
        break missingId;
      }

      id = R.id.nationality;
      Spinner nationality = ViewBindings.findChildViewById(rootView, id);
      if (nationality == null) {
        break missingId;
      }

      id = R.id.nationality_desc;
      TextView nationalityDesc = ViewBindings.findChildViewById(rootView, id);
      if (nationalityDesc == null) {
        break missingId;
      }

      id = R.id.nationality_float_label;
      LinearLayout nationalityFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (nationalityFloatLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Typed as the appcompat Toolbar, so the lookup accepts that class or any subclass of it,
      // MaterialToolbar included.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all lookups resolved; the root is cast to RelativeLayout and fails with
      // ClassCastException if the layout's top view is of another type.
      return new ActivityFirstCardBinding((RelativeLayout) rootView, addCardDesc, addCardImg,
          addCardTitle, appbar, birthDate, birthDateFloatLabel, buttonAction, buttonCancel, content,
          countries, countriesDesc, countriesFloatLabel, layoutDesc, layoutFlags, nationality,
          nationalityDesc, nationalityFloatLabel, toolbar);
    }
    // Converts the stored id to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
