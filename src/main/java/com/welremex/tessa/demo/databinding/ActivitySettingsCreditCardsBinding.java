package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welremex.tessa.demo.R;

import fr.calnofen.allexi.components.ColoredSwipeRefreshLayout;

/**
 * Holds the seven required views of the credit cards screen. bind sets all of them, and none is
 * null afterwards.
 */
public final class ActivitySettingsCreditCardsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ColoredSwipeRefreshLayout cardsRefresh;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout noCreditCard;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialButton retry;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySettingsCreditCardsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ColoredSwipeRefreshLayout cardsRefresh, @NonNull FloatingActionButton fab,
      @NonNull LinearLayout noCreditCard, @NonNull ProgressBar progress,
      @NonNull RecyclerView recyclerView, @NonNull MaterialButton retry,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.cardsRefresh = cardsRefresh;
    this.fab = fab;
    this.noCreditCard = noCreditCard;
    this.progress = progress;
    this.recyclerView = recyclerView;
    this.retry = retry;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsCreditCardsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsCreditCardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root and not parent.
    View root = inflater.inflate(R.layout.activity_settings_credit_cards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsCreditCardsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.cards_refresh;
      ColoredSwipeRefreshLayout cardsRefresh = ViewBindings.findChildViewById(rootView, id);
      if (cardsRefresh == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.no_credit_card;
      LinearLayout noCreditCard = ViewBindings.findChildViewById(rootView, id);
      if (noCreditCard == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.retry;
      MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only with all seven views present. The cast requires a CoordinatorLayout root.
      return new ActivitySettingsCreditCardsBinding((CoordinatorLayout) rootView, cardsRefresh, fab,
          noCreditCard, progress, recyclerView, retry, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
