/*
 * Model for one navigation drawer entry: it resolves the title string and icon drawable from
 * resource ids once, in the constructor, and returns those same objects afterwards.
 */
package at.ixronex.card360.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * model for one item in navigation drawer
 */
public class DrawerItem {
    private String mTitle;
    private Drawable mIcon;

    public DrawerItem(Context context, int titleStringResource, int iconDrawableResource) {
        mTitle = context.getResources().getString(titleStringResource);
        mIcon = context.getResources().getDrawable(iconDrawableResource);
    }

    public String title() {
        return mTitle;
    }

    public Drawable icon() {
        return mIcon;
    }
}
