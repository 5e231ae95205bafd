/*
 * Holds typed references to the views of the dialog_duplicate_trip_error layout, whose root is a
 * LinearLayout. Both inflate overloads end in bind, and callers with an existing view tree can
 * call bind directly. bind looks up each required child by id in a fixed order and passes the
 * results to the private constructor, so a returned binding has every public field set once and
 * non-null. If any child is absent, no binding is returned and bind throws a NullPointerException
 * that names the first id it could not find.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

/**
 * All fields are final and the constructor is private, so instances come only from bind and never
 * change after creation.
 */
public final class DialogDuplicateTripErrorBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed LinearLayout because bind casts the given root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final MaterialButton buttonSend;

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
  public final MaterialTextView detailTripNumber;

  /**
   * Declared as a plain View, so a widget of any class carrying this id satisfies the lookup in
   * bind.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final FrameLayout dividerInfos;

  @NonNull
  public final FrameLayout dividerInfos1;

  @NonNull
  public final ConstraintLayout layoutTripDetail;

  @NonNull
  public final MaterialTextView luggages;

  @NonNull
  public final MaterialTextView passengers;

  @NonNull
  public final MaterialTextView paymentMethod;

  @NonNull
  public final MaterialTextView price;

  @NonNull
  public final MaterialTextView taxi;

  @NonNull
  public final AppCompatImageView vehicleImg;

  @NonNull
  public final LinearLayout vehicleLayout;

  @NonNull
  public final MaterialTextView vehicleTxt;

  /**
   * Stores the references exactly as bind found them and checks nothing itself, so bind is the
   * only place that ensures they are non-null.
   */
  private DialogDuplicateTripErrorBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonCancel, @NonNull MaterialButton buttonSend,
      @NonNull MaterialTextView comment, @NonNull MaterialTextView constraints,
      @NonNull MaterialTextView detailDate, @NonNull MaterialTextView detailFrom,
      @NonNull LinearLayout detailHeader, @NonNull MaterialTextView detailReference,
      @NonNull MaterialTextView detailState, @NonNull MaterialTextView detailTo,
      @NonNull MaterialTextView detailTripNumber, @NonNull View divider1,
      @NonNull FrameLayout dividerInfos, @NonNull FrameLayout dividerInfos1,
      @NonNull ConstraintLayout layoutTripDetail, @NonNull MaterialTextView luggages,
      @NonNull MaterialTextView passengers, @NonNull MaterialTextView paymentMethod,
      @NonNull MaterialTextView price, @NonNull MaterialTextView taxi,
      @NonNull AppCompatImageView vehicleImg, @NonNull LinearLayout vehicleLayout,
      @NonNull MaterialTextView vehicleTxt) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSend = buttonSend;
    this.comment = comment;
    this.constraints = constraints;
    this.detailDate = detailDate;
    this.detailFrom = detailFrom;
    this.detailHeader = detailHeader;
    this.detailReference = detailReference;
    this.detailState = detailState;
    this.detailTo = detailTo;
    this.detailTripNumber = detailTripNumber;
    this.divider1 = divider1;
    this.dividerInfos = dividerInfos;
    this.dividerInfos1 = dividerInfos1;
    this.layoutTripDetail = layoutTripDetail;
    this.luggages = luggages;
    this.passengers = passengers;
    this.paymentMethod = paymentMethod;
    this.price = price;
    this.taxi = taxi;
    this.vehicleImg = vehicleImg;
    this.vehicleLayout = vehicleLayout;
    this.vehicleTxt = vehicleTxt;
  }

  /**
   * Narrows the interface's View return type to LinearLayout; the result is the same object that
   * was passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root's layout_* attributes have
   * nothing to be resolved against, and the view is not attached anywhere.
   */
  @NonNull
  public static DialogDuplicateTripErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDuplicateTripErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and passes parent only so the root gets layout params from it.
    // When LayoutInflater attaches, it returns the parent instead of the new root, so attaching is
    // done below and bind still receives the inflated root.
    View root = inflater.inflate(R.layout.dialog_duplicate_trip_error, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches only below rootView. The root itself must be a
   * LinearLayout, or the cast at the end throws ClassCastException after all lookups have
   * succeeded.
   */
  @NonNull
  public static DialogDuplicateTripErrorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each step sets id before searching, so a break leaves id naming the view that failed. For
    // example, if button_cancel is found but button_send is not, the block exits with id equal to
    // R.id.button_send and the later lookups never run.
    missingId: {
      id = R.id.button_cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_send;
      MaterialButton buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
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

      id = R.id.detail_trip_number;
      MaterialTextView detailTripNumber = ViewBindings.findChildViewById(rootView, id);
      if (detailTripNumber == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_infos;
      FrameLayout dividerInfos = ViewBindings.findChildViewById(rootView, id);
      if (dividerInfos == null) {
        break missingId;
      }

      id = R.id.divider_infos_1;
      FrameLayout dividerInfos1 = ViewBindings.findChildViewById(rootView, id);
      if (dividerInfos1 == null) {
        break missingId;
      }

      id = R.id.layout_trip_detail;
      ConstraintLayout layoutTripDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutTripDetail == null) {
        break missingId;
      }

      id = R.id.luggages;
      MaterialTextView luggages = ViewBindings.findChildViewById(rootView, id);
      if (luggages == null) {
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

      id = R.id.taxi;
      MaterialTextView taxi = ViewBindings.findChildViewById(rootView, id);
      if (taxi == null) {
        break missingId;
      }

      id = R.id.vehicle_img;
      AppCompatImageView vehicleImg = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only when all 23 children were found. The argument order must match the
      // constructor's parameter order: many neighbours share the type MaterialTextView, so a swap
      // would still compile and silently mix up the fields.
      return new DialogDuplicateTripErrorBinding((LinearLayout) rootView, buttonCancel, buttonSend,
          comment, constraints, detailDate, detailFrom, detailHeader, detailReference, detailState,
          detailTo, detailTripNumber, divider1, dividerInfos, dividerInfos1, layoutTripDetail,
          luggages, passengers, paymentMethod, price, taxi, vehicleImg, vehicleLayout, vehicleTxt);
    }
    // Turns the numeric id into its full resource name (package, type and entry) so the message is
    // readable rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that name; for a missing send button it ends in
    // id/button_send.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
