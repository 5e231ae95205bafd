/*
 * Binds fragment_card_back, a layout rooted in a MaterialCardView, to two required children: the
 * rl_card RelativeLayout and the tv_cvv TextView. inflate creates the tree and passes it to bind,
 * which checks both ids before constructing the object.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.welremex.tessa.demo.R;

public final class FragmentCardBackBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final RelativeLayout rlCard;

  @NonNull
  public final TextView tvCvv;

  private FragmentCardBackBinding(@NonNull MaterialCardView rootView,
      @NonNull RelativeLayout rlCard, @NonNull TextView tvCvv) {
    this.rootView = rootView;
    this.rlCard = rlCard;
    this.tvCvv = tvCvv;
  }

  @NonNull
  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_card_back, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardBackBinding bind(@NonNull View rootView) {
    int id;
    // rl_card is checked before tv_cvv, so if both are absent the error names rl_card.
    missingId: {
      id = R.id.rl_card;
      RelativeLayout rlCard = ViewBindings.findChildViewById(rootView, id);
      if (rlCard == null) {
        break missingId;
      }

      id = R.id.tv_cvv;
      TextView tvCvv = ViewBindings.findChildViewById(rootView, id);
      if (tvCvv == null) {
        break missingId;
      }

      // Casting the root to MaterialCardView throws ClassCastException when the layout's top view
      // is another type.
      return new FragmentCardBackBinding((MaterialCardView) rootView, rlCard, tvCvv);
    }
    // Converts the id of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
