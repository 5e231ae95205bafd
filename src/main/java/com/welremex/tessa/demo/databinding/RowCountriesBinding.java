/*
 * Gives typed access to the country code, flag image and country name inside the row_countries
 * layout, whose LinearLayout root is kept for getRoot. Inflation always goes through bind, which
 * looks up the three children by id in a fixed order. It builds the binding only when all three
 * are present; otherwise it throws a NullPointerException naming the first absent id.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class RowCountriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView countryCode;

  @NonNull
  public final ImageView countryImage;

  @NonNull
  public final MaterialTextView countryName;

  /**
   * Private, so every instance comes from bind after its lookups have succeeded.
   */
  private RowCountriesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView countryCode, @NonNull ImageView countryImage,
      @NonNull MaterialTextView countryName) {
    this.rootView = rootView;
    this.countryCode = countryCode;
    this.countryImage = countryImage;
    this.countryName = countryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCountriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCountriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attach is false, so the inflater returns the
    // row root, which is added to parent by hand afterwards when asked.
    View root = inflater.inflate(R.layout.row_countries, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCountriesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Lookups run country_code, country_image, country_name, and id is updated before each. If
    // country_image is absent, for example, the break leaves id at R.id.country_image and the
    // message names that id.
    missingId: {
      id = R.id.country_code;
      MaterialTextView countryCode = ViewBindings.findChildViewById(rootView, id);
      if (countryCode == null) {
        break missingId;
      }

      id = R.id.country_image;
      ImageView countryImage = ViewBindings.findChildViewById(rootView, id);
      if (countryImage == null) {
        break missingId;
      }

      id = R.id.country_name;
      MaterialTextView countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      return new RowCountriesBinding((LinearLayout) rootView, countryCode, countryImage,
          countryName);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
