/*
 * Binds a row_card item, whose MaterialCardView root contains a view with id card. That view is
 * bound separately through CardFrontBinding, and the result is kept as a nested binding.
 * cardLayout and rootView point to the same card view.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.welremex.tessa.demo.R;

public final class RowCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CardFrontBinding card;

  @NonNull
  public final MaterialCardView cardLayout;

  private RowCardBinding(@NonNull MaterialCardView rootView, @NonNull CardFrontBinding card,
      @NonNull MaterialCardView cardLayout) {
    this.rootView = rootView;
    this.card = card;
    this.cardLayout = cardLayout;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach false so bind receives the card root; a non-null parent is needed when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.row_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card;
      // Looked up as a plain View, because only its root is needed here; its own children are
      // bound by CardFrontBinding.bind.
      View card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      // Runs only after the card view was found; anything CardFrontBinding.bind throws passes
      // straight to the caller.
      CardFrontBinding binding_card = CardFrontBinding.bind(card);

      // The root is cast directly, so any root other than a MaterialCardView throws
      // ClassCastException.
      MaterialCardView cardLayout = (MaterialCardView) rootView;

      return new RowCardBinding((MaterialCardView) rootView, binding_card, cardLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
