/*
 * Binds the dialog_end_trip layout, a LinearLayout with one message text and three buttons, to
 * typed fields. Both inflate overloads inflate the layout without attaching it, optionally add it
 * to the parent, and then delegate to bind. bind checks the four children in field order and
 * either builds the binding or throws a NullPointerException naming the first missing id.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class DialogEndTripBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonAction;

  /**
   * Typed as a plain Button, unlike the two MaterialButton actions, so the layout may use any
   * Button subclass for this id.
   */
  @NonNull
  public final Button cancelAction;

  @NonNull
  public final MaterialButton neverAgainAction;

  @NonNull
  public final MaterialTextView orderEndMessage;

  private DialogEndTripBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonAction, @NonNull Button cancelAction,
      @NonNull MaterialButton neverAgainAction, @NonNull MaterialTextView orderEndMessage) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.cancelAction = cancelAction;
    this.neverAgainAction = neverAgainAction;
    this.orderEndMessage = orderEndMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEndTripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEndTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the new root, not the parent, reaches bind; attaching happens
    // next, and only then is a non-null parent required.
    View root = inflater.inflate(R.layout.dialog_end_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEndTripBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // id is reassigned before each lookup, so on a break it holds the first missing view. If only
    // order_end_message is missing, all three buttons are found first and the message names
    // order_end_message.
    missingId: {
      id = R.id.button_action;
      MaterialButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.cancel_action;
      Button cancelAction = ViewBindings.findChildViewById(rootView, id);
      if (cancelAction == null) {
        break missingId;
      }

      id = R.id.never_again_action;
      MaterialButton neverAgainAction = ViewBindings.findChildViewById(rootView, id);
      if (neverAgainAction == null) {
        break missingId;
      }

      id = R.id.order_end_message;
      MaterialTextView orderEndMessage = ViewBindings.findChildViewById(rootView, id);
      if (orderEndMessage == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogEndTripBinding((LinearLayout) rootView, buttonAction, cancelAction,
          neverAgainAction, orderEndMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the resource name rather than the raw integer, so the failing id is readable in the
    // crash.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
