/*
 * Inflates or binds the progress_bar_recycler layout and keeps its single ProgressBar child, which
 * bind looks up by id under a LinearLayout root. bind throws if that child is missing.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welremex.tessa.demo.R;

public final class ProgressBarRecyclerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBarRecycler;

  private ProgressBarRecyclerBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBarRecycler) {
    this.rootView = rootView;
    this.progressBarRecycler = progressBarRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false during inflation; when requested, the root is added afterwards,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.progress_bar_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarRecyclerBinding bind(@NonNull View rootView) {
    int id;
    // The only lookup; if it returns null, id still holds its value, and the code below names it
    // in the exception.
    missingId: {
      id = R.id.progress_bar_recycler;
      ProgressBar progressBarRecycler = ViewBindings.findChildViewById(rootView, id);
      if (progressBarRecycler == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which throws ClassCastException for any other root type.
      return new ProgressBarRecyclerBinding((LinearLayout) rootView, progressBarRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
