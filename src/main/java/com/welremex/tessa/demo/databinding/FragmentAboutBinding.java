/*
 * Binds the fragment_about layout: inflate builds the tree, bind locates eleven named descendants
 * under its CoordinatorLayout root, and the private constructor stores them as final, non-null
 * fields. Instances come only from bind, so a caller holding one can use every field directly; an
 * absent id ends the lookup with an exception instead of a partly filled object.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class FragmentAboutBinding implements ViewBinding {
  /**
   * Root typed as CoordinatorLayout; getRoot returns it with that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MaterialTextView desc;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout legal;

  @NonNull
  public final LinearLayout mail;

  @NonNull
  public final LinearLayout phone;

  @NonNull
  public final MaterialTextView subtitle;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout website;

  /**
   * Reachable only from bind, after each argument has been checked for null.
   */
  private FragmentAboutBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull MaterialTextView desc, @NonNull ImageView image, @NonNull LinearLayout legal,
      @NonNull LinearLayout mail, @NonNull LinearLayout phone, @NonNull MaterialTextView subtitle,
      @NonNull MaterialTextView title, @NonNull LinearLayout titleLayout,
      @NonNull MaterialToolbar toolbar, @NonNull LinearLayout website) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.desc = desc;
    this.image = image;
    this.legal = legal;
    this.mail = mail;
    this.phone = phone;
    this.subtitle = subtitle;
    this.title = title;
    this.titleLayout = titleLayout;
    this.toolbar = toolbar;
    this.website = website;
  }

  @NonNull
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the return value is the layout's own root, while parent, when given,
    // still shapes its layout parameters.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    // A true flag with a null parent makes the next call throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the eleven ids in a fixed order and returns once all are found; the first miss jumps
   * past the return to the error path.
   */
  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // appbar and toolbar are typed as AppBarLayout and MaterialToolbar, so the views with these
      // ids must be those classes or subclasses, or the assignment throws ClassCastException.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.desc;
      MaterialTextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.legal;
      LinearLayout legal = ViewBindings.findChildViewById(rootView, id);
      if (legal == null) {
        break missingId;
      }

      id = R.id.mail;
      LinearLayout mail = ViewBindings.findChildViewById(rootView, id);
      if (mail == null) {
        break missingId;
      }

      id = R.id.phone;
      LinearLayout phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.subtitle;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.website;
      LinearLayout website = ViewBindings.findChildViewById(rootView, id);
      if (website == null) {
        break missingId;
      }

      // The root cast runs last, so a top view that is not a CoordinatorLayout fails with
      // ClassCastException only after every child was found.
      return new FragmentAboutBinding((CoordinatorLayout) rootView, appbar, desc, image, legal,
          mail, phone, subtitle, title, titleLayout, toolbar, website);
    }
    // id still holds the failing lookup; for example, a missing website view leaves R.id.website,
    // whose resource name ends in id/website and is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
