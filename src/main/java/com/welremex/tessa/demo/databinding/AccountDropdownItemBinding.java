/*
 * Wraps the one-view account_dropdown_item layout, whose root is itself a MaterialTextView, so
 * callers reach the same view both as the root and as text1. Each inflate overload builds the view
 * and hands it to bind, which checks it and casts it.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class AccountDropdownItemBinding implements ViewBinding {
  private final MaterialTextView rootView;

  public final MaterialTextView text1;

  private AccountDropdownItemBinding(MaterialTextView rootView, MaterialTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  public MaterialTextView getRoot() {
    return rootView;
  }

  public static AccountDropdownItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AccountDropdownItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccountDropdownItemBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root is the only view, so text1 is the same object as rootView; a root of any other type
    // fails here with ClassCastException.
    MaterialTextView text1 = (MaterialTextView) rootView;

    return new AccountDropdownItemBinding((MaterialTextView) rootView, text1);
  }
}
