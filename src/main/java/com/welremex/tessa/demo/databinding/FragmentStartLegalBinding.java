/*
 * Gives typed access to the views of the fragment_start_legal layout: an accept area, a scroll
 * view with its text, and the root itself. inflate builds the layout and passes its root to bind,
 * which finds the required children in a fixed order and builds the binding through the private
 * constructor. The content field and rootView hold the same object, because that view is the
 * layout's root and not a child. Each field is set once, and bind throws if any looked-up child is
 * absent.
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

import fr.calnofen.allexi.components.ObservableScrollView;

public final class FragmentStartLegalBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; it is the same object as content.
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

  /**
   * Points to the root view, so changes made through content and through getRoot affect the same
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ObservableScrollView legalScroll;

  @NonNull
  public final MaterialTextView legalTxt;

  private FragmentStartLegalBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView acceptBackground, @NonNull MaterialButton acceptBtn,
      @NonNull RelativeLayout acceptLayout, @NonNull View acceptSeparator,
      @NonNull MaterialTextView acceptTxt, @NonNull ConstraintLayout content,
      @NonNull ObservableScrollView legalScroll, @NonNull MaterialTextView legalTxt) {
    this.rootView = rootView;
    this.acceptBackground = acceptBackground;
    this.acceptBtn = acceptBtn;
    this.acceptLayout = acceptLayout;
    this.acceptSeparator = acceptSeparator;
    this.acceptTxt = acceptTxt;
    this.content = content;
    this.legalScroll = legalScroll;
    this.legalTxt = legalTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartLegalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout attributes are not resolved until the caller
    // adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; when attachToParent is true, the view is added here
    // instead, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_start_legal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartLegalBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the id being searched for. A null result breaks out of the
    // block, and id then names the view that is missing.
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

      // The root is not searched for by id but cast directly. A root that is not a
      // ConstraintLayout therefore throws ClassCastException here, before legal_scroll and
      // legal_txt are checked.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.legal_scroll;
      ObservableScrollView legalScroll = ViewBindings.findChildViewById(rootView, id);
      if (legalScroll == null) {
        break missingId;
      }

      id = R.id.legal_txt;
      MaterialTextView legalTxt = ViewBindings.findChildViewById(rootView, id);
      if (legalTxt == null) {
        break missingId;
      }

      return new FragmentStartLegalBinding((ConstraintLayout) rootView, acceptBackground,
          acceptBtn, acceptLayout, acceptSeparator, acceptTxt, content, legalScroll, legalTxt);
    }
    // Turns the id that failed into its full resource name, so the exception message names the
    // view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
