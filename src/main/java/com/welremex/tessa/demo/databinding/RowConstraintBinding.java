/*
 * Binds the row_constraint layout. It keeps only its LinearLayout root, because no child is looked
 * up by id.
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

public final class RowConstraintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RowConstraintBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConstraintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConstraintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand afterwards only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.row_constraint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowConstraintBinding bind(@NonNull View rootView) {
    // With no children to look up, this is the only check that bind makes before casting.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new RowConstraintBinding((LinearLayout) rootView);
  }
}
