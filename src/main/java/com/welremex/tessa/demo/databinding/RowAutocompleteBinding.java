/*
 * Gives typed access to one row_autocomplete item: two MaterialTextViews, an AppCompatImageButton,
 * and a FrameLayout, all under a LinearLayout root. inflate builds the row and passes its root to
 * bind. bind finds the four children in a fixed order, throws on the first one missing, and builds
 * the binding through the private constructor. layoutAutocomplete and rootView point to the same
 * root view.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class RowAutocompleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView desc;

  @NonNull
  public final MaterialTextView descMore;

  @NonNull
  public final AppCompatImageButton favButton;

  @NonNull
  public final FrameLayout favButtonLayout;

  /**
   * Points to the root, so it is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout layoutAutocomplete;

  private RowAutocompleteBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView desc,
      @NonNull MaterialTextView descMore, @NonNull AppCompatImageButton favButton,
      @NonNull FrameLayout favButtonLayout, @NonNull LinearLayout layoutAutocomplete) {
    this.rootView = rootView;
    this.desc = desc;
    this.descMore = descMore;
    this.favButton = favButton;
    this.favButtonLayout = favButtonLayout;
    this.layoutAutocomplete = layoutAutocomplete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAutocompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row's root layout attributes are not applied until it is placed in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAutocompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the root is added by hand only when attachToParent is true, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.row_autocomplete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAutocompleteBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id being searched for at each step, so after a break it identifies the child
    // that is missing.
    missingId: {
      id = R.id.desc;
      MaterialTextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.desc_more;
      MaterialTextView descMore = ViewBindings.findChildViewById(rootView, id);
      if (descMore == null) {
        break missingId;
      }

      id = R.id.fav_button;
      AppCompatImageButton favButton = ViewBindings.findChildViewById(rootView, id);
      if (favButton == null) {
        break missingId;
      }

      id = R.id.fav_button_layout;
      FrameLayout favButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (favButtonLayout == null) {
        break missingId;
      }

      // The root is cast directly because layoutAutocomplete is the root itself; a root that is
      // not a LinearLayout throws ClassCastException.
      LinearLayout layoutAutocomplete = (LinearLayout) rootView;

      return new RowAutocompleteBinding((LinearLayout) rootView, desc, descMore, favButton,
          favButtonLayout, layoutAutocomplete);
    }
    // Puts the failing id's resource name into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
