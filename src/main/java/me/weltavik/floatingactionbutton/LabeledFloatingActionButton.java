/*
 * A floating action button that keeps a title string and copies it, and any visibility change,
 * onto a label TextView stored in the view's tag under R.id.fab_label. The title is read from a
 * styled attribute when the button is built. This class never creates the label. Until a TextView
 * is stored under that tag, title and visibility changes affect only the button itself.
 */
package me.weltavik.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import projekt.launcher.R;

public final class LabeledFloatingActionButton extends FloatingActionButton {

  public String title;
  public int colorNormalResId;

  public LabeledFloatingActionButton(Context ctx) {
    this(ctx, null, 0);
  }

  public LabeledFloatingActionButton(Context ctx, AttributeSet attrs) {
    this(ctx, attrs, 0);
  }

  public LabeledFloatingActionButton(Context ctx, AttributeSet attrs, int defStyleAttr) {
    super(ctx, attrs, defStyleAttr);
    // The style arguments are passed as 0, 0 rather than defStyleAttr, so only the XML attributes
    // and theme supply fab_title. A missing attribute gives a null title.
    TypedArray attributes = ctx.obtainStyledAttributes(attrs, R.styleable.LabeledFloatingActionButton, 0, 0);
    setTitle(attributes.getString(R.styleable.LabeledFloatingActionButton_fab_title));
    // Must run after the title has been read, because recycling releases the array.
    attributes.recycle();
  }

  public final String getTitle() {
    return title;
  }

  public final void setTitle(String title) {
    this.title = title;
    TextView labelView = getLabelView();
    if (labelView != null) {
      labelView.setText(title);
    }
  }

  public final TextView getLabelView() {
    Object tag = getTag(R.id.fab_label);
    // Gives null both when no tag is set and when the tag holds something other than a TextView,
    // so callers only need a null check.
    return tag instanceof TextView ? ((TextView) tag) : null;
  }

  public final int getColorNormalResId() {
    return colorNormalResId;
  }

  public final void setColorNormalResId(int colorNormalResId) {
    this.colorNormalResId = colorNormalResId;
    setBackgroundColor(getResources().getColor(colorNormalResId));
  }

  @Override
  public void setVisibility(int visibility) {
    TextView labelView = getLabelView();
    if (labelView != null) {
      labelView.setVisibility(visibility);
    }
    // The label is updated first, then the button's own visibility goes through
    // internalSetVisibility with true as its second argument.
    internalSetVisibility(visibility, true);
  }

}
