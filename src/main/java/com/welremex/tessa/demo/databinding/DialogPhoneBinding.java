/*
 * Inflates or wraps the dialog_phone layout and holds direct references to its views. Both inflate
 * overloads end in bind, which looks up six required child views by id and stores them, with the
 * root, in final fields. A layout that lacks any of these ids fails in bind with a
 * NullPointerException naming that id, however the binding was created.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class DialogPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner DialogCountries;

  @NonNull
  public final MaterialButton btnLeft;

  @NonNull
  public final MaterialButton btnRight;

  @NonNull
  public final MaterialTextView dialogTitle;

  @NonNull
  public final AppCompatAutoCompleteTextView telephone;

  @NonNull
  public final LinearLayout telephoneFloatLabel;

  /**
   * Private, so the only way to get an instance is through bind, after every view has been found
   * non-null.
   */
  private DialogPhoneBinding(@NonNull LinearLayout rootView, @NonNull Spinner DialogCountries,
      @NonNull MaterialButton btnLeft, @NonNull MaterialButton btnRight,
      @NonNull MaterialTextView dialogTitle, @NonNull AppCompatAutoCompleteTextView telephone,
      @NonNull LinearLayout telephoneFloatLabel) {
    this.rootView = rootView;
    this.DialogCountries = DialogCountries;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.dialogTitle = dialogTitle;
    this.telephone = telephone;
    this.telephoneFloatLabel = telephoneFloatLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for its layout params but is told not to attach, so attaching
    // happens below and bind always sees the same finished tree.
    View root = inflater.inflate(R.layout.dialog_phone, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws a NullPointerException here, before
      // any view is bound.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPhoneBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches, so a break leaves id holding the first view that was
    // not found. Lookups run in field order, so with both buttons missing only btn_left is
    // reported.
    missingId: {
      id = R.id._dialog_countries;
      Spinner DialogCountries = ViewBindings.findChildViewById(rootView, id);
      if (DialogCountries == null) {
        break missingId;
      }

      id = R.id.btn_left;
      MaterialButton btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      MaterialButton btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      MaterialTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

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

      // The cast assumes the layout's root is a LinearLayout; a root of any other type throws a
      // ClassCastException here instead of the missing-view error.
      return new DialogPhoneBinding((LinearLayout) rootView, DialogCountries, btnLeft, btnRight,
          dialogTitle, telephone, telephoneFloatLabel);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
