/*
 * Shows one permission entry as a list item with an icon, a name and a reason. layoutID names the
 * layout, and onFindSubViews looks up its three child views into fields. updateUIWithBundle then
 * copies a Bundle's values into those views, so the lookup must have run before any update or the
 * fields are still null.
 */
package com.autonavi.collection.permissions;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.floor.android.ui.widget.GGCView;
import com.autonavi.floor.android.ui.widget.recyclerview.IItemView;

public class PermissionItemView extends GGCView implements IItemView<PermissionItemView.Bundle> {

  private ImageView mIconImageView;

  private TextView  mNameTextView;

  private TextView  mReasonTextView;


  public PermissionItemView(Context context) {
    super(context);
  }

  public PermissionItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PermissionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int layoutID() {
    return R.layout.item_view_permission_check;
  }

  @Override
  protected void onReadAttributeSet(@NonNull AttributeSet attrs) {

  }

  @Override
  protected void onFindSubViews() {
    mIconImageView = findViewById(R.id.icon_image_view);
    mNameTextView = findViewById(R.id.name_text_view);
    mReasonTextView = findViewById(R.id.reason_text_view);
  }

  @Override
  protected void onInitSelf() {

  }

  @Override
  protected void onInitSubViews() {

  }

  /**
   * Ignores both arguments; content reaches this view only through updateUIWithBundle.
   */
  @Override
  public void setData(String flag, Object data) {

  }

  /**
   * Overwrites all three views on every call, so a reused item keeps nothing from its previous
   * data.
   */
  @Override
  public void updateUIWithBundle(Bundle data) {
    mIconImageView.setImageResource(data.iconID);
    mNameTextView.setText(data.name);
    mReasonTextView.setText(data.reason);
  }

  /**
   * Plain value holder for one row; iconID must be a drawable resource id, as setImageResource
   * expects.
   */
  public static class Bundle {
    public @DrawableRes int iconID;

    public String name;

    public String reason;

    public Bundle(int iconID, String name, String reason) {
      this.iconID = iconID;
      this.name = name;
      this.reason = reason;
    }
  }
}
