/*
 * Gives typed access to a favorites row whose root is a MaterialCardView holding a delete button
 * and three text views. The inflate overloads build the tree and delegate to bind. bind finds the
 * children by id and only then creates the binding through the private constructor. The root is
 * exposed twice, through getRoot and as layoutAutocomplete, and both point to the same card
 * object.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class RowFavoritesBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageButton deleteFavorite;

  @NonNull
  public final MaterialTextView desc;

  @NonNull
  public final MaterialTextView descMore;

  @NonNull
  public final MaterialCardView layoutAutocomplete;

  @NonNull
  public final MaterialTextView name;

  private RowFavoritesBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageButton deleteFavorite, @NonNull MaterialTextView desc,
      @NonNull MaterialTextView descMore, @NonNull MaterialCardView layoutAutocomplete,
      @NonNull MaterialTextView name) {
    this.rootView = rootView;
    this.deleteFavorite = deleteFavorite;
    this.desc = desc;
    this.descMore = descMore;
    this.layoutAutocomplete = layoutAutocomplete;
    this.name = name;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false, so the returned view is the card itself. When attachToParent is true the
    // card is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.row_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFavoritesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // The order is delete_favorite, desc, desc_more, name; the first absent one stops the search,
    // and later views are never looked up.
    missingId: {
      id = R.id.delete_favorite;
      AppCompatImageButton deleteFavorite = ViewBindings.findChildViewById(rootView, id);
      if (deleteFavorite == null) {
        break missingId;
      }

      id = R.id.desc;
      MaterialTextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.desc_more;
      MaterialTextView descMore = ViewBindings.findChildViewById(rootView, id);
      if (descMore == null) {
        break missingId;
      }

      // There is no lookup here, because the card root itself serves as layoutAutocomplete. id
      // still holds R.id.desc_more, which is harmless because no break can happen before id is
      // reset to R.id.name.
      MaterialCardView layoutAutocomplete = (MaterialCardView) rootView;

      id = R.id.name;
      MaterialTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new RowFavoritesBinding((MaterialCardView) rootView, deleteFavorite, desc, descMore,
          layoutAutocomplete, name);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
