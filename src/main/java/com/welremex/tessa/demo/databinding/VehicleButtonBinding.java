/*
 * Declares the data-binding class for the vehicle_button layout: four view fields plus two
 * bindable values, an image and a text. The static inflate and bind methods delegate to
 * ViewDataBinding and DataBindingUtil, passing the layout id and a binding component. Each returns
 * the resulting instance typed as this class.
 */
package com.welremex.tessa.demo.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

/**
 * Abstract: setImg and setTxt have no body here, so the instance returned by inflate or bind is a
 * concrete subclass.
 */
public abstract class VehicleButtonBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout carType;

  @NonNull
  public final ShapeableImageView carTypeCheck;

  @NonNull
  public final AppCompatImageView carTypeImg;

  @NonNull
  public final MaterialTextView carTypeTxt;

  /**
   * Backing value read by getImg; it is protected and stays null until something assigns it.
   */
  @Bindable
  protected Drawable mImg;

  @Bindable
  protected String mTxt;

  protected VehicleButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout carType, ShapeableImageView carTypeCheck, AppCompatImageView carTypeImg,
      MaterialTextView carTypeTxt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.carType = carType;
    this.carTypeCheck = carTypeCheck;
    this.carTypeImg = carTypeImg;
    this.carTypeTxt = carTypeTxt;
  }

  public abstract void setImg(@Nullable Drawable img);

  @Nullable
  public Drawable getImg() {
    return mImg;
  }

  public abstract void setTxt(@Nullable String txt);

  @Nullable
  public String getTxt() {
    return mTxt;
  }

  @NonNull
  public static VehicleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component from DataBindingUtil, with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VehicleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VehicleButtonBinding>inflateInternal(inflater, R.layout.vehicle_button, null, false, component);
  }

  @NonNull
  public static VehicleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forwards parent and attachToParent unchanged, adding the default component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VehicleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<VehicleButtonBinding>inflateInternal(inflater, R.layout.vehicle_button, parent, attachToParent, component);
  }

  public static VehicleButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VehicleButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the ViewDataBinding returned for the vehicle_button layout id to this type.
    return (VehicleButtonBinding)bind(component, view, R.layout.vehicle_button);
  }
}
