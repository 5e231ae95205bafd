/*
 * Holds one final, typed reference for each named view in the R.layout.bottom_sheet layout, so
 * callers reach views directly instead of looking them up by id. Instances are created only
 * through the static inflate and bind factories. These pass the layout id to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind, which return the concrete object whose
 * constructor fills every field. Overloads without a component argument fall back to
 * DataBindingUtil.getDefaultComponent() before delegating, so each path ends in one of three
 * library calls. The class adds no listeners or binding logic of its own; after construction it
 * only exposes the views.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

/**
 * Abstract, so the factories never build it directly. The object they return is a subclass that
 * finds the views and passes them up to the protected constructor.
 */
public abstract class BottomSheetBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView bottomSheet;

  @NonNull
  public final LinearLayout bottomSheetActions;

  @NonNull
  public final LinearLayout bottomSheetNoCoverage;

  @NonNull
  public final ProgressBar bottomSheetProgress;

  @NonNull
  public final LinearLayout bottomSheetSecondView;

  /**
   * Field names are used exactly as spelled here, including bottomSheetSrcollview and
   * bottomSheetSrcollviewChildContainer. Code that reads these fields must use the same spelling.
   */
  @NonNull
  public final ScrollView bottomSheetSrcollview;

  @NonNull
  public final RelativeLayout bottomSheetSrcollviewChildContainer;

  @NonNull
  public final LinearLayout bottomsheetFooter;

  @NonNull
  public final RelativeLayout bottomsheetHead;

  @NonNull
  public final RelativeLayout bottomsheetHeadResa;

  @NonNull
  public final RelativeLayout buttonCommanderNow;

  @NonNull
  public final RelativeLayout buttonCommanderResa;

  /**
   * Typed as VehicleButtonBinding rather than as a view. Views inside this button are therefore
   * reached through this nested binding object, not through fields of this class. The same holds
   * for carTypeBreak, carTypeMonospace, carTypePmr and carTypeVan.
   */
  @NonNull
  public final VehicleButtonBinding carTypeBerline;

  @NonNull
  public final VehicleButtonBinding carTypeBreak;

  @NonNull
  public final LinearLayout carTypeContainer;

  @NonNull
  public final VehicleButtonBinding carTypeMonospace;

  @NonNull
  public final VehicleButtonBinding carTypePmr;

  @NonNull
  public final VehicleButtonBinding carTypeVan;

  /**
   * An editable field. Text typed by the user is read from this view, because the binding keeps no
   * copy of it.
   */
  @NonNull
  public final AppCompatEditText comment;

  @NonNull
  public final MaterialTextView date;

  @NonNull
  public final MaterialTextView eta;

  @NonNull
  public final AppCompatImageView headerPassengersImage;

  @NonNull
  public final LinearLayout headerPassengersSub;

  @NonNull
  public final MaterialTextView headerPassengersText;

  @NonNull
  public final AppCompatImageView headerPaymentImage;

  @NonNull
  public final RelativeLayout headerPaymentLayout;

  @NonNull
  public final LinearLayout headerPaymentSub;

  @NonNull
  public final MaterialTextView headerPaymentText;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final MaterialTextView libelleDate;

  @NonNull
  public final MaterialTextView libelleEta;

  @NonNull
  public final LinearLayout luggages;

  @NonNull
  public final LinearLayout passengers;

  @NonNull
  public final LinearLayout paymentAddresses;

  @NonNull
  public final AppCompatImageView paymentAddressesImage;

  @NonNull
  public final MaterialTextView paymentAddressesText;

  @NonNull
  public final LinearLayout paymentAmex;

  @NonNull
  public final AppCompatImageView paymentAmexImage;

  @NonNull
  public final MaterialTextView paymentAmexText;

  @NonNull
  public final LinearLayout paymentCbOnboard;

  @NonNull
  public final AppCompatImageView paymentCbOnboardImage;

  @NonNull
  public final MaterialTextView paymentCbOnboardText;

  @NonNull
  public final LinearLayout paymentEspeces;

  @NonNull
  public final AppCompatImageView paymentEspecesImage;

  @NonNull
  public final MaterialTextView paymentEspecesText;

  @NonNull
  public final LinearLayout paymentLayout;

  @NonNull
  public final LinearLayout paymentMethod;

  @NonNull
  public final LinearLayout paymentMethodCc;

  @NonNull
  public final AppCompatImageView paymentMethodCcImage;

  @NonNull
  public final MaterialTextView paymentMethodCcText;

  @NonNull
  public final LinearLayout paymentMethodContainer;

  @NonNull
  public final LinearLayout paymentMethodEnCompte;

  @NonNull
  public final AppCompatImageView paymentMethodEnCompteImage;

  @NonNull
  public final MaterialTextView paymentMethodEnCompteText;

  @NonNull
  public final AppCompatImageView paymentMethodImage;

  @NonNull
  public final MaterialTextView paymentMethodText;

  @NonNull
  public final MaterialTextView price;

  @NonNull
  public final LinearLayout priceContainer;

  @NonNull
  public final MaterialTextView priceDesc;

  @NonNull
  public final MaterialTextView priceInfo;

  @NonNull
  public final LinearLayout priceLayout;

  /**
   * priceLoader, progressEta and bottomSheetProgress are separate ProgressBar instances. Showing
   * or hiding one has no effect on the other two.
   */
  @NonNull
  public final ProgressBar priceLoader;

  @NonNull
  public final ProgressBar progressEta;

  /**
   * A RecyclerView shows no items until a layout manager and an adapter are set on it. This class
   * sets neither, so the code that uses the binding must do both.
   */
  @NonNull
  public final RecyclerView recyclerConstraints;

  @NonNull
  public final MaterialTextView subOptions;

  @NonNull
  public final ImageView subOptionsIcon;

  @NonNull
  public final LinearLayout subOptionsLayout;

  @NonNull
  public final TextView textCommanderNow;

  @NonNull
  public final TextView textCommanderNowDesc;

  @NonNull
  public final MaterialTextView textLuggages;

  @NonNull
  public final TextView textNoCoverage;

  @NonNull
  public final MaterialTextView textPassengers;

  @NonNull
  public final TextView textReserverNow;

  /**
   * The view arguments must arrive in exactly this order, because each one is stored in the field
   * at the same position. Swapping two arguments of the same type, such as two LinearLayout
   * values, would compile but bind the wrong views. _bindingComponent, _root and _localFieldCount
   * go unchanged to ViewDataBinding, which keeps the root view and sizes its tracking of observed
   * fields from the count.
   */
  protected BottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView bottomSheet, LinearLayout bottomSheetActions,
      LinearLayout bottomSheetNoCoverage, ProgressBar bottomSheetProgress,
      LinearLayout bottomSheetSecondView, ScrollView bottomSheetSrcollview,
      RelativeLayout bottomSheetSrcollviewChildContainer, LinearLayout bottomsheetFooter,
      RelativeLayout bottomsheetHead, RelativeLayout bottomsheetHeadResa,
      RelativeLayout buttonCommanderNow, RelativeLayout buttonCommanderResa,
      VehicleButtonBinding carTypeBerline, VehicleButtonBinding carTypeBreak,
      LinearLayout carTypeContainer, VehicleButtonBinding carTypeMonospace,
      VehicleButtonBinding carTypePmr, VehicleButtonBinding carTypeVan, AppCompatEditText comment,
      MaterialTextView date, MaterialTextView eta, AppCompatImageView headerPassengersImage,
      LinearLayout headerPassengersSub, MaterialTextView headerPassengersText,
      AppCompatImageView headerPaymentImage, RelativeLayout headerPaymentLayout,
      LinearLayout headerPaymentSub, MaterialTextView headerPaymentText, AppCompatImageView image,
      MaterialTextView libelleDate, MaterialTextView libelleEta, LinearLayout luggages,
      LinearLayout passengers, LinearLayout paymentAddresses,
      AppCompatImageView paymentAddressesImage, MaterialTextView paymentAddressesText,
      LinearLayout paymentAmex, AppCompatImageView paymentAmexImage,
      MaterialTextView paymentAmexText, LinearLayout paymentCbOnboard,
      AppCompatImageView paymentCbOnboardImage, MaterialTextView paymentCbOnboardText,
      LinearLayout paymentEspeces, AppCompatImageView paymentEspecesImage,
      MaterialTextView paymentEspecesText, LinearLayout paymentLayout, LinearLayout paymentMethod,
      LinearLayout paymentMethodCc, AppCompatImageView paymentMethodCcImage,
      MaterialTextView paymentMethodCcText, LinearLayout paymentMethodContainer,
      LinearLayout paymentMethodEnCompte, AppCompatImageView paymentMethodEnCompteImage,
      MaterialTextView paymentMethodEnCompteText, AppCompatImageView paymentMethodImage,
      MaterialTextView paymentMethodText, MaterialTextView price, LinearLayout priceContainer,
      MaterialTextView priceDesc, MaterialTextView priceInfo, LinearLayout priceLayout,
      ProgressBar priceLoader, ProgressBar progressEta, RecyclerView recyclerConstraints,
      MaterialTextView subOptions, ImageView subOptionsIcon, LinearLayout subOptionsLayout,
      TextView textCommanderNow, TextView textCommanderNowDesc, MaterialTextView textLuggages,
      TextView textNoCoverage, MaterialTextView textPassengers, TextView textReserverNow) {
    // Java requires the super call to come first. Fields are assigned only after ViewDataBinding
    // has set up its own state.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheet = bottomSheet;
    this.bottomSheetActions = bottomSheetActions;
    this.bottomSheetNoCoverage = bottomSheetNoCoverage;
    this.bottomSheetProgress = bottomSheetProgress;
    this.bottomSheetSecondView = bottomSheetSecondView;
    this.bottomSheetSrcollview = bottomSheetSrcollview;
    this.bottomSheetSrcollviewChildContainer = bottomSheetSrcollviewChildContainer;
    this.bottomsheetFooter = bottomsheetFooter;
    this.bottomsheetHead = bottomsheetHead;
    this.bottomsheetHeadResa = bottomsheetHeadResa;
    this.buttonCommanderNow = buttonCommanderNow;
    this.buttonCommanderResa = buttonCommanderResa;
    this.carTypeBerline = carTypeBerline;
    this.carTypeBreak = carTypeBreak;
    this.carTypeContainer = carTypeContainer;
    this.carTypeMonospace = carTypeMonospace;
    this.carTypePmr = carTypePmr;
    this.carTypeVan = carTypeVan;
    this.comment = comment;
    this.date = date;
    this.eta = eta;
    this.headerPassengersImage = headerPassengersImage;
    this.headerPassengersSub = headerPassengersSub;
    this.headerPassengersText = headerPassengersText;
    this.headerPaymentImage = headerPaymentImage;
    this.headerPaymentLayout = headerPaymentLayout;
    this.headerPaymentSub = headerPaymentSub;
    this.headerPaymentText = headerPaymentText;
    this.image = image;
    this.libelleDate = libelleDate;
    this.libelleEta = libelleEta;
    this.luggages = luggages;
    this.passengers = passengers;
    this.paymentAddresses = paymentAddresses;
    this.paymentAddressesImage = paymentAddressesImage;
    this.paymentAddressesText = paymentAddressesText;
    this.paymentAmex = paymentAmex;
    this.paymentAmexImage = paymentAmexImage;
    this.paymentAmexText = paymentAmexText;
    this.paymentCbOnboard = paymentCbOnboard;
    this.paymentCbOnboardImage = paymentCbOnboardImage;
    this.paymentCbOnboardText = paymentCbOnboardText;
    this.paymentEspeces = paymentEspeces;
    this.paymentEspecesImage = paymentEspecesImage;
    this.paymentEspecesText = paymentEspecesText;
    this.paymentLayout = paymentLayout;
    this.paymentMethod = paymentMethod;
    this.paymentMethodCc = paymentMethodCc;
    this.paymentMethodCcImage = paymentMethodCcImage;
    this.paymentMethodCcText = paymentMethodCcText;
    this.paymentMethodContainer = paymentMethodContainer;
    this.paymentMethodEnCompte = paymentMethodEnCompte;
    this.paymentMethodEnCompteImage = paymentMethodEnCompteImage;
    this.paymentMethodEnCompteText = paymentMethodEnCompteText;
    this.paymentMethodImage = paymentMethodImage;
    this.paymentMethodText = paymentMethodText;
    this.price = price;
    this.priceContainer = priceContainer;
    this.priceDesc = priceDesc;
    this.priceInfo = priceInfo;
    this.priceLayout = priceLayout;
    this.priceLoader = priceLoader;
    this.progressEta = progressEta;
    this.recyclerConstraints = recyclerConstraints;
    this.subOptions = subOptions;
    this.subOptionsIcon = subOptionsIcon;
    this.subOptionsLayout = subOptionsLayout;
    this.textCommanderNow = textCommanderNow;
    this.textCommanderNowDesc = textCommanderNowDesc;
    this.textLuggages = textLuggages;
    this.textNoCoverage = textNoCoverage;
    this.textPassengers = textPassengers;
    this.textReserverNow = textReserverNow;
  }

  /**
   * Uses the default component and then defers to the four-argument overload. For example,
   * inflate(inflater, parent, false) gives layout params from parent to the root view but does not
   * add the view to parent. The caller then attaches it, and the binding points at the same views
   * either way.
   */
  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument lets inflateInternal return BottomSheetBinding without a cast.
    // R.layout.bottom_sheet selects the layout to inflate, so this overload can only produce
    // bindings for that one layout.
    return ViewDataBinding.<BottomSheetBinding>inflateInternal(inflater, R.layout.bottom_sheet, root, attachToRoot, component);
  }

  /**
   * The shortest form. It has no parent to take layout params from, so the chain below passes a
   * null root and false.
   */
  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, LayoutInflater has no parent to build layout params
    // from. Any layout_ attributes on the layout's root element are therefore dropped, and the
    // caller supplies params when adding the view.
    return ViewDataBinding.<BottomSheetBinding>inflateInternal(inflater, R.layout.bottom_sheet, null, false, component);
  }

  /**
   * Binds a view tree that already exists, such as one inflated elsewhere from
   * R.layout.bottom_sheet, instead of inflating a new one. It uses the default component and
   * delegates to the two-argument form.
   */
  @NonNull
  public static BottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static BottomSheetBinding bind(@NonNull View view, @Nullable Object component) {
    // The library bind call is declared to return ViewDataBinding, so the cast narrows the result
    // to this type. The layout id tells the library which layout the given root view is expected
    // to come from.
    return (BottomSheetBinding)bind(component, view, R.layout.bottom_sheet);
  }
}
