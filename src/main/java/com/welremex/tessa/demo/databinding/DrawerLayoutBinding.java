/*
 * Wraps the drawer_layout hierarchy in one object that holds a typed, non-null reference to each
 * named view, so callers read fields instead of repeating id lookups. An instance comes only from
 * inflate, which builds the tree and passes it to bind, or from bind called directly on an
 * existing tree. bind resolves all thirty ids before the private constructor runs, so an instance
 * exists only when every listed view was found. The object keeps no other state and its fields
 * never change after construction.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

/**
 * Each public field is final and set once from a lookup that bind has already checked for null, so
 * readers need no null checks.
 */
public final class DrawerLayoutBinding implements ViewBinding {
  /**
   * Private and handed out through getRoot, typed as RelativeLayout because bind casts the passed
   * root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout accountInfosLayout;

  @NonNull
  public final TextView accountTaxi;

  @NonNull
  public final RelativeLayout appNameLayout;

  @NonNull
  public final LinearLayout command;

  @NonNull
  public final AppCompatImageView commandImage;

  @NonNull
  public final MaterialTextView commandText;

  @NonNull
  public final LinearLayout contact;

  @NonNull
  public final AppCompatImageView contactImage;

  @NonNull
  public final MaterialTextView contactText;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout favoris;

  @NonNull
  public final AppCompatImageView favorisImage;

  @NonNull
  public final MaterialTextView favorisText;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatImageView logoMenu;

  @NonNull
  public final TextView nameTaxi;

  @NonNull
  public final MaterialTextView privacyPolicy;

  @NonNull
  public final ScrollView scrollViewItems;

  @NonNull
  public final LinearLayout settings;

  @NonNull
  public final AppCompatImageView settingsImage;

  @NonNull
  public final MaterialTextView settingsText;

  @NonNull
  public final LinearLayout share;

  @NonNull
  public final AppCompatImageView shareImage;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final LinearLayout trip;

  @NonNull
  public final AppCompatImageView tripImage;

  @NonNull
  public final MaterialTextView tripText;

  @NonNull
  public final MaterialTextView version;

  /**
   * Private so that bind, which checks every argument for null first, is the only way to build an
   * instance; it stores each reference without further checks.
   */
  private DrawerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout accountInfosLayout, @NonNull TextView accountTaxi,
      @NonNull RelativeLayout appNameLayout, @NonNull LinearLayout command,
      @NonNull AppCompatImageView commandImage, @NonNull MaterialTextView commandText,
      @NonNull LinearLayout contact, @NonNull AppCompatImageView contactImage,
      @NonNull MaterialTextView contactText, @NonNull View divider1, @NonNull View divider2,
      @NonNull View divider3, @NonNull LinearLayout favoris,
      @NonNull AppCompatImageView favorisImage, @NonNull MaterialTextView favorisText,
      @NonNull AppCompatImageView icon, @NonNull AppCompatImageView logoMenu,
      @NonNull TextView nameTaxi, @NonNull MaterialTextView privacyPolicy,
      @NonNull ScrollView scrollViewItems, @NonNull LinearLayout settings,
      @NonNull AppCompatImageView settingsImage, @NonNull MaterialTextView settingsText,
      @NonNull LinearLayout share, @NonNull AppCompatImageView shareImage,
      @NonNull MaterialTextView title, @NonNull LinearLayout trip,
      @NonNull AppCompatImageView tripImage, @NonNull MaterialTextView tripText,
      @NonNull MaterialTextView version) {
    this.rootView = rootView;
    this.accountInfosLayout = accountInfosLayout;
    this.accountTaxi = accountTaxi;
    this.appNameLayout = appNameLayout;
    this.command = command;
    this.commandImage = commandImage;
    this.commandText = commandText;
    this.contact = contact;
    this.contactImage = contactImage;
    this.contactText = contactText;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.favoris = favoris;
    this.favorisImage = favorisImage;
    this.favorisText = favorisText;
    this.icon = icon;
    this.logoMenu = logoMenu;
    this.nameTaxi = nameTaxi;
    this.privacyPolicy = privacyPolicy;
    this.scrollViewItems = scrollViewItems;
    this.settings = settings;
    this.settingsImage = settingsImage;
    this.settingsText = settingsText;
    this.share = share;
    this.shareImage = shareImage;
    this.title = title;
    this.trip = trip;
    this.tripImage = tripImage;
    this.tripText = tripText;
    this.version = version;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's XML layout parameters are not
   * resolved against any container.
   */
  @NonNull
  public static DrawerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when the caller asks to attach, so the call returns the layout's
    // own root rather than parent; passing parent still lets the layout parameters be generated
    // for that parent type.
    View root = inflater.inflate(R.layout.drawer_layout, parent, false);
    // Attaching is done by hand; a true flag requires a non-null parent, otherwise addView is
    // called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a lookup failure throws with the view already added to
    // parent.
    return bind(root);
  }

  /**
   * Resolves each required child by id in field order and builds the binding; rootView must be a
   * RelativeLayout whose tree contains all thirty ids, or this throws.
   */
  @NonNull
  public static DrawerLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the id of the view
    // that was not found.
    int id;
    // Labelled block used as a single exit for every failed lookup: any null result breaks here,
    // skipping the constructor and falling to the error path below, while a full set of hits
    // returns from inside.
    missingId: {
      // Lookups stop at the first miss, so only the first absent id is reported even when several
      // are missing.
      id = R.id.account_infos_layout;
      // findChildViewById searches the views under rootView; a view with this id but a different
      // class fails with ClassCastException on this assignment rather than being reported as
      // missing.
      RelativeLayout accountInfosLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountInfosLayout == null) {
        break missingId;
      }

      id = R.id.account_taxi;
      TextView accountTaxi = ViewBindings.findChildViewById(rootView, id);
      if (accountTaxi == null) {
        break missingId;
      }

      id = R.id.app_name_layout;
      RelativeLayout appNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (appNameLayout == null) {
        break missingId;
      }

      id = R.id.command;
      LinearLayout command = ViewBindings.findChildViewById(rootView, id);
      if (command == null) {
        break missingId;
      }

      id = R.id.command_image;
      AppCompatImageView commandImage = ViewBindings.findChildViewById(rootView, id);
      if (commandImage == null) {
        break missingId;
      }

      id = R.id.command_text;
      MaterialTextView commandText = ViewBindings.findChildViewById(rootView, id);
      if (commandText == null) {
        break missingId;
      }

      id = R.id.contact;
      LinearLayout contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.contact_image;
      AppCompatImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.contact_text;
      MaterialTextView contactText = ViewBindings.findChildViewById(rootView, id);
      if (contactText == null) {
        break missingId;
      }

      // Dividers are typed as plain View, so any view class carrying these ids satisfies the
      // lookup, but each is still required.
      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.favoris;
      LinearLayout favoris = ViewBindings.findChildViewById(rootView, id);
      if (favoris == null) {
        break missingId;
      }

      id = R.id.favoris_image;
      AppCompatImageView favorisImage = ViewBindings.findChildViewById(rootView, id);
      if (favorisImage == null) {
        break missingId;
      }

      id = R.id.favoris_text;
      MaterialTextView favorisText = ViewBindings.findChildViewById(rootView, id);
      if (favorisText == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.logo_menu;
      AppCompatImageView logoMenu = ViewBindings.findChildViewById(rootView, id);
      if (logoMenu == null) {
        break missingId;
      }

      id = R.id.name_taxi;
      TextView nameTaxi = ViewBindings.findChildViewById(rootView, id);
      if (nameTaxi == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      MaterialTextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.scroll_view_items;
      ScrollView scrollViewItems = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewItems == null) {
        break missingId;
      }

      id = R.id.settings;
      LinearLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_image;
      AppCompatImageView settingsImage = ViewBindings.findChildViewById(rootView, id);
      if (settingsImage == null) {
        break missingId;
      }

      id = R.id.settings_text;
      MaterialTextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      id = R.id.share;
      LinearLayout share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.share_image;
      AppCompatImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.trip;
      LinearLayout trip = ViewBindings.findChildViewById(rootView, id);
      if (trip == null) {
        break missingId;
      }

      id = R.id.trip_image;
      AppCompatImageView tripImage = ViewBindings.findChildViewById(rootView, id);
      if (tripImage == null) {
        break missingId;
      }

      id = R.id.trip_text;
      MaterialTextView tripText = ViewBindings.findChildViewById(rootView, id);
      if (tripText == null) {
        break missingId;
      }

      id = R.id.version;
      MaterialTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only when all thirty lookups succeeded; the root cast comes after them, so a root
      // that is not a RelativeLayout throws ClassCastException only here.
      return new DrawerLayoutBinding((RelativeLayout) rootView, accountInfosLayout, accountTaxi,
          appNameLayout, command, commandImage, commandText, contact, contactImage, contactText,
          divider1, divider2, divider3, favoris, favorisImage, favorisText, icon, logoMenu,
          nameTaxi, privacyPolicy, scrollViewItems, settings, settingsImage, settingsText, share,
          shareImage, title, trip, tripImage, tripText, version);
    }
    // Turns the id left in id into its resource name, in the form package:id/entry; for example,
    // if only account_taxi is absent, id still holds R.id.account_taxi and the name ends in
    // id/account_taxi.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the missing view with a NullPointerException whose message carries that resource
    // name, so the layout entry to check can be read from the crash.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
