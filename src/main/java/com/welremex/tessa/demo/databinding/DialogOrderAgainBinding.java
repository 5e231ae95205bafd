/*
 * Binds the dialog_order_again layout, a LinearLayout with two LinearLayout containers used as the
 * "order now" and "order later" choices. The inflate overloads inflate unattached, optionally add
 * the view to the parent, and delegate to bind. bind finds both containers in order and builds the
 * binding, or throws a NullPointerException naming the first one that is missing.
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

import com.welremex.tessa.demo.R;

public final class DialogOrderAgainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout rather than a Button, so callers attach click listeners to the container view
   * itself.
   */
  @NonNull
  public final LinearLayout buttonOrderLater;

  @NonNull
  public final LinearLayout buttonOrderNow;

  private DialogOrderAgainBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonOrderLater, @NonNull LinearLayout buttonOrderNow) {
    this.rootView = rootView;
    this.buttonOrderLater = buttonOrderLater;
    this.buttonOrderNow = buttonOrderNow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOrderAgainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOrderAgainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that bind receives the new root; a true flag then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_order_again, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOrderAgainBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // If button_order_later is missing, id stays at that value and button_order_now is never
    // searched.
    missingId: {
      id = R.id.button_order_later;
      LinearLayout buttonOrderLater = ViewBindings.findChildViewById(rootView, id);
      if (buttonOrderLater == null) {
        break missingId;
      }

      id = R.id.button_order_now;
      LinearLayout buttonOrderNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonOrderNow == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast fails after both lookups succeed.
      return new DialogOrderAgainBinding((LinearLayout) rootView, buttonOrderLater, buttonOrderNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the resolved resource name of the missing container rather than its numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
