/*
 * A LinearLayout with ripple touch feedback from the rey material RippleManager. Each constructor
 * hands its attributes to the manager's onCreate. Touch events go to both the layout and the
 * manager. Outside click listeners are stored in the manager, which itself becomes the view's
 * click listener.
 */
package com.miderel.nightowl.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.rey.material.drawable.RippleDrawable;
import com.rey.material.widget.RippleManager;

public class MLinearLayout extends LinearLayout {

    /**
     * The initializer runs after the super constructor, so calling getRippleManager keeps any
     * instance created during super construction instead of replacing it.
     */
    RippleManager rippleManager = getRippleManager();

    public MLinearLayout(Context context) {
        super(context);
        getRippleManager().onCreate(this, context, null, 0, 0);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRippleManager().onCreate(this, context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getRippleManager().onCreate(this, context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getRippleManager().onCreate(this, context, attrs, defStyleAttr, defStyleRes);
    }

    // Created lazily, since the super constructor may call into this view before field init
    protected RippleManager getRippleManager() {
        if(rippleManager == null)
            synchronized (RippleManager.class) {
                if(rippleManager == null)
                    rippleManager = new RippleManager();
            }
        return rippleManager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // super runs first so the layout always sees the event; the result is true if either the
        // manager or the layout consumed it.
        return getRippleManager().onTouchEvent(event) || handled;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // A RippleDrawable argument, or a layout without a ripple background, goes to the normal
        // super path.
        Drawable background = getBackground();
        // The new drawable goes into the existing ripple background instead of replacing it.
        if(background instanceof RippleDrawable && !(d instanceof RippleDrawable))
            ((RippleDrawable)background).setBackgroundDrawable(d);
        else
            super.setBackgroundDrawable(d);
    }

    @Override
    public void setOnClickListener(OnClickListener listener){
        RippleManager rippleManager = getRippleManager();
        // Registering the manager itself ends the recursion begun by the call below.
        if(listener == rippleManager)
            super.setOnClickListener(listener);
        else {
            // The caller's listener is kept by the manager, and the manager is then registered in
            // its place.
            rippleManager.setOnClickListener(listener);
            setOnClickListener(rippleManager);
        }
    }
}
