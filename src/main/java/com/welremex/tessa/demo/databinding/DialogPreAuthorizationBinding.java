/*
 * Inflates or wraps the dialog_pre_authorization layout and exposes its two buttons. Both inflate
 * overloads delegate to bind, which finds both buttons by id or throws a NullPointerException
 * naming the one it could not find.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.welremex.tessa.demo.R;

public final class DialogPreAuthorizationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonAction;

  @NonNull
  public final MaterialButton cancelAction;

  private DialogPreAuthorizationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonAction, @NonNull MaterialButton cancelAction) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.cancelAction = cancelAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPreAuthorizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPreAuthorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_pre_authorization, parent, false);
    // attachToParent true needs a non-null parent. The inflater was told not to attach, so this is
    // the only place the root joins parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPreAuthorizationBinding bind(@NonNull View rootView) {
    int id;
    // button_action is looked up first, so if both buttons are missing the message names
    // button_action.
    missingId: {
      id = R.id.button_action;
      MaterialButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.cancel_action;
      MaterialButton cancelAction = ViewBindings.findChildViewById(rootView, id);
      if (cancelAction == null) {
        break missingId;
      }

      // Both lookups succeeded. The cast assumes the layout root is a LinearLayout and throws a
      // ClassCastException for any other root type.
      return new DialogPreAuthorizationBinding((LinearLayout) rootView, buttonAction, cancelAction);
    }
    // Reached only when a lookup broke out of the block, with id left at the button that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
