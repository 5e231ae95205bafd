/*
 * Gives direct, typed access to the views of the fragment_start_info layout. Both inflate
 * overloads inflate that layout and pass its root to bind, which can also be called on a view
 * inflated elsewhere. bind looks up each of the seven required children by id and stores them
 * through the private constructor. Every field is final and set once, and a missing child makes
 * bind throw rather than return a partly filled binding.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class FragmentStartInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the same view that was passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton infoAcceptBtn;

  @NonNull
  public final LinearLayout infoBtnLayout;

  @NonNull
  public final MaterialButton infoDeclineBtn;

  @NonNull
  public final MaterialTextView infoDesc;

  @NonNull
  public final AppCompatImageView infoImg;

  @NonNull
  public final LinearLayout infoImgLayout;

  @NonNull
  public final MaterialTextView infoTitle;

  private FragmentStartInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton infoAcceptBtn, @NonNull LinearLayout infoBtnLayout,
      @NonNull MaterialButton infoDeclineBtn, @NonNull MaterialTextView infoDesc,
      @NonNull AppCompatImageView infoImg, @NonNull LinearLayout infoImgLayout,
      @NonNull MaterialTextView infoTitle) {
    this.rootView = rootView;
    this.infoAcceptBtn = infoAcceptBtn;
    this.infoBtnLayout = infoBtnLayout;
    this.infoDeclineBtn = infoDeclineBtn;
    this.infoDesc = infoDesc;
    this.infoImg = infoImg;
    this.infoImgLayout = infoImgLayout;
    this.infoTitle = infoTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout attributes are not turned into layout params until
    // the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it; attaching is always
    // false here and done below instead, so bind gets the same root either way. If attachToParent
    // is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_start_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartInfoBinding bind(@NonNull View rootView) {
    int id;
    // The id is stored before each lookup, so a null result that breaks out of this block leaves
    // id naming the view that was missing. Lookups stop at the first missing view, so only that
    // one is reported.
    missingId: {
      id = R.id.info_accept_btn;
      MaterialButton infoAcceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (infoAcceptBtn == null) {
        break missingId;
      }

      id = R.id.info_btn_layout;
      LinearLayout infoBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoBtnLayout == null) {
        break missingId;
      }

      id = R.id.info_decline_btn;
      MaterialButton infoDeclineBtn = ViewBindings.findChildViewById(rootView, id);
      if (infoDeclineBtn == null) {
        break missingId;
      }

      id = R.id.info_desc;
      MaterialTextView infoDesc = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc == null) {
        break missingId;
      }

      id = R.id.info_img;
      AppCompatImageView infoImg = ViewBindings.findChildViewById(rootView, id);
      if (infoImg == null) {
        break missingId;
      }

      id = R.id.info_img_layout;
      LinearLayout infoImgLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoImgLayout == null) {
        break missingId;
      }

      id = R.id.info_title;
      MaterialTextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; if the root is not a ConstraintLayout, the
      // cast throws ClassCastException.
      return new FragmentStartInfoBinding((ConstraintLayout) rootView, infoAcceptBtn, infoBtnLayout,
          infoDeclineBtn, infoDesc, infoImg, infoImgLayout, infoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
