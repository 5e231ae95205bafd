/*
 * Binds the booking confirmation dialog: a LinearLayout root, an action MaterialButton and a
 * MaterialTextView for the closing message. inflate builds dialog_booking_created and passes its
 * root to bind. bind checks button_action, then order_end_message, and throws a
 * NullPointerException naming the first one it cannot find. Otherwise it returns an instance
 * holding all three views.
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
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class DialogBookingCreatedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonAction;

  @NonNull
  public final MaterialTextView orderEndMessage;

  private DialogBookingCreatedBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonAction, @NonNull MaterialTextView orderEndMessage) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.orderEndMessage = orderEndMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBookingCreatedBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent LayoutParams. Use the three-argument form to get
    // container layout parameters or attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBookingCreatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_booking_created, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBookingCreatedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.button_action;
      MaterialButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      // Reached only after button_action was found, so a failure here names order_end_message.
      id = R.id.order_end_message;
      MaterialTextView orderEndMessage = ViewBindings.findChildViewById(rootView, id);
      if (orderEndMessage == null) {
        break missingId;
      }

      return new DialogBookingCreatedBinding((LinearLayout) rootView, buttonAction,
          orderEndMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
