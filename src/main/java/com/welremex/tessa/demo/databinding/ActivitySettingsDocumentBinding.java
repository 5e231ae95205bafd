package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.welremex.tessa.demo.R;

import fr.calnofen.allexi.components.ZoomableImageView;

/**
 * Holds the views of R.layout.activity_settings_document: the toolbar, the zoomable picture of the
 * document and the button that resets its zoom.
 */
public final class ActivitySettingsDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Its layout width and height are read as the decoding size, so the layout gives them as
   * match_parent or fixed sizes, never 0dp.
   */
  @NonNull
  public final ZoomableImageView imgDoc;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton undo;

  private ActivitySettingsDocumentBinding(@NonNull LinearLayout rootView,
      @NonNull ZoomableImageView imgDoc, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialButton undo) {
    this.rootView = rootView;
    this.imgDoc = imgDoc;
    this.toolbar = toolbar;
    this.undo = undo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_settings_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsDocumentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_doc;
      ZoomableImageView imgDoc = ViewBindings.findChildViewById(rootView, id);
      if (imgDoc == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.undo;
      MaterialButton undo = ViewBindings.findChildViewById(rootView, id);
      if (undo == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, otherwise this cast throws.
      return new ActivitySettingsDocumentBinding((LinearLayout) rootView, imgDoc, toolbar,
          undo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
