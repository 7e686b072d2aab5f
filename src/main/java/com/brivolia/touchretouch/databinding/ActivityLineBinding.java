/*
 * Gives typed access to the four child views of the activity_line layout under its RelativeLayout
 * root. Inflation never attaches through the inflater and instead adds the view to the parent by
 * hand when asked, so bind always receives the layout's own root. bind looks up each id in turn
 * and throws with the resource name of the first one that is absent.
 */
package com.brivolia.touchretouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.view.LineDrawView;
import com.brivolia.touchretouch.view.LineTouchView;

/**
 * View binding of layout activity_line, in the shape the view-binding generator gives it.
 */
public final class ActivityLineBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LineDrawView lineDrawView;

  @NonNull
  public final LineTouchView touchView;

  /**
   * Only bind calls this, and only after every lookup has succeeded.
   */
  private ActivityLineBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull ImageView imageView, @NonNull LineDrawView lineDrawView, @NonNull LineTouchView touchView) {
    this.rootView = rootView;
    this.container = container;
    this.imageView = imageView;
    this.lineDrawView = lineDrawView;
    this.touchView = touchView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false returns the layout root itself rather than the parent. That root
    // is what bind and getRoot need.
    View root = inflater.inflate(R.layout.activity_line, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLineBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the missing view. For
    // example, if imageView is absent, id is R.id.imageView at the break.
    int id = R.id.container;
    String missingId;
    missingId: {
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }
      id = R.id.lineDrawView;
      LineDrawView lineDrawView = rootView.findViewById(id);
      if (lineDrawView == null) {
        break missingId;
      }
      id = R.id.touchView;
      LineTouchView touchView = rootView.findViewById(id);
      if (touchView == null) {
        break missingId;
      }
      // The root must itself be a RelativeLayout, or the cast throws.
      return new ActivityLineBinding((RelativeLayout) rootView, container, imageView, lineDrawView, touchView);
    }
    missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
