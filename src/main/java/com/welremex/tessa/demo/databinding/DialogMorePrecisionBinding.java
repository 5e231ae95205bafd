/*
 * Binds the dialog_more_precision layout, a LinearLayout, to six typed children: an add button, a
 * pictogram container, a RecyclerView, a ProgressBar, a text view and an edit text. Both inflate
 * overloads inflate unattached, optionally add the view to the parent, and delegate to bind. bind
 * resolves the children in declaration order and either constructs the binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welremex.tessa.demo.R;

public final class DialogMorePrecisionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button add;

  @NonNull
  public final LinearLayout layoutChoicePicto;

  /**
   * Only the view is bound; this class sets no adapter or layout manager on it, so the caller must
   * supply them before items can show.
   */
  @NonNull
  public final RecyclerView places;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView proximityTxt;

  /**
   * AppCompatEditText, so its text is read and written through the field directly.
   */
  @NonNull
  public final AppCompatEditText streetNumber;

  private DialogMorePrecisionBinding(@NonNull LinearLayout rootView, @NonNull Button add,
      @NonNull LinearLayout layoutChoicePicto, @NonNull RecyclerView places,
      @NonNull ProgressBar progress, @NonNull TextView proximityTxt,
      @NonNull AppCompatEditText streetNumber) {
    this.rootView = rootView;
    this.add = add;
    this.layoutChoicePicto = layoutChoicePicto;
    this.places = places;
    this.progress = progress;
    this.proximityTxt = proximityTxt;
    this.streetNumber = streetNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMorePrecisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMorePrecisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; whether the view is attached is decided by the
    // flag below.
    View root = inflater.inflate(R.layout.dialog_more_precision, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMorePrecisionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Order matters only for the error reported. With both progress and street_number missing, the
    // lookup breaks at progress, so that is the id named.
    missingId: {
      id = R.id.add;
      Button add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.layout_choice_picto;
      LinearLayout layoutChoicePicto = ViewBindings.findChildViewById(rootView, id);
      if (layoutChoicePicto == null) {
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

      id = R.id.proximity_txt;
      TextView proximityTxt = ViewBindings.findChildViewById(rootView, id);
      if (proximityTxt == null) {
        break missingId;
      }

      id = R.id.street_number;
      AppCompatEditText streetNumber = ViewBindings.findChildViewById(rootView, id);
      if (streetNumber == null) {
        break missingId;
      }

      // Every argument is non-null at this point, and a root that is not a LinearLayout throws
      // ClassCastException.
      return new DialogMorePrecisionBinding((LinearLayout) rootView, add, layoutChoicePicto, places,
          progress, proximityTxt, streetNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception text is the fixed prefix followed by the resolved resource name of the missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
