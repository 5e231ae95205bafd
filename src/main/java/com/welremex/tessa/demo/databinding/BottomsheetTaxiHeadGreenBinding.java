/*
 * Wraps the taxi header bottom-sheet layout. inflate builds the view tree from its layout resource
 * and hands the root to bind, and bind can also take a tree inflated elsewhere. bind looks up four
 * text views by id and returns an object holding them plus the root LinearLayout. If any child id
 * is not found, bind throws a NullPointerException naming that id, so an instance never holds a
 * null field.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welremex.tessa.demo.R;

public final class BottomsheetTaxiHeadGreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind casts the root once for this field and again for the
   * constructor's rootView argument.
   */
  @NonNull
  public final LinearLayout bottomsheetTaxiHeadGreen;

  @NonNull
  public final TextView etaTaxi;

  @NonNull
  public final TextView etaTaxiLibMins;

  @NonNull
  public final TextView libelleFound;

  @NonNull
  public final TextView taxiInfos;

  private BottomsheetTaxiHeadGreenBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomsheetTaxiHeadGreen, @NonNull TextView etaTaxi,
      @NonNull TextView etaTaxiLibMins, @NonNull TextView libelleFound,
      @NonNull TextView taxiInfos) {
    this.rootView = rootView;
    this.bottomsheetTaxiHeadGreen = bottomsheetTaxiHeadGreen;
    this.etaTaxi = etaTaxi;
    this.etaTaxiLibMins = etaTaxiLibMins;
    this.libelleFound = libelleFound;
    this.taxiInfos = taxiInfos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetTaxiHeadGreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no LayoutParams from a container and is left detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetTaxiHeadGreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive LayoutParams from parent
    // without adding the view, and attachment happens below only if asked. attachToParent true
    // needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.bottomsheet_taxi_head_green, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetTaxiHeadGreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any id is checked.
      LinearLayout bottomsheetTaxiHeadGreen = (LinearLayout) rootView;

      // id is reassigned before each lookup, so after a break it holds the id that failed. For
      // example, if eta_taxi is found but eta_taxi_lib_mins is not, the message names
      // eta_taxi_lib_mins.
      id = fr.alloangerstaxi.android.R.id.eta_taxi;
      TextView etaTaxi = ViewBindings.findChildViewById(rootView, id);
      if (etaTaxi == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.eta_taxi_lib_mins;
      TextView etaTaxiLibMins = ViewBindings.findChildViewById(rootView, id);
      if (etaTaxiLibMins == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.libelle_found;
      TextView libelleFound = ViewBindings.findChildViewById(rootView, id);
      if (libelleFound == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.taxi_infos;
      TextView taxiInfos = ViewBindings.findChildViewById(rootView, id);
      if (taxiInfos == null) {
        break missingId;
      }

      return new BottomsheetTaxiHeadGreenBinding((LinearLayout) rootView,
          bottomsheetTaxiHeadGreen, etaTaxi, etaTaxiLibMins, libelleFound, taxiInfos);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
