/*
 * Binds the dialog_new_token layout, whose only exposed view is its LinearLayout root, with no
 * child fields. inflate inflates unattached, optionally adds the view to a parent, and passes it
 * to bind, which only checks the root and casts it.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welremex.tessa.demo.R;

public final class DialogNewTokenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogNewTokenBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewTokenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewTokenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_new_token, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewTokenBinding bind(@NonNull View rootView) {
    // Needed because there are no child lookups and a null cast would not throw, so without this
    // check a binding with a null root would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a LinearLayout or the cast throws ClassCastException.
    return new DialogNewTokenBinding((LinearLayout) rootView);
  }
}
