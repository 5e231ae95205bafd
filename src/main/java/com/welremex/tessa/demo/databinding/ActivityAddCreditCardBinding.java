/*
 * Holds typed references to the views of the activity_add_credit_card layout, whose root is a
 * RelativeLayout. The inflate overloads build the view tree from that layout and pass its root to
 * bind. bind looks up each required id in turn and builds the holder only when all of them are
 * present. Two included card layouts are exposed through their own binding types rather than as
 * plain views. A missing id stops bind with a NullPointerException that names that id.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.welremex.tessa.demo.R;

public final class ActivityAddCreditCardBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final AppBarLayout appbar;

  public final MaterialButton btnOk;

  public final MaterialButton btnValidate;

  /**
   * Binding for the included back-of-card layout; bind builds it from the view found at
   * card_back_new.
   */
  public final FragmentCardBackEditBinding cardBackNew;

  public final ConstraintLayout cardConfirmed;

  public final FragmentCardFrontEditBinding cardFrontNew;

  public final LinearLayout cardLoading;

  public final FrameLayout fragmentContainer;

  public final AppCompatImageView imgConfirmedCard;

  public final MaterialToolbar toolbar;

  public final TextView tvCardNumber;

  public final TextView tvConfirmedCard;

  /**
   * Only bind calls this, after every lookup succeeded, so all fields of an instance are non-null.
   */
  private ActivityAddCreditCardBinding(RelativeLayout rootView, AppBarLayout appbar,
      MaterialButton btnOk, MaterialButton btnValidate, FragmentCardBackEditBinding cardBackNew,
      ConstraintLayout cardConfirmed, FragmentCardFrontEditBinding cardFrontNew,
      LinearLayout cardLoading, FrameLayout fragmentContainer, AppCompatImageView imgConfirmedCard,
      MaterialToolbar toolbar, TextView tvCardNumber, TextView tvConfirmedCard) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnOk = btnOk;
    this.btnValidate = btnValidate;
    this.cardBackNew = cardBackNew;
    this.cardConfirmed = cardConfirmed;
    this.cardFrontNew = cardFrontNew;
    this.cardLoading = cardLoading;
    this.fragmentContainer = fragmentContainer;
    this.imgConfirmedCard = imgConfirmedCard;
    this.toolbar = toolbar;
    this.tvCardNumber = tvCardNumber;
    this.tvConfirmedCard = tvConfirmedCard;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityAddCreditCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAddCreditCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches the root, so the parent only supplies layout parameters and
    // addView below does the attaching. Passing true for attachToParent with a null parent fails
    // with a NullPointerException on addView.
    View root = inflater.inflate(R.layout.activity_add_credit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAddCreditCardBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before looking it up, so when a lookup returns null the break leaves
    // id holding that view's id for the message below. Only the first missing id in this order is
    // reported: if btn_ok and toolbar were both absent, the message would name btn_ok.
    missingId: {
      id = R.id.appbar;
      // findChildViewById searches rootView's descendants, and the result is cast to the declared
      // type, so a view of another class under this id fails with ClassCastException.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      MaterialButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnValidate;
      MaterialButton btnValidate = ViewBindings.findChildViewById(rootView, id);
      if (btnValidate == null) {
        break missingId;
      }

      id = R.id.card_back_new;
      View cardBackNew = ViewBindings.findChildViewById(rootView, id);
      if (cardBackNew == null) {
        break missingId;
      }
      // The included layout's root is handed to that layout's own bind, so any exception from it
      // propagates from here before the later ids are checked.
      FragmentCardBackEditBinding binding_cardBackNew = FragmentCardBackEditBinding.bind(cardBackNew);

      id = R.id.card_confirmed;
      ConstraintLayout cardConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (cardConfirmed == null) {
        break missingId;
      }

      id = R.id.card_front_new;
      View cardFrontNew = ViewBindings.findChildViewById(rootView, id);
      if (cardFrontNew == null) {
        break missingId;
      }
      FragmentCardFrontEditBinding binding_cardFrontNew = FragmentCardFrontEditBinding.bind(cardFrontNew);

      id = R.id.card_loading;
      LinearLayout cardLoading = ViewBindings.findChildViewById(rootView, id);
      if (cardLoading == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.img_confirmed_card;
      AppCompatImageView imgConfirmedCard = ViewBindings.findChildViewById(rootView, id);
      if (imgConfirmedCard == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_card_number;
      TextView tvCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCardNumber == null) {
        break missingId;
      }

      id = R.id.tv_confirmed_card;
      TextView tvConfirmedCard = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmedCard == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; the root must be a RelativeLayout or
      // the cast throws.
      return new ActivityAddCreditCardBinding((RelativeLayout) rootView, appbar, btnOk, btnValidate,
          binding_cardBackNew, cardConfirmed, binding_cardFrontNew, cardLoading, fragmentContainer,
          imgConfirmedCard, toolbar, tvCardNumber, tvConfirmedCard);
    }
    // Turns the numeric id into its package:type/entry resource name, so the exception names the
    // view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
