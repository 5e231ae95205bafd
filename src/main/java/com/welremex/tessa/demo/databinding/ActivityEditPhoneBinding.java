/*
 * Holds typed references to the views of the activity_edit_phone layout, whose root is a
 * ConstraintLayout. inflate builds the tree and passes its root to bind. bind looks up seven
 * required ids in order and either constructs the holder with all of them or throws a
 * NullPointerException naming the first one it could not find.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class ActivityEditPhoneBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppBarLayout appbar;

  public final MaterialButton buttonNext;

  public final MaterialTextView dialogTitle;

  public final TextInputEditText phone;

  public final Spinner spinnerCountries;

  public final LinearLayout telephoneFloatLabel;

  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this, after each of the seven lookups returned non-null.
   */
  private ActivityEditPhoneBinding(ConstraintLayout rootView, AppBarLayout appbar,
      MaterialButton buttonNext, MaterialTextView dialogTitle, TextInputEditText phone,
      Spinner spinnerCountries, LinearLayout telephoneFloatLabel, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.buttonNext = buttonNext;
    this.dialogTitle = dialogTitle;
    this.phone = phone;
    this.spinnerCountries = spinnerCountries;
    this.telephoneFloatLabel = telephoneFloatLabel;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityEditPhoneBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityEditPhoneBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated without attaching, so attaching happens only through addView below; a
    // true attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_edit_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityEditPhoneBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so after a break it identifies the view that was null.
    // For example, if spinner_countries is missing, the checks for appbar, button_next,
    // dialog_title and phone pass, and the message names spinner_countries.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.button_next;
      MaterialButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      MaterialTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.phone;
      TextInputEditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.spinner_countries;
      // The lookup is cast to Spinner, the variable's type, so a non-Spinner view with this id
      // throws ClassCastException here.
      Spinner spinnerCountries = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCountries == null) {
        break missingId;
      }

      id = R.id.telephone_float_label;
      LinearLayout telephoneFloatLabel = ViewBindings.findChildViewById(rootView, id);
      if (telephoneFloatLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a ConstraintLayout.
      return new ActivityEditPhoneBinding((ConstraintLayout) rootView, appbar, buttonNext,
          dialogTitle, phone, spinnerCountries, telephoneFloatLabel, toolbar);
    }
    // getResourceName gives the package:type/entry name of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
