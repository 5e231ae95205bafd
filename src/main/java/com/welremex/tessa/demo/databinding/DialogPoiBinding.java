/*
 * Inflates or wraps the dialog_poi layout and keeps typed references to a text view, a list, a
 * progress bar and an included row. The row is held as its own RowPlacesAroundBinding, so its
 * inner views are reached through that binding. Both inflate overloads finish in bind, which
 * throws a NullPointerException naming the first required id it cannot find.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class DialogPoiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RowPlacesAroundBinding currentPlace;

  @NonNull
  public final MaterialTextView descSelectPoi;

  @NonNull
  public final RecyclerView places;

  @NonNull
  public final ProgressBar progress;

  private DialogPoiBinding(@NonNull LinearLayout rootView, @NonNull RowPlacesAroundBinding currentPlace,
      @NonNull MaterialTextView descSelectPoi, @NonNull RecyclerView places,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.currentPlace = currentPlace;
    this.descSelectPoi = descSelectPoi;
    this.places = places;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPoiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the manual addView below is the only attach step;
    // attachToParent true then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_poi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPoiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.current_place;
      // The included row is first found as a plain View, because its children are bound separately
      // on the next step.
      View currentPlace = ViewBindings.findChildViewById(rootView, id);
      if (currentPlace == null) {
        break missingId;
      }
      // The row's own bind runs before desc_select_poi and the rest are checked, so a fault inside
      // the row surfaces from that binding rather than from the lookups here.
      RowPlacesAroundBinding binding_currentPlace = RowPlacesAroundBinding.bind(currentPlace);

      id = R.id.desc_select_poi;
      MaterialTextView descSelectPoi = ViewBindings.findChildViewById(rootView, id);
      if (descSelectPoi == null) {
        break missingId;
      }

      id = R.id.places;
      RecyclerView places = ViewBindings.findChildViewById(rootView, id);
      if (places == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws a
      // ClassCastException.
      return new DialogPoiBinding((LinearLayout) rootView, binding_currentPlace, descSelectPoi,
          places, progress);
    }
    // id still holds the last id tried, which is the missing one, and is resolved to its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
