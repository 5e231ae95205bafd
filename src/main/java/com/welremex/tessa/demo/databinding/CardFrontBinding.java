/*
 * Holds typed references to the front face of a card layout: a RelativeLayout root with four text
 * views and an image view. inflate builds the tree from the card_front layout and passes its root
 * to bind, and bind can also be called on a tree inflated elsewhere. bind looks up each of the
 * five ids in turn, and the first one not found aborts with a NullPointerException carrying its
 * resource name. Only when all five are found is the root cast and the instance built.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welremex.tessa.demo.R;

public final class CardFrontBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cardState;

  @NonNull
  public final AppCompatImageView ivType;

  @NonNull
  public final TextView tvCardNumber;

  @NonNull
  public final TextView tvMemberName;

  @NonNull
  public final TextView tvValidity;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private CardFrontBinding(@NonNull RelativeLayout rootView, @NonNull TextView cardState,
      @NonNull AppCompatImageView ivType, @NonNull TextView tvCardNumber,
      @NonNull TextView tvMemberName, @NonNull TextView tvValidity) {
    this.rootView = rootView;
    this.cardState = cardState;
    this.ivType = ivType;
    this.tvCardNumber = tvCardNumber;
    this.tvMemberName = tvMemberName;
    this.tvValidity = tvValidity;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies LayoutParams. The view is added to it below when attachToParent is
    // true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.card_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardFrontBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first and breaks out of this labelled block on a miss. That skips the
    // constructor and lands on the error path with id still naming the missing view.
    missingId: {
      id = R.id.card_state;
      TextView cardState = ViewBindings.findChildViewById(rootView, id);
      if (cardState == null) {
        break missingId;
      }

      id = R.id.ivType;
      AppCompatImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.tv_card_number;
      TextView tvCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCardNumber == null) {
        break missingId;
      }

      id = R.id.tv_member_name;
      TextView tvMemberName = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberName == null) {
        break missingId;
      }

      id = R.id.tv_validity;
      TextView tvValidity = ViewBindings.findChildViewById(rootView, id);
      if (tvValidity == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all lookups succeed, so a missing child is
      // reported before a wrongly typed root.
      return new CardFrontBinding((RelativeLayout) rootView, cardState, ivType, tvCardNumber,
          tvMemberName, tvValidity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
