/*
 * Gives typed access to the country image and country name inside the row_countries_account
 * layout, whose root is a LinearLayout. Both inflate overloads build the view tree and hand it to
 * bind, which can also be called on a view inflated elsewhere. bind looks up each child by id and
 * only then calls the private constructor, so a returned binding has every field filled.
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

public final class RowCountriesAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView countryImage;

  @NonNull
  public final MaterialTextView countryName;

  private RowCountriesAccountBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView countryImage, @NonNull MaterialTextView countryName) {
    this.rootView = rootView;
    this.countryImage = countryImage;
    this.countryName = countryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCountriesAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCountriesAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the returned view is the layout root itself;
    // attaching is done by hand, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.row_countries_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCountriesAccountBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // The checks run country_image, then country_name, and id is set before each lookup. If
    // country_name is absent, for example, the break leaves id at R.id.country_name.
    missingId: {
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

      // A root that is not a LinearLayout fails here with ClassCastException.
      return new RowCountriesAccountBinding((LinearLayout) rootView, countryImage, countryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
