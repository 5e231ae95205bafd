/*
 * Binds fragment_card_front, whose MaterialCardView root holds one required child with id card;
 * that child is handed to CardFrontBinding.bind and the resulting nested binding is stored, so the
 * child's views are reached through the card field.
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

public final class FragmentCardFrontBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * A nested binding rather than a view, built from the child with id card.
   */
  @NonNull
  public final CardFrontBinding card;

  private FragmentCardFrontBinding(@NonNull MaterialCardView rootView,
      @NonNull CardFrontBinding card) {
    this.rootView = rootView;
    this.card = card;
  }

  @NonNull
  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_card_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardFrontBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card;
      // Looked up as a plain View because it is only passed on to the nested bind call.
      View card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }
      // Any exception thrown by CardFrontBinding.bind propagates out of this method unchanged,
      // bypassing the missing-id message below.
      CardFrontBinding binding_card = CardFrontBinding.bind(card);

      return new FragmentCardFrontBinding((MaterialCardView) rootView, binding_card);
    }
    // Only a missing card view reaches this point, so the message always names card.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
