/*
 * Binds the views of the dialog_trip_details layout to typed, final fields, so callers reach each
 * child without looking it up again. Control runs from either inflate overload, which builds the
 * view tree from the layout resource and may add it to a parent, into bind. bind looks up every
 * required child by ID in a fixed order, then either builds one instance holding them all or
 * throws, naming the first ID it could not find. Apart from the title, button and info container,
 * the fields form groups numbered 0, 1, 2 and 5 through 12, each with a date text, an icon and a
 * row layout.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.welremex.tessa.demo.R;

/**
 * Holds a reference to every required view of one inflated dialog layout; instances come only from
 * bind, so any instance has all of its fields non-null.
 */
public final class DialogTripDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind fills it by casting the view it was given,
   * so the layout's root element must be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton buttonOk;

  @NonNull
  public final MaterialTextView dialogTitle;

  @NonNull
  public final LinearLayout infos;

  /**
   * Each numbered state group is three fields sharing one index: a text view for the date, an
   * icon, and the LinearLayout that contains the row. For example, state5Date, state5Icon and
   * state5Layout all come from IDs with state_5 in their names.
   */
  @NonNull
  public final MaterialTextView state0Date;

  @NonNull
  public final AppCompatImageView state0Icon;

  @NonNull
  public final LinearLayout state0Layout;

  @NonNull
  public final MaterialTextView state10Date;

  @NonNull
  public final AppCompatImageView state10Icon;

  @NonNull
  public final LinearLayout state10Layout;

  @NonNull
  public final MaterialTextView state11Date;

  @NonNull
  public final AppCompatImageView state11Icon;

  @NonNull
  public final LinearLayout state11Layout;

  @NonNull
  public final MaterialTextView state12Date;

  @NonNull
  public final AppCompatImageView state12Icon;

  @NonNull
  public final LinearLayout state12Layout;

  @NonNull
  public final MaterialTextView state1Date;

  @NonNull
  public final AppCompatImageView state1Icon;

  @NonNull
  public final LinearLayout state1Layout;

  @NonNull
  public final MaterialTextView state2Date;

  @NonNull
  public final AppCompatImageView state2Icon;

  @NonNull
  public final LinearLayout state2Layout;

  @NonNull
  public final MaterialTextView state5Date;

  @NonNull
  public final AppCompatImageView state5Icon;

  @NonNull
  public final LinearLayout state5Layout;

  @NonNull
  public final MaterialTextView state6Date;

  @NonNull
  public final AppCompatImageView state6Icon;

  @NonNull
  public final LinearLayout state6Layout;

  @NonNull
  public final MaterialTextView state7Date;

  @NonNull
  public final AppCompatImageView state7Icon;

  @NonNull
  public final LinearLayout state7Layout;

  @NonNull
  public final MaterialTextView state8Date;

  @NonNull
  public final AppCompatImageView state8Icon;

  @NonNull
  public final LinearLayout state8Layout;

  @NonNull
  public final MaterialTextView state9Date;

  @NonNull
  public final AppCompatImageView state9Icon;

  @NonNull
  public final LinearLayout state9Layout;

  /**
   * Private so that the only caller is bind, which passes every argument only after checking it is
   * non-null. Arguments are positional and many share a type, so two MaterialTextView or
   * LinearLayout arguments swapped in the call at the end of bind would still compile but bind
   * views to the wrong fields.
   */
  private DialogTripDetailsBinding(@NonNull RelativeLayout rootView, @NonNull MaterialButton buttonOk,
      @NonNull MaterialTextView dialogTitle, @NonNull LinearLayout infos,
      @NonNull MaterialTextView state0Date, @NonNull AppCompatImageView state0Icon,
      @NonNull LinearLayout state0Layout, @NonNull MaterialTextView state10Date,
      @NonNull AppCompatImageView state10Icon, @NonNull LinearLayout state10Layout,
      @NonNull MaterialTextView state11Date, @NonNull AppCompatImageView state11Icon,
      @NonNull LinearLayout state11Layout, @NonNull MaterialTextView state12Date,
      @NonNull AppCompatImageView state12Icon, @NonNull LinearLayout state12Layout,
      @NonNull MaterialTextView state1Date, @NonNull AppCompatImageView state1Icon,
      @NonNull LinearLayout state1Layout, @NonNull MaterialTextView state2Date,
      @NonNull AppCompatImageView state2Icon, @NonNull LinearLayout state2Layout,
      @NonNull MaterialTextView state5Date, @NonNull AppCompatImageView state5Icon,
      @NonNull LinearLayout state5Layout, @NonNull MaterialTextView state6Date,
      @NonNull AppCompatImageView state6Icon, @NonNull LinearLayout state6Layout,
      @NonNull MaterialTextView state7Date, @NonNull AppCompatImageView state7Icon,
      @NonNull LinearLayout state7Layout, @NonNull MaterialTextView state8Date,
      @NonNull AppCompatImageView state8Icon, @NonNull LinearLayout state8Layout,
      @NonNull MaterialTextView state9Date, @NonNull AppCompatImageView state9Icon,
      @NonNull LinearLayout state9Layout) {
    this.rootView = rootView;
    this.buttonOk = buttonOk;
    this.dialogTitle = dialogTitle;
    this.infos = infos;
    this.state0Date = state0Date;
    this.state0Icon = state0Icon;
    this.state0Layout = state0Layout;
    this.state10Date = state10Date;
    this.state10Icon = state10Icon;
    this.state10Layout = state10Layout;
    this.state11Date = state11Date;
    this.state11Icon = state11Icon;
    this.state11Layout = state11Layout;
    this.state12Date = state12Date;
    this.state12Icon = state12Icon;
    this.state12Layout = state12Layout;
    this.state1Date = state1Date;
    this.state1Icon = state1Icon;
    this.state1Layout = state1Layout;
    this.state2Date = state2Date;
    this.state2Icon = state2Icon;
    this.state2Layout = state2Layout;
    this.state5Date = state5Date;
    this.state5Icon = state5Icon;
    this.state5Layout = state5Layout;
    this.state6Date = state6Date;
    this.state6Icon = state6Icon;
    this.state6Layout = state6Layout;
    this.state7Date = state7Date;
    this.state7Icon = state7Icon;
    this.state7Layout = state7Layout;
    this.state8Date = state8Date;
    this.state8Icon = state8Icon;
    this.state8Layout = state8Layout;
    this.state9Date = state9Date;
    this.state9Icon = state9Icon;
    this.state9Layout = state9Layout;
  }

  /**
   * Returns the same RelativeLayout that was passed to bind, typed more narrowly than the View the
   * ViewBinding interface declares.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout_ attributes are not
   * resolved against any parent; the caller places the returned root itself, for example as a
   * dialog's content view.
   */
  @NonNull
  public static DialogTripDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it directly
   * and no check is made first.
   */
  @NonNull
  public static DialogTripDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, so LayoutInflater returns the layout's own root rather
    // than the parent; bind needs that root to find children and to cast to RelativeLayout.
    // Attachment, if wanted, is done by hand just below.
    View root = inflater.inflate(R.layout.dialog_trip_details, parent, false);
    if (attachToParent) {
      // Adds the root with the layout params that inflation computed from parent, as the last
      // child of parent.
      parent.addView(root);
    }
    // A freshly inflated tree from this layout holds every required ID, so bind only throws here
    // if the layout resource and this class disagree.
    return bind(root);
  }

  /**
   * rootView must be the root of a dialog_trip_details tree: a missing required child leads to a
   * NullPointerException naming it, and a root that is not a RelativeLayout makes the cast before
   * the constructor throw ClassCastException.
   */
  @NonNull
  public static DialogTripDetailsBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its ID for the error message.
    int id;
    // Each break leaves the labelled block with id still set to the lookup that failed, and
    // control falls through to the throw after the block. The return at the end is the only other
    // way out. Example: if button_ok is found but dialog_title is not, the second check breaks
    // with id equal to R.id.dialog_title.
    missingId: {
      // The order of lookups decides which ID is reported when several are missing; only the first
      // one is named, and later lookups are never tried.
      id = R.id.button_ok;
      // findChildViewById searches the views under rootView, and the result is assigned straight
      // to the declared type with no explicit cast.
      MaterialButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      MaterialTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.infos;
      LinearLayout infos = ViewBindings.findChildViewById(rootView, id);
      if (infos == null) {
        break missingId;
      }

      // The numbered groups are looked up in the same order as the fields and constructor
      // parameters: 0, 10, 11, 12, 1, 2, then 5 to 9. Within a group the order is date, icon,
      // layout.
      id = R.id.state_0_date;
      MaterialTextView state0Date = ViewBindings.findChildViewById(rootView, id);
      if (state0Date == null) {
        break missingId;
      }

      id = R.id.state_0_icon;
      AppCompatImageView state0Icon = ViewBindings.findChildViewById(rootView, id);
      if (state0Icon == null) {
        break missingId;
      }

      id = R.id.state_0_layout;
      LinearLayout state0Layout = ViewBindings.findChildViewById(rootView, id);
      if (state0Layout == null) {
        break missingId;
      }

      id = R.id.state_10_date;
      MaterialTextView state10Date = ViewBindings.findChildViewById(rootView, id);
      if (state10Date == null) {
        break missingId;
      }

      id = R.id.state_10_icon;
      AppCompatImageView state10Icon = ViewBindings.findChildViewById(rootView, id);
      if (state10Icon == null) {
        break missingId;
      }

      id = R.id.state_10_layout;
      LinearLayout state10Layout = ViewBindings.findChildViewById(rootView, id);
      if (state10Layout == null) {
        break missingId;
      }

      id = R.id.state_11_date;
      MaterialTextView state11Date = ViewBindings.findChildViewById(rootView, id);
      if (state11Date == null) {
        break missingId;
      }

      id = R.id.state_11_icon;
      AppCompatImageView state11Icon = ViewBindings.findChildViewById(rootView, id);
      if (state11Icon == null) {
        break missingId;
      }

      id = R.id.state_11_layout;
      LinearLayout state11Layout = ViewBindings.findChildViewById(rootView, id);
      if (state11Layout == null) {
        break missingId;
      }

      id = R.id.state_12_date;
      MaterialTextView state12Date = ViewBindings.findChildViewById(rootView, id);
      if (state12Date == null) {
        break missingId;
      }

      id = R.id.state_12_icon;
      AppCompatImageView state12Icon = ViewBindings.findChildViewById(rootView, id);
      if (state12Icon == null) {
        break missingId;
      }

      id = R.id.state_12_layout;
      LinearLayout state12Layout = ViewBindings.findChildViewById(rootView, id);
      if (state12Layout == null) {
        break missingId;
      }

      id = R.id.state_1_date;
      MaterialTextView state1Date = ViewBindings.findChildViewById(rootView, id);
      if (state1Date == null) {
        break missingId;
      }

      id = R.id.state_1_icon;
      AppCompatImageView state1Icon = ViewBindings.findChildViewById(rootView, id);
      if (state1Icon == null) {
        break missingId;
      }

      id = R.id.state_1_layout;
      LinearLayout state1Layout = ViewBindings.findChildViewById(rootView, id);
      if (state1Layout == null) {
        break missingId;
      }

      id = R.id.state_2_date;
      MaterialTextView state2Date = ViewBindings.findChildViewById(rootView, id);
      if (state2Date == null) {
        break missingId;
      }

      id = R.id.state_2_icon;
      AppCompatImageView state2Icon = ViewBindings.findChildViewById(rootView, id);
      if (state2Icon == null) {
        break missingId;
      }

      id = R.id.state_2_layout;
      LinearLayout state2Layout = ViewBindings.findChildViewById(rootView, id);
      if (state2Layout == null) {
        break missingId;
      }

      id = R.id.state_5_date;
      MaterialTextView state5Date = ViewBindings.findChildViewById(rootView, id);
      if (state5Date == null) {
        break missingId;
      }

      id = R.id.state_5_icon;
      AppCompatImageView state5Icon = ViewBindings.findChildViewById(rootView, id);
      if (state5Icon == null) {
        break missingId;
      }

      id = R.id.state_5_layout;
      LinearLayout state5Layout = ViewBindings.findChildViewById(rootView, id);
      if (state5Layout == null) {
        break missingId;
      }

      id = R.id.state_6_date;
      MaterialTextView state6Date = ViewBindings.findChildViewById(rootView, id);
      if (state6Date == null) {
        break missingId;
      }

      id = R.id.state_6_icon;
      AppCompatImageView state6Icon = ViewBindings.findChildViewById(rootView, id);
      if (state6Icon == null) {
        break missingId;
      }

      id = R.id.state_6_layout;
      LinearLayout state6Layout = ViewBindings.findChildViewById(rootView, id);
      if (state6Layout == null) {
        break missingId;
      }

      id = R.id.state_7_date;
      MaterialTextView state7Date = ViewBindings.findChildViewById(rootView, id);
      if (state7Date == null) {
        break missingId;
      }

      id = R.id.state_7_icon;
      AppCompatImageView state7Icon = ViewBindings.findChildViewById(rootView, id);
      if (state7Icon == null) {
        break missingId;
      }

      id = R.id.state_7_layout;
      LinearLayout state7Layout = ViewBindings.findChildViewById(rootView, id);
      if (state7Layout == null) {
        break missingId;
      }

      id = R.id.state_8_date;
      MaterialTextView state8Date = ViewBindings.findChildViewById(rootView, id);
      if (state8Date == null) {
        break missingId;
      }

      id = R.id.state_8_icon;
      AppCompatImageView state8Icon = ViewBindings.findChildViewById(rootView, id);
      if (state8Icon == null) {
        break missingId;
      }

      id = R.id.state_8_layout;
      LinearLayout state8Layout = ViewBindings.findChildViewById(rootView, id);
      if (state8Layout == null) {
        break missingId;
      }

      id = R.id.state_9_date;
      MaterialTextView state9Date = ViewBindings.findChildViewById(rootView, id);
      if (state9Date == null) {
        break missingId;
      }

      id = R.id.state_9_icon;
      AppCompatImageView state9Icon = ViewBindings.findChildViewById(rootView, id);
      if (state9Icon == null) {
        break missingId;
      }

      id = R.id.state_9_layout;
      LinearLayout state9Layout = ViewBindings.findChildViewById(rootView, id);
      if (state9Layout == null) {
        break missingId;
      }

      // Reached only when all thirty-six lookups returned non-null, so every constructor argument
      // is present. Returning here skips the throw below the block.
      return new DialogTripDetailsBinding((RelativeLayout) rootView, buttonOk, dialogTitle, infos,
          state0Date, state0Icon, state0Layout, state10Date, state10Icon, state10Layout, state11Date,
          state11Icon, state11Layout, state12Date, state12Icon, state12Layout, state1Date, state1Icon,
          state1Layout, state2Date, state2Icon, state2Layout, state5Date, state5Icon, state5Layout,
          state6Date, state6Icon, state6Layout, state7Date, state7Icon, state7Layout, state8Date,
          state8Icon, state8Layout, state9Date, state9Icon, state9Layout);
    }
    // getResourceName turns the integer ID into its readable package:type/entry form. For the
    // earlier example the message ends with the dialog_title entry, which points straight at the
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not a null result, so code that may bind a different
    // layout must catch it or check the tree first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
