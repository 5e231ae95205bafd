/*
 * Binds fragment_card_back_edit, whose MaterialCardView root must contain two FrameLayouts, a
 * RelativeLayout and a CreditCardEditText, each found by id. inflate builds the layout and defers
 * to bind; bind fails on the first absent id and otherwise passes all four to the private
 * constructor, producing an object whose fields are set once and never null.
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

import com.google.android.material.card.MaterialCardView;
import com.welremex.tessa.demo.R;

import fr.calnofen.allexi.utils.CreditCardEditText;

public final class FragmentCardBackEditBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final FrameLayout backgroundCardBackLayout;

  @NonNull
  public final FrameLayout backgroundTopCardBackLayout;

  @NonNull
  public final RelativeLayout cardBackLayout;

  /**
   * Typed as the imported CreditCardEditText, so the view with id card_cvv must be that class for
   * the lookup to assign.
   */
  @NonNull
  public final CreditCardEditText cardCvv;

  private FragmentCardBackEditBinding(@NonNull MaterialCardView rootView,
      @NonNull FrameLayout backgroundCardBackLayout,
      @NonNull FrameLayout backgroundTopCardBackLayout, @NonNull RelativeLayout cardBackLayout,
      @NonNull CreditCardEditText cardCvv) {
    this.rootView = rootView;
    this.backgroundCardBackLayout = backgroundCardBackLayout;
    this.backgroundTopCardBackLayout = backgroundTopCardBackLayout;
    this.cardBackLayout = cardBackLayout;
    this.cardCvv = cardCvv;
  }

  @NonNull
  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardBackEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardBackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, not parent.
    View root = inflater.inflate(R.layout.fragment_card_back_edit, parent, false);
    // Requires parent to be non-null when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardBackEditBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first null breaks out with id set to that view's id.
    missingId: {
      id = R.id.background_card_back_layout;
      FrameLayout backgroundCardBackLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundCardBackLayout == null) {
        break missingId;
      }

      id = R.id.background_top_card_back_layout;
      FrameLayout backgroundTopCardBackLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundTopCardBackLayout == null) {
        break missingId;
      }

      id = R.id.card_back_layout;
      RelativeLayout cardBackLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardBackLayout == null) {
        break missingId;
      }

      id = R.id.card_cvv;
      // A view with id card_cvv of another class throws ClassCastException on this assignment
      // instead of being reported as missing.
      CreditCardEditText cardCvv = ViewBindings.findChildViewById(rootView, id);
      if (cardCvv == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; the cast is checked only after all four children were
      // found.
      return new FragmentCardBackEditBinding((MaterialCardView) rootView,
          backgroundCardBackLayout, backgroundTopCardBackLayout, cardBackLayout, cardCvv);
    }
    // For example, if card_back_layout is missing, id holds R.id.card_back_layout and the message
    // ends with its name in the form package:id/card_back_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
