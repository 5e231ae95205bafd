/*
 * Holds typed, non-null references to the views of the bottom_sheet_taxi layout, whose root is a
 * MaterialCardView. Callers either inflate the layout, which then delegates to bind, or call bind
 * on an existing view. bind looks up each required child under the root, and the private
 * constructor only stores what bind found. If any child is absent, bind stops at that view and
 * throws a NullPointerException naming its resource, so a returned instance has all sixteen public
 * fields set.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class BottomSheetTaxiBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView arriveeText;

  @NonNull
  public final MaterialCardView bottomSheetTaxi;

  @NonNull
  public final RelativeLayout bottomSheetThirdView;

  @NonNull
  public final LinearLayout bottomsheetTaxiBody;

  @NonNull
  public final LinearLayout bottomsheetTaxiFooter;

  @NonNull
  public final RelativeLayout bottomsheetTaxiProgress;

  @NonNull
  public final TextView departText;

  @NonNull
  public final RelativeLayout headContainer;

  @NonNull
  public final AppCompatImageView imgPaymentRecap;

  @NonNull
  public final LinearLayout layoutPassengersRecap;

  @NonNull
  public final TextView libelle;

  @NonNull
  public final LinearLayout paymentRecap;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialTextView textLuggagesRecap;

  @NonNull
  public final MaterialTextView textPassengersRecap;

  @NonNull
  public final MaterialTextView textPaymentRecap;

  private BottomSheetTaxiBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView arriveeText, @NonNull MaterialCardView bottomSheetTaxi,
      @NonNull RelativeLayout bottomSheetThirdView, @NonNull LinearLayout bottomsheetTaxiBody,
      @NonNull LinearLayout bottomsheetTaxiFooter,
      @NonNull RelativeLayout bottomsheetTaxiProgress, @NonNull TextView departText,
      @NonNull RelativeLayout headContainer, @NonNull AppCompatImageView imgPaymentRecap,
      @NonNull LinearLayout layoutPassengersRecap, @NonNull TextView libelle,
      @NonNull LinearLayout paymentRecap, @NonNull ProgressBar progress,
      @NonNull MaterialTextView textLuggagesRecap, @NonNull MaterialTextView textPassengersRecap,
      @NonNull MaterialTextView textPaymentRecap) {
    this.rootView = rootView;
    this.arriveeText = arriveeText;
    this.bottomSheetTaxi = bottomSheetTaxi;
    this.bottomSheetThirdView = bottomSheetThirdView;
    this.bottomsheetTaxiBody = bottomsheetTaxiBody;
    this.bottomsheetTaxiFooter = bottomsheetTaxiFooter;
    this.bottomsheetTaxiProgress = bottomsheetTaxiProgress;
    this.departText = departText;
    this.headContainer = headContainer;
    this.imgPaymentRecap = imgPaymentRecap;
    this.layoutPassengersRecap = layoutPassengersRecap;
    this.libelle = libelle;
    this.paymentRecap = paymentRecap;
    this.progress = progress;
    this.textLuggagesRecap = textLuggagesRecap;
    this.textPassengersRecap = textPassengersRecap;
    this.textPaymentRecap = textPaymentRecap;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetTaxiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetTaxiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The view is always inflated unattached and attached by hand below, so bind sees the same
    // root either way; passing parent still lets it generate layout parameters for the root.
    View root = inflater.inflate(R.layout.bottom_sheet_taxi, parent, false);
    if (attachToRoot) {
      // parent must be non-null when attachToRoot is true, because this call is made on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetTaxiBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Every failed lookup breaks out of this block to the error path below; reaching its return
    // means every view was found.
    missingId: {
      id = fr.alloangerstaxi.android.R.id.arrivee_text;
      // The generic return type is inferred from the variable, so a view of another class under
      // this id fails with a ClassCastException here rather than returning null.
      TextView arriveeText = ViewBindings.findChildViewById(rootView, id);
      if (arriveeText == null) {
        break missingId;
      }

      // No lookup is needed because the root is the card; this cast fails only if bind receives a
      // view of another class.
      MaterialCardView bottomSheetTaxi = (MaterialCardView) rootView;

      id = R.id.bottom_sheet_third_view;
      RelativeLayout bottomSheetThirdView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetThirdView == null) {
        break missingId;
      }

      id = R.id.bottomsheet_taxi_body;
      LinearLayout bottomsheetTaxiBody = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetTaxiBody == null) {
        break missingId;
      }

      id = R.id.bottomsheet_taxi_footer;
      LinearLayout bottomsheetTaxiFooter = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetTaxiFooter == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.bottomsheet_taxi_progress;
      RelativeLayout bottomsheetTaxiProgress = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheetTaxiProgress == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.depart_text;
      TextView departText = ViewBindings.findChildViewById(rootView, id);
      if (departText == null) {
        break missingId;
      }

      id = R.id.head_container;
      RelativeLayout headContainer = ViewBindings.findChildViewById(rootView, id);
      if (headContainer == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.img_payment_recap;
      AppCompatImageView imgPaymentRecap = ViewBindings.findChildViewById(rootView, id);
      if (imgPaymentRecap == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.layout_passengers_recap;
      LinearLayout layoutPassengersRecap = ViewBindings.findChildViewById(rootView, id);
      if (layoutPassengersRecap == null) {
        break missingId;
      }

      id = R.id.libelle;
      TextView libelle = ViewBindings.findChildViewById(rootView, id);
      if (libelle == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.payment_recap;
      LinearLayout paymentRecap = ViewBindings.findChildViewById(rootView, id);
      if (paymentRecap == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text_luggages_recap;
      MaterialTextView textLuggagesRecap = ViewBindings.findChildViewById(rootView, id);
      if (textLuggagesRecap == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.text_passengers_recap;
      MaterialTextView textPassengersRecap = ViewBindings.findChildViewById(rootView, id);
      if (textPassengersRecap == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.text_payment_recap;
      MaterialTextView textPaymentRecap = ViewBindings.findChildViewById(rootView, id);
      if (textPaymentRecap == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView for getRoot and once as the bottomSheetTaxi
      // field.
      return new BottomSheetTaxiBinding((MaterialCardView) rootView, arriveeText, bottomSheetTaxi,
          bottomSheetThirdView, bottomsheetTaxiBody, bottomsheetTaxiFooter, bottomsheetTaxiProgress,
          departText, headContainer, imgPaymentRecap, layoutPassengersRecap, libelle, paymentRecap,
          progress, textLuggagesRecap, textPassengersRecap, textPaymentRecap);
    }
    // getResourceName turns the last attempted id into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
