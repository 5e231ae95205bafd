/*
 * Gives typed access to a places-around row: a LinearLayout root with text views for a
 * description, further description and distance. The inflate overloads inflate row_places_around
 * and pass the result to bind. bind resolves the three text views by id and reuses the root as
 * layoutAutocomplete, so that field and getRoot return one and the same object.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class RowPlacesAroundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView desc;

  @NonNull
  public final MaterialTextView descMore;

  @NonNull
  public final MaterialTextView distance;

  @NonNull
  public final LinearLayout layoutAutocomplete;

  private RowPlacesAroundBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView desc,
      @NonNull MaterialTextView descMore, @NonNull MaterialTextView distance,
      @NonNull LinearLayout layoutAutocomplete) {
    this.rootView = rootView;
    this.desc = desc;
    this.descMore = descMore;
    this.distance = distance;
    this.layoutAutocomplete = layoutAutocomplete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPlacesAroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPlacesAroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the root to parent by hand when attachToParent is true;
    // a null parent in that case throws at addView.
    View root = inflater.inflate(R.layout.row_places_around, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPlacesAroundBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // desc, desc_more and distance are looked up in that order. With distance absent, for example,
    // id ends at R.id.distance and the exception names it.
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

      id = R.id.distance;
      MaterialTextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      // This is a cast without a lookup; a root that is not a LinearLayout throws
      // ClassCastException here, not the missing-view exception.
      LinearLayout layoutAutocomplete = (LinearLayout) rootView;

      return new RowPlacesAroundBinding((LinearLayout) rootView, desc, descMore, distance,
          layoutAutocomplete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
