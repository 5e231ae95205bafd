/*
 * Binds the R.layout.fragment_search_tab layout into typed final fields: the root RelativeLayout,
 * exposed both privately and as mainLayout, and eight views found by id beneath it. The inflate
 * overloads load the layout and delegate to bind. bind runs the lookups in order and throws on the
 * first absent id, naming it; otherwise it builds the binding once with all references.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class FragmentSearchTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView: bind takes it by casting the root, not by an id lookup, so
   * it can never be reported missing.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final MaterialTextView nothingDesc;

  @NonNull
  public final AppCompatImageView nothingIcon;

  @NonNull
  public final LinearLayout nothingLayout;

  @NonNull
  public final MaterialTextView nothingTitle;

  @NonNull
  public final FrameLayout progressRecycler;

  @NonNull
  public final RecyclerView recyclerViewSearch;

  @NonNull
  public final MaterialTextView title;

  /**
   * Declared as plain View, so any view class with this id satisfies the lookup; callers get no
   * more specific type.
   */
  @NonNull
  public final View top;

  private FragmentSearchTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainLayout, @NonNull MaterialTextView nothingDesc,
      @NonNull AppCompatImageView nothingIcon, @NonNull LinearLayout nothingLayout,
      @NonNull MaterialTextView nothingTitle, @NonNull FrameLayout progressRecycler,
      @NonNull RecyclerView recyclerViewSearch, @NonNull MaterialTextView title,
      @NonNull View top) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.nothingDesc = nothingDesc;
    this.nothingIcon = nothingIcon;
    this.nothingLayout = nothingLayout;
    this.nothingTitle = nothingTitle;
    this.progressRecycler = progressRecycler;
    this.recyclerViewSearch = recyclerViewSearch;
    this.title = title;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; false keeps the returned view the layout root, and
    // attaching, which needs a non-null parent, happens below.
    View root = inflater.inflate(R.layout.fragment_search_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchTabBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException even when all child views are present.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.nothing_desc;
      // A null result breaks out with id set to this id; a view with this id but another class
      // throws ClassCastException on assignment instead.
      MaterialTextView nothingDesc = ViewBindings.findChildViewById(rootView, id);
      if (nothingDesc == null) {
        break missingId;
      }

      id = R.id.nothing_icon;
      AppCompatImageView nothingIcon = ViewBindings.findChildViewById(rootView, id);
      if (nothingIcon == null) {
        break missingId;
      }

      id = R.id.nothing_layout;
      LinearLayout nothingLayout = ViewBindings.findChildViewById(rootView, id);
      if (nothingLayout == null) {
        break missingId;
      }

      id = R.id.nothing_title;
      MaterialTextView nothingTitle = ViewBindings.findChildViewById(rootView, id);
      if (nothingTitle == null) {
        break missingId;
      }

      id = R.id.progress_recycler;
      FrameLayout progressRecycler = ViewBindings.findChildViewById(rootView, id);
      if (progressRecycler == null) {
        break missingId;
      }

      id = R.id.recycler_view_search;
      RecyclerView recyclerViewSearch = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSearch == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top;
      View top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // The root is cast again here for the rootView field, so rootView and mainLayout refer to
      // the same view.
      return new FragmentSearchTabBinding((RelativeLayout) rootView, mainLayout, nothingDesc,
          nothingIcon, nothingLayout, nothingTitle, progressRecycler, recyclerViewSearch, title,
          top);
    }
    // Example: if nothing_desc through recycler_view_search are found but title is not, id is
    // R.id.title and the message carries a name of the form package:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
