/*
 * Gives typed access to one row_address item: three TextViews found by id under a LinearLayout
 * root. inflate passes the new root to bind, which checks the three children in order and throws
 * on the first one missing. layoutAddress and rootView point to the same LinearLayout, because
 * that id belongs to the root.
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

public final class RowAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressesAddress;

  @NonNull
  public final TextView addressesCity;

  @NonNull
  public final TextView addressesCompany;

  /**
   * The same object as rootView and getRoot, not a separate child.
   */
  @NonNull
  public final LinearLayout layoutAddress;

  private RowAddressBinding(@NonNull LinearLayout rootView, @NonNull TextView addressesAddress,
      @NonNull TextView addressesCity, @NonNull TextView addressesCompany,
      @NonNull LinearLayout layoutAddress) {
    this.rootView = rootView;
    this.addressesAddress = addressesAddress;
    this.addressesCity = addressesCity;
    this.addressesCompany = addressesCompany;
    this.layoutAddress = layoutAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so bind always gets the row root; a non-null parent is needed
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.row_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAddressBinding bind(@NonNull View rootView) {
    int id;
    // Sets id before each lookup, so a break out of this block leaves id naming the absent
    // TextView.
    missingId: {
      id = R.id.addresses_address;
      TextView addressesAddress = ViewBindings.findChildViewById(rootView, id);
      if (addressesAddress == null) {
        break missingId;
      }

      id = R.id.addresses_city;
      TextView addressesCity = ViewBindings.findChildViewById(rootView, id);
      if (addressesCity == null) {
        break missingId;
      }

      id = R.id.addresses_company;
      TextView addressesCompany = ViewBindings.findChildViewById(rootView, id);
      if (addressesCompany == null) {
        break missingId;
      }

      // The root is cast and not searched for, because that view is the layout root. Any type
      // other than LinearLayout throws ClassCastException here.
      LinearLayout layoutAddress = (LinearLayout) rootView;

      return new RowAddressBinding((LinearLayout) rootView, addressesAddress, addressesCity,
          addressesCompany, layoutAddress);
    }
    // Gives the failing id's full resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
