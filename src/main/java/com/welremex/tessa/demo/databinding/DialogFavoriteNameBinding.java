/*
 * Binds the dialog_favorite_name layout, whose root is a RelativeLayout, to typed references: two
 * buttons, a text input and a FrameLayout. Both inflate overloads inflate unattached, optionally
 * add the view to the parent, and delegate to bind. bind resolves the four children in order and
 * either constructs the binding or throws a NullPointerException with the resource name of the
 * first child it did not find.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.welremex.tessa.demo.R;

public final class DialogFavoriteNameBinding implements ViewBinding {
  /**
   * Typed RelativeLayout, unlike most sibling bindings, because bind casts the layout's root to
   * that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton buttonAction;

  @NonNull
  public final MaterialButton buttonCancel;

  /**
   * TextInputEditText, so the field exposes the editable text directly rather than its surrounding
   * input layout.
   */
  @NonNull
  public final TextInputEditText favoriteName;

  @NonNull
  public final FrameLayout loadingLayout;

  private DialogFavoriteNameBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton buttonAction, @NonNull MaterialButton buttonCancel,
      @NonNull TextInputEditText favoriteName, @NonNull FrameLayout loadingLayout) {
    this.rootView = rootView;
    this.buttonAction = buttonAction;
    this.buttonCancel = buttonCancel;
    this.favoriteName = favoriteName;
    this.loadingLayout = loadingLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFavoriteNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFavoriteNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attaching is left to the branch below so that bind
    // receives the inflated root.
    View root = inflater.inflate(R.layout.dialog_favorite_name, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must supply a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFavoriteNameBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // On a break, id still holds the lookup that returned null; for example, a layout without
    // loading_layout fails after the three earlier views were found.
    missingId: {
      id = R.id.button_action;
      MaterialButton buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.favorite_name;
      TextInputEditText favoriteName = ViewBindings.findChildViewById(rootView, id);
      if (favoriteName == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // ClassCastException results here if the layout's root is not a RelativeLayout, even though
      // every child was found.
      return new DialogFavoriteNameBinding((RelativeLayout) rootView, buttonAction, buttonCancel,
          favoriteName, loadingLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resolved resource name of the missing view instead of its numeric
    // id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
