package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import coui.support.appcompat.R;

/**
 * The button bar of the dialogs and panels. It holds the buttons {@code android.R.id.button1}
 * (positive), {@code button2} (negative) and {@code button3} (neutral). Side by side they read
 * negative, neutral, positive from the start, each taking an equal share of the width. Stacked
 * ({@link #setForceVertical(boolean)}) they read positive, neutral, negative from the top, each as
 * wide as the bar, and the "Ver" setters size that stacked layout; the side by side layout keeps
 * the paddings of its XML.
 */
public class COUIButtonBarLayout extends LinearLayout {
    private View mPositiveButton;
    private View mNegativeButton;
    private View mNeutralButton;

    private boolean mForceVertical;
    private int mVerButDividerVerMargin;
    private int mVerButVerPadding;
    private int mVerPaddingBottom;
    private int mVerButPaddingOffset;
    private int mVerNegButVerPaddingOffset;

    private int mHorPaddingTop;
    private int mHorPaddingBottom;
    private int[] mHorButtonPaddingTop;
    private int[] mHorButtonPaddingBottom;

    public COUIButtonBarLayout(Context context) {
        this(context, null);
    }

    public COUIButtonBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIButtonBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        mVerButDividerVerMargin = res.getDimensionPixelOffset(
                R.dimen.coui_button_bar_vertical_padding_top);
        mVerButVerPadding = res.getDimensionPixelOffset(
                R.dimen.coui_button_bar_vertical_button_padding);
        mVerPaddingBottom = res.getDimensionPixelOffset(
                R.dimen.coui_button_bar_vertical_padding_bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPositiveButton = findViewById(android.R.id.button1);
        mNegativeButton = findViewById(android.R.id.button2);
        mNeutralButton = findViewById(android.R.id.button3);
        mHorPaddingTop = getPaddingTop();
        mHorPaddingBottom = getPaddingBottom();
        View[] buttons = getButtons();
        mHorButtonPaddingTop = new int[buttons.length];
        mHorButtonPaddingBottom = new int[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                mHorButtonPaddingTop[i] = buttons[i].getPaddingTop();
                mHorButtonPaddingBottom[i] = buttons[i].getPaddingBottom();
            }
        }
        updateLayout();
    }

    /**
     * Stacks the buttons vertically when true, else lays them side by side.
     */
    public void setForceVertical(boolean forceVertical) {
        mForceVertical = forceVertical;
        updateLayout();
    }

    /**
     * Sets the space in pixels between the top of the stacked bar (where a divider above it sits)
     * and its first button.
     */
    public void setVerButDividerVerMargin(int margin) {
        mVerButDividerVerMargin = margin;
        updateLayout();
    }

    /**
     * Sets the top and bottom padding in pixels of each stacked button.
     */
    public void setVerButVerPadding(int padding) {
        mVerButVerPadding = padding;
        updateLayout();
    }

    /**
     * Sets the bottom padding in pixels of the stacked bar.
     */
    public void setVerPaddingBottom(int padding) {
        mVerPaddingBottom = padding;
        updateLayout();
    }

    /**
     * Sets pixels added to the top and bottom padding of each stacked button.
     */
    public void setVerButPaddingOffset(int offset) {
        mVerButPaddingOffset = offset;
        updateLayout();
    }

    /**
     * Sets pixels added to the top and bottom padding of the stacked negative button only.
     */
    public void setVerNegButVerPaddingOffset(int offset) {
        mVerNegButVerPaddingOffset = offset;
        updateLayout();
    }

    private View[] getButtons() {
        // Index order matches the saved side by side paddings.
        return new View[]{mPositiveButton, mNegativeButton, mNeutralButton};
    }

    private void updateLayout() {
        if (mHorButtonPaddingTop == null) {
            // Not inflated yet: onFinishInflate applies the settings.
            return;
        }
        setOrientation(mForceVertical ? VERTICAL : HORIZONTAL);
        View[] order = mForceVertical
                ? new View[]{mPositiveButton, mNeutralButton, mNegativeButton}
                : new View[]{mNegativeButton, mNeutralButton, mPositiveButton};
        int index = 0;
        for (View button : order) {
            if (button == null) {
                continue;
            }
            if (indexOfChild(button) != index) {
                ViewGroup.LayoutParams params = button.getLayoutParams();
                removeView(button);
                addView(button, index, params);
            }
            index++;
        }

        View[] buttons = getButtons();
        for (int i = 0; i < buttons.length; i++) {
            View button = buttons[i];
            if (button == null) {
                continue;
            }
            LayoutParams params = (LayoutParams) button.getLayoutParams();
            if (mForceVertical) {
                int padding = mVerButVerPadding + mVerButPaddingOffset;
                if (button == mNegativeButton) {
                    padding += mVerNegButVerPaddingOffset;
                }
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.weight = 0;
                button.setPadding(button.getPaddingLeft(), padding, button.getPaddingRight(), padding);
            } else {
                params.width = 0;
                params.weight = 1;
                button.setPadding(button.getPaddingLeft(), mHorButtonPaddingTop[i],
                        button.getPaddingRight(), mHorButtonPaddingBottom[i]);
            }
            button.setLayoutParams(params);
        }

        if (mForceVertical) {
            setPadding(getPaddingLeft(), mVerButDividerVerMargin, getPaddingRight(), mVerPaddingBottom);
        } else {
            setPadding(getPaddingLeft(), mHorPaddingTop, getPaddingRight(), mHorPaddingBottom);
        }
    }
}
