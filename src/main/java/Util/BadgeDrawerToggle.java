/*
 * Swaps the toggle's default hamburger drawable for a subclass that paints an extra circle on top
 * of it, and exposes a flag that switches the circle on and off.
 */
package Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;

import com.jalravio.app.mpn.R;

/**
 * The drawer toggle on the toolbar, with a red dot on its icon while the badge is enabled.
 */
public class BadgeDrawerToggle extends ActionBarDrawerToggle {

    private final BadgeDrawable badgeDrawable;

    public BadgeDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                             int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        // setDrawerArrowDrawable replaces the drawable that the toggle draws and animates, so the
        // badge is painted together with the arrow.
        badgeDrawable = new BadgeDrawable(toolbar.getContext());
        setDrawerArrowDrawable(badgeDrawable);
    }

    public void setBadgeEnabled(boolean enabled) {
        badgeDrawable.enabled = enabled;
        // Forces a redraw so the dot appears or disappears at once, instead of waiting for the
        // next drawer animation.
        badgeDrawable.invalidateSelf();
    }

    public boolean isBadgeEnabled() {
        return badgeDrawable.enabled;
    }

    private static class BadgeDrawable extends DrawerArrowDrawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean enabled;

        BadgeDrawable(Context context) {
            super(context);
            paint.setColor(ContextCompat.getColor(context, R.color.red));
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (enabled) {
                Rect bounds = getBounds();
                // The dot is sized from the icon bounds. For bounds 24 pixels wide the radius is
                // 4, so the circle's centre sits 4 in from the top-right corner and the dot just
                // touches both edges.
                float radius = bounds.width() / 6f;
                canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, paint);
            }
        }
    }
}
