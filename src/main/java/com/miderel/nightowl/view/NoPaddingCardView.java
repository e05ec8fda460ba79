/*
 * A CardView whose content padding is zero and whose corner-overlap padding is turned off, so its
 * content fills it.
 */
package com.miderel.nightowl.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * A clickable card without inner padding: its content reaches the card's edges.
 */
public class NoPaddingCardView extends CardView {

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentPadding(0, 0, 0, 0);
        setPreventCornerOverlap(false);
    }
}
