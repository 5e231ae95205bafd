/*
 * Gives typed access to the views of the toolbar layout: a RelativeLayout root with two image
 * views, a LinearLayout, three FrameLayouts and a MaterialTextView. An inflate overload builds the
 * tree and passes the root to bind, which finds each of the seven children by id in declaration
 * order and throws on the first absent one. Otherwise the private constructor keeps them in final
 * fields. The root RelativeLayout is stored twice: as rootView behind getRoot and as the public
 * toolbar field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final LinearLayout bar;

  @NonNull
  public final FrameLayout bgColor;

  @NonNull
  public final FrameLayout bgColorRevealAccent;

  @NonNull
  public final FrameLayout bgColorRevealGreen;

  @NonNull
  public final AppCompatImageView send;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final RelativeLayout toolbar;

  /**
   * Private, so a ToolbarBinding only exists after bind has found all seven children; each
   * argument is stored as given.
   */
  private ToolbarBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView back,
      @NonNull LinearLayout bar, @NonNull FrameLayout bgColor,
      @NonNull FrameLayout bgColorRevealAccent, @NonNull FrameLayout bgColorRevealGreen,
      @NonNull AppCompatImageView send, @NonNull MaterialTextView title,
      @NonNull RelativeLayout toolbar) {
    this.rootView = rootView;
    this.back = back;
    this.bar = bar;
    this.bgColor = bgColor;
    this.bgColorRevealAccent = bgColorRevealAccent;
    this.bgColorRevealGreen = bgColorRevealGreen;
    this.send = send;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so that parent serves only for layout params; when attachToParent is true,
    // the view is then added with addView.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A null from any lookup breaks out with id naming that view, so later lookups never run; with
    // both send and title absent, only send's id is reported.
    missingId: {
      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bar;
      LinearLayout bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.bg_color;
      FrameLayout bgColor = ViewBindings.findChildViewById(rootView, id);
      if (bgColor == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.bg_color_reveal_accent;
      FrameLayout bgColorRevealAccent = ViewBindings.findChildViewById(rootView, id);
      if (bgColorRevealAccent == null) {
        break missingId;
      }

      id = fr.alloangerstaxi.android.R.id.bg_color_reveal_green;
      FrameLayout bgColorRevealGreen = ViewBindings.findChildViewById(rootView, id);
      if (bgColorRevealGreen == null) {
        break missingId;
      }

      id = R.id.send;
      AppCompatImageView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cannot be found by the child search, so it is cast; a root that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout toolbar = (RelativeLayout) rootView;

      return new ToolbarBinding((RelativeLayout) rootView, back, bar, bgColor, bgColorRevealAccent,
          bgColorRevealGreen, send, title, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
