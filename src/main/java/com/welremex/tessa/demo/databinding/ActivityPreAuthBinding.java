/*
 * Binds the pre-authentication screen's views to typed final fields. inflate builds the tree from
 * R.layout.activity_pre_auth and passes its root to bind. bind looks up six required children in
 * order and throws on the first one that is missing. Instances are immutable holders created only
 * by bind.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.welremex.tessa.demo.R;

public final class ActivityPreAuthBinding implements ViewBinding {
  /**
   * Root returned by getRoot. It is not looked up by id, only cast from the view given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final LinearLayout preAuthInfosLayout;

  @NonNull
  public final TextView preAuthInfosTxt;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView webview;

  /**
   * Private, so every instance comes from bind with all six child views already checked for null.
   */
  private ActivityPreAuthBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull AppCompatImageView image, @NonNull LinearLayout preAuthInfosLayout,
      @NonNull TextView preAuthInfosTxt, @NonNull MaterialToolbar toolbar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.image = image;
    this.preAuthInfosLayout = preAuthInfosLayout;
    this.preAuthInfosTxt = preAuthInfosTxt;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root here. A non-null parent only supplies layout params,
    // and the addView below performs any attach.
    View root = inflater.inflate(R.layout.activity_pre_auth, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in the order appbar, image, pre_auth_infos_layout, pre_auth_infos_txt, toolbar,
   * webview. If both image and toolbar are missing, only image is reported.
   */
  @NonNull
  public static ActivityPreAuthBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.pre_auth_infos_layout;
      LinearLayout preAuthInfosLayout = ViewBindings.findChildViewById(rootView, id);
      if (preAuthInfosLayout == null) {
        break missingId;
      }

      id = R.id.pre_auth_infos_txt;
      TextView preAuthInfosTxt = ViewBindings.findChildViewById(rootView, id);
      if (preAuthInfosTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Otherwise this cast throws ClassCastException, and
      // only after all six lookups have succeeded.
      return new ActivityPreAuthBinding((ConstraintLayout) rootView, appbar, image,
          preAuthInfosLayout, preAuthInfosTxt, toolbar, webview);
    }
    // id still holds the id of the lookup that broke out of the block. getResourceName turns it
    // into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
