/*
 * Holds typed references to the views of the activity_confirm_sms layout, whose root is a
 * RelativeLayout. The inflate overloads inflate that layout and pass the root to bind. bind
 * resolves ten required ids one after another and builds the holder only if none is missing.
 * Otherwise it throws a NullPointerException that names the first absent id.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

import fr.calnofen.allexi.components.codeinput.PinCode;

public final class ActivityConfirmSmsBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final AppBarLayout appbar;

  public final MaterialTextView dialogTitle;

  public final FrameLayout loadingLayout;

  public final LinearLayout phoneLayout;

  public final MaterialTextView phoneTitle;

  public final PinCode pinCode;

  public final MaterialButton resendCode;

  public final MaterialTextView telephone;

  public final MaterialToolbar toolbar;

  public final MaterialTextView wrongPhone;

  /**
   * Private and called only from bind once every lookup is non-null, so every public field is set
   * and non-null.
   */
  private ActivityConfirmSmsBinding(RelativeLayout rootView, AppBarLayout appbar,
      MaterialTextView dialogTitle, FrameLayout loadingLayout, LinearLayout phoneLayout,
      MaterialTextView phoneTitle, PinCode pinCode, MaterialButton resendCode,
      MaterialTextView telephone, MaterialToolbar toolbar, MaterialTextView wrongPhone) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.dialogTitle = dialogTitle;
    this.loadingLayout = loadingLayout;
    this.phoneLayout = phoneLayout;
    this.phoneTitle = phoneTitle;
    this.pinCode = pinCode;
    this.resendCode = resendCode;
    this.telephone = telephone;
    this.toolbar = toolbar;
    this.wrongPhone = wrongPhone;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes have no parent to turn them into LayoutParams,
   * and the view is returned unattached.
   */
  public static ActivityConfirmSmsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityConfirmSmsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // addView does the attaching, not the inflater, so the parent still supplies LayoutParams;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_confirm_sms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityConfirmSmsBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup in this labeled block writes id first, and a null result breaks out with id
    // still holding that view's id. The checks run in a fixed order, so with both pin_code and
    // wrong_phone absent the error names pin_code.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      MaterialTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      LinearLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.phone_title;
      MaterialTextView phoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneTitle == null) {
        break missingId;
      }

      id = R.id.pin_code;
      // The view under pin_code is cast to PinCode; a view of a different class under this id
      // fails with ClassCastException rather than the missing-id error.
      PinCode pinCode = ViewBindings.findChildViewById(rootView, id);
      if (pinCode == null) {
        break missingId;
      }

      id = R.id.resend_code;
      MaterialButton resendCode = ViewBindings.findChildViewById(rootView, id);
      if (resendCode == null) {
        break missingId;
      }

      id = R.id.telephone;
      MaterialTextView telephone = ViewBindings.findChildViewById(rootView, id);
      if (telephone == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.wrong_phone;
      MaterialTextView wrongPhone = ViewBindings.findChildViewById(rootView, id);
      if (wrongPhone == null) {
        break missingId;
      }

      // Reached only after all ten ids resolved; the cast requires the layout's top view to be a
      // RelativeLayout.
      return new ActivityConfirmSmsBinding((RelativeLayout) rootView, appbar, dialogTitle,
          loadingLayout, phoneLayout, phoneTitle, pinCode, resendCode, telephone, toolbar,
          wrongPhone);
    }
    // Resolves the id to its package:type/entry name, so the message says which required view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
