/*
 * An image view that sizes itself as a square taken from one axis and paints the theme's
 * selectable-item background over its content as a touch selector. setSelector wires the
 * drawable's callback to the view. The overrides forward bounds, state, hotspot and jump-to-state
 * changes, so the selector animates along with the view.
 */
package com.melsavia.stk.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class SquareSelectorLayout extends AppCompatImageView {

    private int orientation = LinearLayout.HORIZONTAL;
    private Drawable selector;

    public SquareSelectorLayout(Context context) {
        super(context);

        TypedValue outValue = new TypedValue();
        // Resolves the theme attribute to a resource id, and ContextCompat then loads the drawable
        // itself.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        setSelector(ContextCompat.getDrawable(context, outValue.resourceId));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (selector != null) {
            // Bounds are reset on every draw, so the selector follows size changes after layout
            // and is painted above the image.
            selector.setBounds(0, 0, getWidth(), getHeight());
            selector.draw(canvas);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        // Passes the touch point on, so a ripple selector starts where the user pressed.
        super.drawableHotspotChanged(x, y);
        if (selector != null)
            selector.setHotspot(x, y);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (selector != null) {
            if (selector.isStateful()) {
                selector.setState(getDrawableState());
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the selector lets its animation invalidations redraw this view; without this
        // the view would ignore them.
        return who == selector || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (selector != null)
            selector.jumpToCurrentState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size;
        if (orientation == LinearLayout.HORIZONTAL) {
            // Horizontal uses the width rule for both sides: an exact width of 120px gives 120x120
            // whatever the height spec says. Vertical mirrors this from the height.
            size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        } else {
            size = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }
        setMeasuredDimension(size, size);
    }

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
    }

    public void setSelector(Drawable selector) {
        if (this.selector == selector) {
            return;
        }

        if (this.selector != null) {
            // Detaches the old drawable so it no longer invalidates this view.
            this.selector.setCallback(null);
        }

        this.selector = selector;
        if (this.selector != null) {
            this.selector.setCallback(this);
        }
    }

}
