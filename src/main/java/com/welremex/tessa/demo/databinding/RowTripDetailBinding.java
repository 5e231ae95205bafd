/*
 * Holds typed references to the views of the row_trip_detail layout so callers can reach them
 * without their own findViewById calls. Either inflate overload creates the layout and hands the
 * new root to bind. bind looks up every required child by id, stops at the first one that is
 * absent and throws an exception naming it. Otherwise it passes all of them to the private
 * constructor, which keeps the root and each child in final fields, and getRoot returns the root
 * for placing on screen.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

/**
 * Every public field is non-null once an instance exists, since bind only constructs one after
 * each lookup succeeds. layoutTripDetail and the private rootView refer to the same
 * ConstraintLayout.
 */
public final class RowTripDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView cancel;

  @NonNull
  public final MaterialTextView comment;

  @NonNull
  public final MaterialTextView constraints;

  @NonNull
  public final MaterialTextView detailDate;

  @NonNull
  public final MaterialTextView detailFrom;

  @NonNull
  public final LinearLayout detailHeader;

  @NonNull
  public final MaterialTextView detailReference;

  @NonNull
  public final MaterialTextView detailState;

  @NonNull
  public final MaterialTextView detailTo;

  @NonNull
  public final MaterialTextView details;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider1;

  @NonNull
  public final FrameLayout dividerDetails;

  @NonNull
  public final MaterialTextView follow;

  @NonNull
  public final ConstraintLayout layoutTripDetail;

  @NonNull
  public final MaterialTextView luggages;

  @NonNull
  public final MaterialTextView note;

  @NonNull
  public final MaterialTextView passengers;

  @NonNull
  public final MaterialTextView paymentMethod;

  @NonNull
  public final MaterialTextView price;

  @NonNull
  public final MaterialTextView receipt;

  @NonNull
  public final MaterialTextView replay;

  @NonNull
  public final MaterialTextView taxi;

  @NonNull
  public final MaterialTextView update;

  @NonNull
  public final ImageView vehicleImg;

  @NonNull
  public final LinearLayout vehicleLayout;

  @NonNull
  public final MaterialTextView vehicleTxt;

  /**
   * Private, so instances come only from bind; it stores each argument with no checks of its own
   * and relies on bind having rejected nulls.
   */
  private RowTripDetailBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialTextView cancel,
      @NonNull MaterialTextView comment, @NonNull MaterialTextView constraints,
      @NonNull MaterialTextView detailDate, @NonNull MaterialTextView detailFrom,
      @NonNull LinearLayout detailHeader, @NonNull MaterialTextView detailReference,
      @NonNull MaterialTextView detailState, @NonNull MaterialTextView detailTo,
      @NonNull MaterialTextView details, @NonNull View divider, @NonNull View divider1,
      @NonNull FrameLayout dividerDetails, @NonNull MaterialTextView follow,
      @NonNull ConstraintLayout layoutTripDetail, @NonNull MaterialTextView luggages,
      @NonNull MaterialTextView note, @NonNull MaterialTextView passengers,
      @NonNull MaterialTextView paymentMethod, @NonNull MaterialTextView price,
      @NonNull MaterialTextView receipt, @NonNull MaterialTextView replay,
      @NonNull MaterialTextView taxi, @NonNull MaterialTextView update,
      @NonNull ImageView vehicleImg, @NonNull LinearLayout vehicleLayout,
      @NonNull MaterialTextView vehicleTxt) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.comment = comment;
    this.constraints = constraints;
    this.detailDate = detailDate;
    this.detailFrom = detailFrom;
    this.detailHeader = detailHeader;
    this.detailReference = detailReference;
    this.detailState = detailState;
    this.detailTo = detailTo;
    this.details = details;
    this.divider = divider;
    this.divider1 = divider1;
    this.dividerDetails = dividerDetails;
    this.follow = follow;
    this.layoutTripDetail = layoutTripDetail;
    this.luggages = luggages;
    this.note = note;
    this.passengers = passengers;
    this.paymentMethod = paymentMethod;
    this.price = price;
    this.receipt = receipt;
    this.replay = replay;
    this.taxi = taxi;
    this.update = update;
    this.vehicleImg = vehicleImg;
    this.vehicleLayout = vehicleLayout;
    this.vehicleTxt = vehicleTxt;
  }

  /**
   * Returns the ConstraintLayout that the inflated root was cast to in bind, so callers can add it
   * to a parent or set it as content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent and
   * the caller must attach it.
   */
  @NonNull
  public static RowTripDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTripDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from parent while leaving the view detached; when attachment is requested, the explicit
    // addView on the next line does it.
    View root = inflater.inflate(R.layout.row_trip_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTripDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Each lookup goes through ViewBindings.findChildViewById, which searches the root's children
    // and their descendants but not the root itself. A null result breaks out of the labeled block
    // with id still set to the failing lookup, so all later lookups are skipped. For example, if
    // both note and price were absent, only note's id would reach the message, because note is
    // looked up first.
    missingId: {
      id = R.id.cancel;
      MaterialTextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.comment;
      MaterialTextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.constraints;
      MaterialTextView constraints = ViewBindings.findChildViewById(rootView, id);
      if (constraints == null) {
        break missingId;
      }

      id = R.id.detail_date;
      MaterialTextView detailDate = ViewBindings.findChildViewById(rootView, id);
      if (detailDate == null) {
        break missingId;
      }

      id = R.id.detail_from;
      MaterialTextView detailFrom = ViewBindings.findChildViewById(rootView, id);
      if (detailFrom == null) {
        break missingId;
      }

      id = R.id.detail_header;
      LinearLayout detailHeader = ViewBindings.findChildViewById(rootView, id);
      if (detailHeader == null) {
        break missingId;
      }

      id = R.id.detail_reference;
      MaterialTextView detailReference = ViewBindings.findChildViewById(rootView, id);
      if (detailReference == null) {
        break missingId;
      }

      id = R.id.detail_state;
      MaterialTextView detailState = ViewBindings.findChildViewById(rootView, id);
      if (detailState == null) {
        break missingId;
      }

      id = R.id.detail_to;
      MaterialTextView detailTo = ViewBindings.findChildViewById(rootView, id);
      if (detailTo == null) {
        break missingId;
      }

      id = R.id.details;
      MaterialTextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_details;
      FrameLayout dividerDetails = ViewBindings.findChildViewById(rootView, id);
      if (dividerDetails == null) {
        break missingId;
      }

      id = R.id.follow;
      MaterialTextView follow = ViewBindings.findChildViewById(rootView, id);
      if (follow == null) {
        break missingId;
      }

      // The root itself is the view exposed as layoutTripDetail. It is cast rather than looked up
      // because the child search never matches the root, and a root that is not a ConstraintLayout
      // fails here with a ClassCastException instead of the missing-view message.
      ConstraintLayout layoutTripDetail = (ConstraintLayout) rootView;

      id = R.id.luggages;
      MaterialTextView luggages = ViewBindings.findChildViewById(rootView, id);
      if (luggages == null) {
        break missingId;
      }

      id = R.id.note;
      MaterialTextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.passengers;
      MaterialTextView passengers = ViewBindings.findChildViewById(rootView, id);
      if (passengers == null) {
        break missingId;
      }

      id = R.id.payment_method;
      MaterialTextView paymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethod == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.price;
      MaterialTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.receipt;
      MaterialTextView receipt = ViewBindings.findChildViewById(rootView, id);
      if (receipt == null) {
        break missingId;
      }

      id = R.id.replay;
      MaterialTextView replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }

      id = R.id.taxi;
      MaterialTextView taxi = ViewBindings.findChildViewById(rootView, id);
      if (taxi == null) {
        break missingId;
      }

      id = R.id.update;
      MaterialTextView update = ViewBindings.findChildViewById(rootView, id);
      if (update == null) {
        break missingId;
      }

      id = R.id.vehicle_img;
      ImageView vehicleImg = ViewBindings.findChildViewById(rootView, id);
      if (vehicleImg == null) {
        break missingId;
      }

      id = R.id.vehicle_layout;
      LinearLayout vehicleLayout = ViewBindings.findChildViewById(rootView, id);
      if (vehicleLayout == null) {
        break missingId;
      }

      id = R.id.vehicle_txt;
      MaterialTextView vehicleTxt = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTxt == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view, so each constructor argument is non-null;
      // the root is cast again for the private rootView field, giving the same object as
      // layoutTripDetail.
      return new RowTripDetailBinding((ConstraintLayout) rootView, cancel, comment, constraints,
          detailDate, detailFrom, detailHeader, detailReference, detailState, detailTo, details,
          divider, divider1, dividerDetails, follow, layoutTripDetail, luggages, note, passengers,
          paymentMethod, price, receipt, replay, taxi, update, vehicleImg, vehicleLayout,
          vehicleTxt);
    }
    // Only reached through a break, so id holds the id of the first view found missing;
    // getResourceName turns it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning a partial binding means callers never receive a binding with a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
