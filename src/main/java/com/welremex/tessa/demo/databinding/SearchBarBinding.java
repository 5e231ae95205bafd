/*
 * Binds the search_bar layout, whose root is a MaterialCardView, to typed fields for its toolbar,
 * two text views, two progress bars and two linear layouts. An inflate overload builds the view
 * tree and passes its root to bind, which finds each child by id in a fixed order and throws on
 * the first absent one. Otherwise the private constructor stores them. The root card appears
 * twice: as the private rootView behind getRoot and as the public searchBar field.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class SearchBarBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialToolbar androidToolbar;

  @NonNull
  public final MaterialTextView arrivee;

  @NonNull
  public final MaterialTextView depart;

  @NonNull
  public final ProgressBar progressEnd;

  @NonNull
  public final ProgressBar progressStart;

  @NonNull
  public final LinearLayout sb1;

  @NonNull
  public final MaterialCardView searchBar;

  @NonNull
  public final LinearLayout searchBarExpanded;

  /**
   * Only bind calls this private constructor, after each lookup has succeeded, so every field it
   * sets is non-null.
   */
  private SearchBarBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialToolbar androidToolbar, @NonNull MaterialTextView arrivee,
      @NonNull MaterialTextView depart, @NonNull ProgressBar progressEnd,
      @NonNull ProgressBar progressStart, @NonNull LinearLayout sb1,
      @NonNull MaterialCardView searchBar, @NonNull LinearLayout searchBarExpanded) {
    this.rootView = rootView;
    this.androidToolbar = androidToolbar;
    this.arrivee = arrivee;
    this.depart = depart;
    this.progressEnd = progressEnd;
    this.progressStart = progressStart;
    this.sb1 = sb1;
    this.searchBar = searchBar;
    this.searchBarExpanded = searchBarExpanded;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root takes no layout params from one, and the caller must add it
   * to a hierarchy itself.
   */
  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a requested attachment is done by the addView below,
    // after parent has supplied layout params.
    View root = inflater.inflate(R.layout.search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run in field order and a null breaks straight to the throw with id unchanged; if
    // both depart and sb1 were absent, the message would name depart.
    missingId: {
      id = R.id.android_toolbar;
      MaterialToolbar androidToolbar = ViewBindings.findChildViewById(rootView, id);
      if (androidToolbar == null) {
        break missingId;
      }

      id = R.id.arrivee;
      MaterialTextView arrivee = ViewBindings.findChildViewById(rootView, id);
      if (arrivee == null) {
        break missingId;
      }

      id = R.id.depart;
      MaterialTextView depart = ViewBindings.findChildViewById(rootView, id);
      if (depart == null) {
        break missingId;
      }

      id = R.id.progress_end;
      ProgressBar progressEnd = ViewBindings.findChildViewById(rootView, id);
      if (progressEnd == null) {
        break missingId;
      }

      id = R.id.progress_start;
      ProgressBar progressStart = ViewBindings.findChildViewById(rootView, id);
      if (progressStart == null) {
        break missingId;
      }

      id = R.id.sb1;
      LinearLayout sb1 = ViewBindings.findChildViewById(rootView, id);
      if (sb1 == null) {
        break missingId;
      }

      // The card is the root, which the child search cannot return, so it is cast; a root of
      // another type throws ClassCastException.
      MaterialCardView searchBar = (MaterialCardView) rootView;

      id = R.id.search_bar_expanded;
      LinearLayout searchBarExpanded = ViewBindings.findChildViewById(rootView, id);
      if (searchBarExpanded == null) {
        break missingId;
      }

      return new SearchBarBinding((MaterialCardView) rootView, androidToolbar, arrivee, depart,
          progressEnd, progressStart, sb1, searchBar, searchBarExpanded);
    }
    // getResourceName renders the failing id as its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
