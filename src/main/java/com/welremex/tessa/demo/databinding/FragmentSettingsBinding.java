/*
 * Exposes the views of the R.layout.fragment_settings layout as 19 typed final fields beside a
 * private root reference. Either inflate overload loads the layout and passes its root to bind,
 * which may also be called on an existing root. bind looks up each field's view by id in a fixed
 * order, from appbar to toolbar. It throws on the first absent id, naming that id, and otherwise
 * casts the root to RelativeLayout and builds the binding. References are set once in the
 * constructor and never change.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Private and returned only through getRoot; it is the view bind received, narrowed to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout creditCard;

  /**
   * delete and logout are typed as RelativeLayout, so a layout giving either id to another view
   * class makes bind throw ClassCastException rather than report the id missing.
   */
  @NonNull
  public final RelativeLayout delete;

  @NonNull
  public final LinearLayout factAddresses;

  @NonNull
  public final LinearLayout infos;

  @NonNull
  public final RelativeLayout logout;

  /**
   * Both switches are bound with their MaterialSwitch type, so callers can read and set their
   * checked state without casting.
   */
  @NonNull
  public final MaterialSwitch switchCalendar;

  @NonNull
  public final MaterialSwitch switchNotifications;

  /**
   * themeContainer is bound alongside the three theme groups (dark, follow system, light), each an
   * icon, a linear layout and a text view found by separate ids, so containment between them is
   * not recorded here.
   */
  @NonNull
  public final LinearLayout themeContainer;

  @NonNull
  public final AppCompatImageView themeDarkIcon;

  @NonNull
  public final LinearLayout themeDarkLayout;

  @NonNull
  public final MaterialTextView themeDarkTxt;

  @NonNull
  public final AppCompatImageView themeFollowSystemIcon;

  @NonNull
  public final LinearLayout themeFollowSystemLayout;

  @NonNull
  public final MaterialTextView themeFollowSystemTxt;

  @NonNull
  public final AppCompatImageView themeLightIcon;

  @NonNull
  public final LinearLayout themeLightLayout;

  @NonNull
  public final MaterialTextView themeLightTxt;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; the only caller is bind, which guarantees every argument non-null before calling.
   */
  private FragmentSettingsBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout creditCard, @NonNull RelativeLayout delete,
      @NonNull LinearLayout factAddresses, @NonNull LinearLayout infos,
      @NonNull RelativeLayout logout, @NonNull MaterialSwitch switchCalendar,
      @NonNull MaterialSwitch switchNotifications, @NonNull LinearLayout themeContainer,
      @NonNull AppCompatImageView themeDarkIcon, @NonNull LinearLayout themeDarkLayout,
      @NonNull MaterialTextView themeDarkTxt, @NonNull AppCompatImageView themeFollowSystemIcon,
      @NonNull LinearLayout themeFollowSystemLayout, @NonNull MaterialTextView themeFollowSystemTxt,
      @NonNull AppCompatImageView themeLightIcon, @NonNull LinearLayout themeLightLayout,
      @NonNull MaterialTextView themeLightTxt, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.creditCard = creditCard;
    this.delete = delete;
    this.factAddresses = factAddresses;
    this.infos = infos;
    this.logout = logout;
    this.switchCalendar = switchCalendar;
    this.switchNotifications = switchNotifications;
    this.themeContainer = themeContainer;
    this.themeDarkIcon = themeDarkIcon;
    this.themeDarkLayout = themeDarkLayout;
    this.themeDarkTxt = themeDarkTxt;
    this.themeFollowSystemIcon = themeFollowSystemIcon;
    this.themeFollowSystemLayout = themeFollowSystemLayout;
    this.themeFollowSystemTxt = themeFollowSystemTxt;
    this.themeLightIcon = themeLightIcon;
    this.themeLightLayout = themeLightLayout;
    this.themeLightTxt = themeLightTxt;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root passed to bind, which after inflate is the newly inflated layout root.
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no container layout params are built and nothing is attached; the caller
    // places getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can build matching layout params; false makes the
    // return value the layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here, before any view
      // lookup.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id left at the failing id; the return at
    // its end runs only when all 19 lookups succeed.
    missingId: {
      id = R.id.appbar;
      // findChildViewById returns null when nothing under rootView has the id; a match of another
      // class fails on this assignment with ClassCastException instead.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.credit_card;
      LinearLayout creditCard = ViewBindings.findChildViewById(rootView, id);
      if (creditCard == null) {
        break missingId;
      }

      id = R.id.delete;
      RelativeLayout delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.fact_addresses;
      LinearLayout factAddresses = ViewBindings.findChildViewById(rootView, id);
      if (factAddresses == null) {
        break missingId;
      }

      id = R.id.infos;
      LinearLayout infos = ViewBindings.findChildViewById(rootView, id);
      if (infos == null) {
        break missingId;
      }

      id = R.id.logout;
      RelativeLayout logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.switch_calendar;
      MaterialSwitch switchCalendar = ViewBindings.findChildViewById(rootView, id);
      if (switchCalendar == null) {
        break missingId;
      }

      id = R.id.switch_notifications;
      MaterialSwitch switchNotifications = ViewBindings.findChildViewById(rootView, id);
      if (switchNotifications == null) {
        break missingId;
      }

      id = R.id.theme_container;
      LinearLayout themeContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeContainer == null) {
        break missingId;
      }

      id = R.id.theme_dark_icon;
      AppCompatImageView themeDarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (themeDarkIcon == null) {
        break missingId;
      }

      id = R.id.theme_dark_layout;
      LinearLayout themeDarkLayout = ViewBindings.findChildViewById(rootView, id);
      if (themeDarkLayout == null) {
        break missingId;
      }

      id = R.id.theme_dark_txt;
      MaterialTextView themeDarkTxt = ViewBindings.findChildViewById(rootView, id);
      if (themeDarkTxt == null) {
        break missingId;
      }

      id = R.id.theme_follow_system_icon;
      AppCompatImageView themeFollowSystemIcon = ViewBindings.findChildViewById(rootView, id);
      if (themeFollowSystemIcon == null) {
        break missingId;
      }

      id = R.id.theme_follow_system_layout;
      LinearLayout themeFollowSystemLayout = ViewBindings.findChildViewById(rootView, id);
      if (themeFollowSystemLayout == null) {
        break missingId;
      }

      id = R.id.theme_follow_system_txt;
      MaterialTextView themeFollowSystemTxt = ViewBindings.findChildViewById(rootView, id);
      if (themeFollowSystemTxt == null) {
        break missingId;
      }

      id = R.id.theme_light_icon;
      AppCompatImageView themeLightIcon = ViewBindings.findChildViewById(rootView, id);
      if (themeLightIcon == null) {
        break missingId;
      }

      id = R.id.theme_light_layout;
      LinearLayout themeLightLayout = ViewBindings.findChildViewById(rootView, id);
      if (themeLightLayout == null) {
        break missingId;
      }

      id = R.id.theme_light_txt;
      MaterialTextView themeLightTxt = ViewBindings.findChildViewById(rootView, id);
      if (themeLightTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // toolbar is looked up on its own id from the root, separate from appbar, so the binding
      // holds no link between the two.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast runs only after all lookups succeed, so a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new FragmentSettingsBinding((RelativeLayout) rootView, appbar, creditCard, delete,
          factAddresses, infos, logout, switchCalendar, switchNotifications, themeContainer,
          themeDarkIcon, themeDarkLayout, themeDarkTxt, themeFollowSystemIcon,
          themeFollowSystemLayout, themeFollowSystemTxt, themeLightIcon, themeLightLayout,
          themeLightTxt, toolbar);
    }
    // Example: if appbar through logout are found but switch_calendar is not, id is
    // R.id.switch_calendar and the message names it in the form package:id/switch_calendar.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent id in lookup order is reported; any later absent ids appear one at a
    // time on later calls.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
