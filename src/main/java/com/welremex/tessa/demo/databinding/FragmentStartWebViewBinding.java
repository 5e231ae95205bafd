/*
 * Gives typed access to the views of the fragment_start_web_view layout: the accept area, a web
 * view of type ObservableWebview, and the root. inflate builds the layout and passes the root to
 * bind. bind finds the children in a fixed order and stops at the first one missing, then builds
 * the binding through the private constructor. The content field and rootView point to the same
 * root view. All references are final and set once per binding.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

import fr.calnofen.allexi.components.ObservableWebview;

public final class FragmentStartWebViewBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as content.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView acceptBackground;

  @NonNull
  public final MaterialButton acceptBtn;

  @NonNull
  public final RelativeLayout acceptLayout;

  @NonNull
  public final View acceptSeparator;

  @NonNull
  public final MaterialTextView acceptTxt;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ObservableWebview webview;

  private FragmentStartWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView acceptBackground, @NonNull MaterialButton acceptBtn,
      @NonNull RelativeLayout acceptLayout, @NonNull View acceptSeparator,
      @NonNull MaterialTextView acceptTxt, @NonNull ConstraintLayout content,
      @NonNull ObservableWebview webview) {
    this.rootView = rootView;
    this.acceptBackground = acceptBackground;
    this.acceptBtn = acceptBtn;
    this.acceptLayout = acceptLayout;
    this.acceptSeparator = acceptSeparator;
    this.acceptTxt = acceptTxt;
    this.content = content;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout attributes are ignored until the view is
    // placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach always false so that bind receives the layout root and not the parent.
    // Attaching is done by hand, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_start_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartWebViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break out of this block leaves id set to the view
    // that was not found.
    missingId: {
      id = R.id.accept_background;
      AppCompatImageView acceptBackground = ViewBindings.findChildViewById(rootView, id);
      if (acceptBackground == null) {
        break missingId;
      }

      id = R.id.accept_btn;
      MaterialButton acceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (acceptBtn == null) {
        break missingId;
      }

      id = R.id.accept_layout;
      RelativeLayout acceptLayout = ViewBindings.findChildViewById(rootView, id);
      if (acceptLayout == null) {
        break missingId;
      }

      id = R.id.accept_separator;
      View acceptSeparator = ViewBindings.findChildViewById(rootView, id);
      if (acceptSeparator == null) {
        break missingId;
      }

      id = R.id.accept_txt;
      MaterialTextView acceptTxt = ViewBindings.findChildViewById(rootView, id);
      if (acceptTxt == null) {
        break missingId;
      }

      // The layout's root is the content view, so it is cast instead of looked up. A root of
      // another type throws ClassCastException before webview is checked.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.webview;
      ObservableWebview webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new FragmentStartWebViewBinding((ConstraintLayout) rootView, acceptBackground,
          acceptBtn, acceptLayout, acceptSeparator, acceptTxt, content, webview);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
