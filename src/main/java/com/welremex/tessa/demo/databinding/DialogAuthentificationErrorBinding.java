/*
 * Binds the authentication error dialog, a LinearLayout with a single MaterialButton. inflate
 * creates the tree from dialog_authentification_error and forwards its root to bind. bind finds
 * button_action and returns both references, or throws a NullPointerException naming the id when
 * the button is missing.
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

public final class DialogAuthentificationErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonAction;

  private DialogAuthentificationErrorBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonAction) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAuthentificationErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAuthentificationErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_authentification_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAuthentificationErrorBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the code after the labelled block can name it. With only one
    // lookup, a failure always reports button_action.
    int id;
    missingId: {
      id = R.id.button_action;
      MaterialButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException for any other root type, after the button
      // has already been found.
      return new DialogAuthentificationErrorBinding((LinearLayout) rootView, buttonAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
