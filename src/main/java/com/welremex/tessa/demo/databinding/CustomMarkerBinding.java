/*
 * Binds a small marker layout: a LinearLayout holding an address text and an ETA text. Views come
 * either from inflate, which inflates custom_marker and calls bind, or from bind on an existing
 * tree. bind finds both MaterialTextViews by id and throws a NullPointerException naming whichever
 * one is missing first.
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

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class CustomMarkerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView addressTxt;

  @NonNull
  public final MaterialTextView etaTxt;

  private CustomMarkerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView addressTxt, @NonNull MaterialTextView etaTxt) {
    this.rootView = rootView;
    this.addressTxt = addressTxt;
    this.etaTxt = etaTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root is left detached and without
    // container LayoutParams for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomMarkerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.addressTxt;
      MaterialTextView addressTxt = ViewBindings.findChildViewById(rootView, id);
      if (addressTxt == null) {
        break missingId;
      }

      // Reached only if addressTxt was found. A tree missing both views therefore reports
      // addressTxt, the first one checked.
      id = R.id.etaTxt;
      MaterialTextView etaTxt = ViewBindings.findChildViewById(rootView, id);
      if (etaTxt == null) {
        break missingId;
      }

      return new CustomMarkerBinding((LinearLayout) rootView, addressTxt, etaTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
