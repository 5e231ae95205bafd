/*
 * Binds the address list dialog: a RelativeLayout root holding a title, a divider, a floating
 * action button, an empty-list message, a progress bar and a RecyclerView. inflate builds the tree
 * from dialog_addresses and passes the root to bind, which looks up the six children by id one
 * after another. A missing child stops the search with a NullPointerException naming it. A
 * complete tree yields one instance holding references to all six children and the root.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welremex.tessa.demo.R;

public final class DialogAddressesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addressesTitle;

  /**
   * Typed only as View, so any widget carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView noAddresses;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerView;

  private DialogAddressesBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView addressesTitle, @NonNull View divider,
      @NonNull FloatingActionButton fab, @NonNull TextView noAddresses,
      @NonNull ProgressBar progress, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.addressesTitle = addressesTitle;
    this.divider = divider;
    this.fab = fab;
    this.noAddresses = noAddresses;
    this.progress = progress;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddressesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddressesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends LayoutParams to the inflated root without attaching it. The addView below
    // attaches it only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_addresses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddressesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.addresses_title;
      TextView addressesTitle = ViewBindings.findChildViewById(rootView, id);
      if (addressesTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // This id comes from a different R class than the other lookups, but it is still searched in
      // the same rootView tree, and a miss is named through the same rootView resources.
      id = fr.alloangerstaxi.android.R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.no_addresses;
      TextView noAddresses = ViewBindings.findChildViewById(rootView, id);
      if (noAddresses == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Last lookup: if it fails, the message names recycler_view even though all five earlier
      // children were found.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new DialogAddressesBinding((RelativeLayout) rootView, addressesTitle, divider, fab,
          noAddresses, progress, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
