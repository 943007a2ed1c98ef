/*
 * Provides typed access to the views of R.layout.fragment_generic_action_hints: three buttons,
 * three text views, an image and a linear layout under a ConstraintLayout root. Each inflate path
 * ends in bind, which looks up the eight ids under the root in a fixed order and builds the
 * instance only if all are present. The first id not found stops the search and is named in the
 * NullPointerException message. Unlike the other bindings here, no public field refers to the
 * root; it is reachable only through getRoot.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

/**
 * Built only by bind. All nine fields are final and assigned once in the constructor.
 */
public final class FragmentGenericActionHintsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton additionalButton;

  @NonNull
  public final TextView additionalInfo;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final LinearLayout startLayout;

  @NonNull
  public final TextView title;

  private FragmentGenericActionHintsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton additionalButton, @NonNull TextView additionalInfo,
      @NonNull TextView description, @NonNull ImageView image,
      @NonNull MaterialButton primaryButton, @NonNull MaterialButton secondaryButton,
      @NonNull LinearLayout startLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.additionalButton = additionalButton;
    this.additionalInfo = additionalInfo;
    this.description = description;
    this.image = image;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.startLayout = startLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGenericActionHintsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGenericActionHintsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call, so the new root is returned. The parent, if given, only
    // shapes the layout parameters.
    View root = inflater.inflate(R.layout.fragment_generic_action_hints, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGenericActionHintsBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Lookups follow the field order. For instance, with image and title both absent, the error
    // names image because it is checked first.
    missingId: {
      id = R.id.additional_button;
      MaterialButton additionalButton = ViewBindings.findChildViewById(rootView, id);
      if (additionalButton == null) {
        break missingId;
      }

      id = R.id.additional_info;
      TextView additionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (additionalInfo == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.primary_button;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.start_layout;
      LinearLayout startLayout = ViewBindings.findChildViewById(rootView, id);
      if (startLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only here, so a root of another type surfaces as ClassCastException after
      // every child has already been found.
      return new FragmentGenericActionHintsBinding((ConstraintLayout) rootView, additionalButton,
          additionalInfo, description, image, primaryButton, secondaryButton, startLayout, title);
    }
    // For example, the message reads "Missing required view with ID:
    // de.torralix.fleetbutler:id/title".
    String missingId = rootView.getResources().getResourceName(id);
    // A layout change that drops or renames one of these eight ids therefore fails at bind time,
    // before any caller touches the fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
