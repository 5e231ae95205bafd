/*
 * Gives typed access to a trip cover row built on a ConstraintLayout root: date and reference
 * texts, from and to labels, a payment image, a state layout and a divider frame. Both inflate
 * overloads build row_trip_cover and delegate to bind. bind resolves seven children by id and then
 * calls the private constructor, so a returned binding holds every child. The root is also exposed
 * as layoutTripCover, the same object getRoot returns.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class RowTripCoverBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView date;

  @NonNull
  public final FrameLayout dividerCover;

  @NonNull
  public final TextView from;

  @NonNull
  public final AppCompatImageView imgPaymentCover;

  @NonNull
  public final LinearLayout layoutStateCover;

  @NonNull
  public final ConstraintLayout layoutTripCover;

  @NonNull
  public final MaterialTextView reference;

  @NonNull
  public final TextView to;

  private RowTripCoverBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialTextView date,
      @NonNull FrameLayout dividerCover, @NonNull TextView from,
      @NonNull AppCompatImageView imgPaymentCover, @NonNull LinearLayout layoutStateCover,
      @NonNull ConstraintLayout layoutTripCover, @NonNull MaterialTextView reference,
      @NonNull TextView to) {
    this.rootView = rootView;
    this.date = date;
    this.dividerCover = dividerCover;
    this.from = from;
    this.imgPaymentCover = imgPaymentCover;
    this.layoutStateCover = layoutStateCover;
    this.layoutTripCover = layoutTripCover;
    this.reference = reference;
    this.to = to;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTripCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTripCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the constraint root is what reaches bind. It is added
    // to parent afterwards only when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.row_trip_cover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTripCoverBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // The order is date, divider_cover, from, img_payment_cover, layout_state_cover, reference,
    // to. If reference is absent, for instance, the five earlier views are found and dropped, id
    // is left at R.id.reference, and the exception names that id while to is never searched.
    missingId: {
      id = R.id.date;
      MaterialTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.divider_cover;
      FrameLayout dividerCover = ViewBindings.findChildViewById(rootView, id);
      if (dividerCover == null) {
        break missingId;
      }

      id = R.id.from;
      TextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.img_payment_cover;
      AppCompatImageView imgPaymentCover = ViewBindings.findChildViewById(rootView, id);
      if (imgPaymentCover == null) {
        break missingId;
      }

      id = R.id.layout_state_cover;
      LinearLayout layoutStateCover = ViewBindings.findChildViewById(rootView, id);
      if (layoutStateCover == null) {
        break missingId;
      }

      // This comes from the root by cast, not by lookup. id still holds R.id.layout_state_cover
      // here, which is fine because it is reassigned before the next possible break.
      ConstraintLayout layoutTripCover = (ConstraintLayout) rootView;

      id = R.id.reference;
      MaterialTextView reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
        break missingId;
      }

      id = R.id.to;
      TextView to = ViewBindings.findChildViewById(rootView, id);
      if (to == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout both above and here; a different root type fails at
      // the first cast with ClassCastException.
      return new RowTripCoverBinding((ConstraintLayout) rootView, date, dividerCover, from,
          imgPaymentCover, layoutStateCover, layoutTripCover, reference, to);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
