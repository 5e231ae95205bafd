/*
 * Binds the address edit dialog: a RelativeLayout root holding five TextInputEditText fields for
 * address parts, a LinearLayout body, a title, and action, cancel and delete buttons. inflate
 * turns dialog_address into a view tree and passes its root to bind, which resolves the ten child
 * ids in a fixed order. The first id not found ends the search with a NullPointerException
 * carrying its resource name. Otherwise a single instance holds all ten views plus the root, so
 * callers can read and fill the fields and wire the buttons without further lookups.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.welremex.tessa.demo.R;

public final class DialogAddressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText addressAddress;

  @NonNull
  public final TextInputEditText addressCity;

  @NonNull
  public final TextInputEditText addressCompany;

  @NonNull
  public final TextInputEditText addressNumber;

  @NonNull
  public final TextInputEditText addressPostalCode;

  @NonNull
  public final LinearLayout body;

  @NonNull
  public final Button buttonAction;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonDelete;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Takes the root first, then the ten children in the same order bind looks them up. Swapping two
   * same-typed arguments, such as two of the Buttons, would still compile but would mix up the
   * fields.
   */
  private DialogAddressBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText addressAddress, @NonNull TextInputEditText addressCity,
      @NonNull TextInputEditText addressCompany, @NonNull TextInputEditText addressNumber,
      @NonNull TextInputEditText addressPostalCode, @NonNull LinearLayout body,
      @NonNull Button buttonAction, @NonNull Button buttonCancel, @NonNull Button buttonDelete,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.addressAddress = addressAddress;
    this.addressCity = addressCity;
    this.addressCompany = addressCompany;
    this.addressNumber = addressNumber;
    this.addressPostalCode = addressPostalCode;
    this.body = body;
    this.buttonAction = buttonAction;
    this.buttonCancel = buttonCancel;
    this.buttonDelete = buttonDelete;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Shared by both inflate forms; the one-argument form calls it with a null parent and false.
   */
  @NonNull
  public static DialogAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Ten sequential checks share one exit: each sets id, looks it up and breaks on null. The code
    // after the block therefore sees only the id of the first failure. For example, if
    // address_city and body are both missing, only address_city is reported.
    missingId: {
      id = R.id.address_address;
      TextInputEditText addressAddress = ViewBindings.findChildViewById(rootView, id);
      if (addressAddress == null) {
        break missingId;
      }

      id = R.id.address_city;
      TextInputEditText addressCity = ViewBindings.findChildViewById(rootView, id);
      if (addressCity == null) {
        break missingId;
      }

      id = R.id.address_company;
      TextInputEditText addressCompany = ViewBindings.findChildViewById(rootView, id);
      if (addressCompany == null) {
        break missingId;
      }

      id = R.id.address_number;
      TextInputEditText addressNumber = ViewBindings.findChildViewById(rootView, id);
      if (addressNumber == null) {
        break missingId;
      }

      id = R.id.address_postal_code;
      TextInputEditText addressPostalCode = ViewBindings.findChildViewById(rootView, id);
      if (addressPostalCode == null) {
        break missingId;
      }

      id = R.id.body;
      LinearLayout body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.button_action;
      Button buttonAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_delete;
      Button buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, so any other root type throws
      // ClassCastException even when all ten children were found.
      return new DialogAddressBinding((RelativeLayout) rootView, addressAddress, addressCity,
          addressCompany, addressNumber, addressPostalCode, body, buttonAction, buttonCancel,
          buttonDelete, dialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
