/*
 * Wraps a trip row whose layout root is a MaterialCardView and which has no looked-up children.
 * bind only checks for null and casts, so cardViewTrip and getRoot refer to the same card.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.welremex.tessa.demo.R;

public final class RowTripBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardViewTrip;

  private RowTripBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardViewTrip) {
    this.rootView = rootView;
    this.cardViewTrip = cardViewTrip;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTripBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach stays false, so the card itself comes back; it is added to parent by hand when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.row_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTripBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is what turns a null view into an
    // exception; the message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MaterialCardView cardViewTrip = (MaterialCardView) rootView;

    return new RowTripBinding((MaterialCardView) rootView, cardViewTrip);
  }
}
