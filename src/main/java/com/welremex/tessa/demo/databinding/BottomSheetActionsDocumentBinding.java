package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welremex.tessa.demo.R;

/**
 * Holds the list of actions of R.layout.bottom_sheet_actions_document. The card sheet inflates the
 * same layout and finds the list by id itself.
 */
public final class BottomSheetActionsDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView dialogListView;

  private BottomSheetActionsDocumentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView dialogListView) {
    this.rootView = rootView;
    this.dialogListView = dialogListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetActionsDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetActionsDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent's layout params still apply without adding the view.
    View root = inflater.inflate(R.layout.bottom_sheet_actions_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetActionsDocumentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_listView;
      ListView dialogListView = ViewBindings.findChildViewById(rootView, id);
      if (dialogListView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new BottomSheetActionsDocumentBinding((LinearLayout) rootView, dialogListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
