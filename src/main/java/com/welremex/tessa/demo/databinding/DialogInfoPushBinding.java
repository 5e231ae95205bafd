/*
 * Binds the dialog_info_push layout, a LinearLayout holding a button and two text views, to typed
 * fields. The inflate overloads inflate the layout unattached, add it to a parent on request, and
 * hand the root to bind. bind finds the three children in order and builds the binding, or throws
 * a NullPointerException naming the first absent id.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welremex.tessa.demo.R;

public final class DialogInfoPushBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain android.widget types are used here, so any Button or TextView subclass in the layout
   * satisfies the lookups.
   */
  @NonNull
  public final Button buttonAction;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  private DialogInfoPushBinding(@NonNull LinearLayout rootView, @NonNull Button buttonAction,
      @NonNull TextView message, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInfoPushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInfoPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached so that the inflated root, not the parent, is passed to bind; attaching
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_info_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInfoPushBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // If message is missing, id is left at R.id.message and title is never searched.
    missingId: {
      id = R.id.button_action;
      Button buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new DialogInfoPushBinding((LinearLayout) rootView, buttonAction, message, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the resource name of the missing view rather than its numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
