/*
 * Exposes the views of the R.layout.fragment_permissions layout as typed final fields, so callers
 * reach them without their own id lookups. Either inflate overload loads the layout and passes its
 * root to bind, or a caller passes an existing root to bind directly. bind looks up 22 views by id
 * in a fixed order. It stops at the first one absent and throws with that id's resource name;
 * otherwise it hands all of them, plus the root cast to RelativeLayout, to the private
 * constructor. The fields are final and set once, so a binding keeps pointing at the same view
 * objects for its whole life.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.welremex.tessa.demo.R;

public final class FragmentPermissionsBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; it is the same object bind received, narrowed
   * to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * acceptBtn and acceptBtnLayout are bound separately from the five per-permission accept buttons
   * below, each by its own id.
   */
  @NonNull
  public final MaterialButton acceptBtn;

  @NonNull
  public final LinearLayout acceptBtnLayout;

  @NonNull
  public final AppCompatImageView close;

  /**
   * Each of the five groups (contacts, loc, notifications, stockage, tel) is bound as a button, a
   * card and a linear layout, all found by separate ids from the root, so this class records no
   * parent/child link between them.
   */
  @NonNull
  public final MaterialButton permissionContactsAccept;

  @NonNull
  public final MaterialCardView permissionContactsCv;

  @NonNull
  public final LinearLayout permissionContactsLayout;

  @NonNull
  public final MaterialButton permissionLocAccept;

  @NonNull
  public final MaterialCardView permissionLocCv;

  @NonNull
  public final LinearLayout permissionLocLayout;

  @NonNull
  public final MaterialButton permissionNotificationsAccept;

  @NonNull
  public final MaterialCardView permissionNotificationsCv;

  @NonNull
  public final LinearLayout permissionNotificationsLayout;

  @NonNull
  public final MaterialButton permissionStockageAccept;

  @NonNull
  public final MaterialCardView permissionStockageCv;

  @NonNull
  public final LinearLayout permissionStockageLayout;

  @NonNull
  public final MaterialButton permissionTelAccept;

  @NonNull
  public final MaterialCardView permissionTelCv;

  @NonNull
  public final LinearLayout permissionTelLayout;

  @NonNull
  public final TextView permissionsTitleDesc;

  @NonNull
  public final LinearLayout permissionsTitleIcon;

  @NonNull
  public final TextView permissionsTitleTxt;

  /**
   * Bound like the others by id search under the root; it is not the root itself, which is the
   * RelativeLayout in rootView.
   */
  @NonNull
  public final ScrollView svPermissions;

  /**
   * Private, so instances come only from bind; it stores references without checking them, relying
   * on bind having already rejected every null lookup.
   */
  private FragmentPermissionsBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton acceptBtn, @NonNull LinearLayout acceptBtnLayout,
      @NonNull AppCompatImageView close, @NonNull MaterialButton permissionContactsAccept,
      @NonNull MaterialCardView permissionContactsCv,
      @NonNull LinearLayout permissionContactsLayout, @NonNull MaterialButton permissionLocAccept,
      @NonNull MaterialCardView permissionLocCv, @NonNull LinearLayout permissionLocLayout,
      @NonNull MaterialButton permissionNotificationsAccept,
      @NonNull MaterialCardView permissionNotificationsCv,
      @NonNull LinearLayout permissionNotificationsLayout,
      @NonNull MaterialButton permissionStockageAccept,
      @NonNull MaterialCardView permissionStockageCv,
      @NonNull LinearLayout permissionStockageLayout, @NonNull MaterialButton permissionTelAccept,
      @NonNull MaterialCardView permissionTelCv, @NonNull LinearLayout permissionTelLayout,
      @NonNull TextView permissionsTitleDesc, @NonNull LinearLayout permissionsTitleIcon,
      @NonNull TextView permissionsTitleTxt, @NonNull ScrollView svPermissions) {
    this.rootView = rootView;
    this.acceptBtn = acceptBtn;
    this.acceptBtnLayout = acceptBtnLayout;
    this.close = close;
    this.permissionContactsAccept = permissionContactsAccept;
    this.permissionContactsCv = permissionContactsCv;
    this.permissionContactsLayout = permissionContactsLayout;
    this.permissionLocAccept = permissionLocAccept;
    this.permissionLocCv = permissionLocCv;
    this.permissionLocLayout = permissionLocLayout;
    this.permissionNotificationsAccept = permissionNotificationsAccept;
    this.permissionNotificationsCv = permissionNotificationsCv;
    this.permissionNotificationsLayout = permissionNotificationsLayout;
    this.permissionStockageAccept = permissionStockageAccept;
    this.permissionStockageCv = permissionStockageCv;
    this.permissionStockageLayout = permissionStockageLayout;
    this.permissionTelAccept = permissionTelAccept;
    this.permissionTelCv = permissionTelCv;
    this.permissionTelLayout = permissionTelLayout;
    this.permissionsTitleDesc = permissionsTitleDesc;
    this.permissionsTitleIcon = permissionsTitleIcon;
    this.permissionsTitleTxt = permissionsTitleTxt;
    this.svPermissions = svPermissions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view given to bind; after inflate this is the freshly inflated layout root,
    // whether or not it was attached to a parent.
    return rootView;
  }

  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for, and nothing is
    // attached; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params suited to it, while false makes inflate
    // return the layout root instead of parent; attaching is then done explicitly below.
    View root = inflater.inflate(R.layout.fragment_permissions, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null; a null parent here throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Every failed lookup leaves this block through break with id still holding the failing id.
    // Only a run where all 22 lookups succeed reaches the return at the end of the block.
    missingId: {
      id = R.id.accept_btn;
      // findChildViewById returns null when no view under rootView has this id. A view that has
      // the id but is of another class is not null here: the assignment throws ClassCastException
      // instead of the missing-view message.
      MaterialButton acceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (acceptBtn == null) {
        break missingId;
      }

      id = R.id.accept_btn_layout;
      LinearLayout acceptBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (acceptBtnLayout == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.permission_contacts_accept;
      MaterialButton permissionContactsAccept = ViewBindings.findChildViewById(rootView, id);
      if (permissionContactsAccept == null) {
        break missingId;
      }

      id = R.id.permission_contacts_cv;
      MaterialCardView permissionContactsCv = ViewBindings.findChildViewById(rootView, id);
      if (permissionContactsCv == null) {
        break missingId;
      }

      id = R.id.permission_contacts_layout;
      LinearLayout permissionContactsLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionContactsLayout == null) {
        break missingId;
      }

      id = R.id.permission_loc_accept;
      MaterialButton permissionLocAccept = ViewBindings.findChildViewById(rootView, id);
      if (permissionLocAccept == null) {
        break missingId;
      }

      id = R.id.permission_loc_cv;
      MaterialCardView permissionLocCv = ViewBindings.findChildViewById(rootView, id);
      if (permissionLocCv == null) {
        break missingId;
      }

      id = R.id.permission_loc_layout;
      LinearLayout permissionLocLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLocLayout == null) {
        break missingId;
      }

      id = R.id.permission_notifications_accept;
      MaterialButton permissionNotificationsAccept = ViewBindings.findChildViewById(rootView, id);
      if (permissionNotificationsAccept == null) {
        break missingId;
      }

      id = R.id.permission_notifications_cv;
      MaterialCardView permissionNotificationsCv = ViewBindings.findChildViewById(rootView, id);
      if (permissionNotificationsCv == null) {
        break missingId;
      }

      id = R.id.permission_notifications_layout;
      LinearLayout permissionNotificationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionNotificationsLayout == null) {
        break missingId;
      }

      id = R.id.permission_stockage_accept;
      MaterialButton permissionStockageAccept = ViewBindings.findChildViewById(rootView, id);
      if (permissionStockageAccept == null) {
        break missingId;
      }

      id = R.id.permission_stockage_cv;
      MaterialCardView permissionStockageCv = ViewBindings.findChildViewById(rootView, id);
      if (permissionStockageCv == null) {
        break missingId;
      }

      id = R.id.permission_stockage_layout;
      LinearLayout permissionStockageLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionStockageLayout == null) {
        break missingId;
      }

      id = R.id.permission_tel_accept;
      MaterialButton permissionTelAccept = ViewBindings.findChildViewById(rootView, id);
      if (permissionTelAccept == null) {
        break missingId;
      }

      id = R.id.permission_tel_cv;
      MaterialCardView permissionTelCv = ViewBindings.findChildViewById(rootView, id);
      if (permissionTelCv == null) {
        break missingId;
      }

      id = R.id.permission_tel_layout;
      LinearLayout permissionTelLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionTelLayout == null) {
        break missingId;
      }

      id = R.id.permissions_title_desc;
      TextView permissionsTitleDesc = ViewBindings.findChildViewById(rootView, id);
      if (permissionsTitleDesc == null) {
        break missingId;
      }

      id = R.id.permissions_title_icon;
      LinearLayout permissionsTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (permissionsTitleIcon == null) {
        break missingId;
      }

      id = R.id.permissions_title_txt;
      TextView permissionsTitleTxt = ViewBindings.findChildViewById(rootView, id);
      if (permissionsTitleTxt == null) {
        break missingId;
      }

      id = R.id.sv_permissions;
      ScrollView svPermissions = ViewBindings.findChildViewById(rootView, id);
      if (svPermissions == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a RelativeLayout
      // fails here with ClassCastException, not with the missing-view message.
      return new FragmentPermissionsBinding((RelativeLayout) rootView, acceptBtn, acceptBtnLayout,
          close, permissionContactsAccept, permissionContactsCv, permissionContactsLayout,
          permissionLocAccept, permissionLocCv, permissionLocLayout, permissionNotificationsAccept,
          permissionNotificationsCv, permissionNotificationsLayout, permissionStockageAccept,
          permissionStockageCv, permissionStockageLayout, permissionTelAccept, permissionTelCv,
          permissionTelLayout, permissionsTitleDesc, permissionsTitleIcon, permissionsTitleTxt,
          svPermissions);
    }
    // Example: if acceptBtn and acceptBtnLayout are found but close is not, the break leaves id
    // equal to R.id.close, and getResourceName turns it into a name of the form package:id/close
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent id in lookup order is reported, so after adding that view, a second
    // absent one surfaces on the next call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
