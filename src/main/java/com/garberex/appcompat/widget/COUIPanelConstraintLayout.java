/*
 * Builds a bottom panel on ConstraintLayout with a drag handle at the top, an optional content
 * view supplied by the caller, and an optional bar of up to three text buttons, separated from the
 * content by a thin divider. All placement goes through one shared ConstraintSet: each add method
 * records constraints on it and then calls applyTo so they take effect. The handle is created in
 * the constructor, so it always exists before addContentView pins the content's top to it. Button
 * text and listeners passed to the setters are stored and used when addBottomButtonBarLayout
 * inflates the bar; setters called after that also update the live buttons. Content and bar may be
 * added in either order, because each method anchors the content's bottom to whatever exists at
 * that moment.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.garberex.appcompat.util.COUIContextUtil;
import com.garberex.appcompat.util.COUIDarkModeUtil;
import com.garberex.appcompat.util.COUIPanelMultiWindowUtils;

import coui.support.appcompat.R;

public class COUIPanelConstraintLayout extends ConstraintLayout {
    /**
     * Font family name passed to Typeface.create for every visible bottom button label.
     */
    private static final String BOTTOM_BUTTON_TYPE_FACE = "sans-serif-medium";
    // 通用弹窗底部分割线高度
    private static final int HORIZONTAL_DIVIDER_HEIGHT = 1;

    /**
     * Read by addDivider when the divider is created and changed live by setDividerVisibility;
     * when false the divider has no background but still takes its 1 px of height.
     */
    private boolean mDividerVisibility = true;
    private COUIButtonBarLayout mBtnBarLayout;

    private ImageView mAnimDragView;
    private Drawable mDragViewDrawable;
    /**
     * Current tint of the handle drawable, kept so setDragViewDrawableTintColor can skip
     * re-tinting with the same color.
     */
    private int mDragViewDrawableTintColor;

    /**
     * Only a flag: layoutAtMaxHeight sets it, and besides the setter and getter nothing in this
     * class reads it.
     */
    private boolean mIsLayoutAtMaxHeight;

    /**
     * Constraints are keyed by view id, so every view added here gets an id before it is
     * constrained.
     */
    private ConstraintSet mConstraintSet;
    private View mDivider;
    private View mContentView;

    private Button mLeftBtn;
    private Button mCenterBtn;
    private Button mRightBtn;
    /**
     * The ColorStateList is used on API 23 and above, the single color int below that; initView
     * fills only the one that matches the running version.
     */
    private ColorStateList mBtnColorList;
    private int mBtnColor;

    /**
     * Null or empty text hides that button; if all three are empty, addBottomButtonBarLayout adds
     * no bar at all.
     */
    private String mLeftButtonText;
    private String mCenterButtonText;
    private String mRightButtonText;
    private View.OnClickListener mLeftButtonClickListener;
    private View.OnClickListener mCenterButtonClickListener;
    private View.OnClickListener mRightButtonClickListener;



    public COUIPanelConstraintLayout(Context context) {
        this(context, null);
    }

    public COUIPanelConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIPanelConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Cloning starts the set from the layout's current state, so the applyTo calls that follow
        // rewrite constraints only for the views the set knows about.
        mConstraintSet = new ConstraintSet();
        mConstraintSet.clone(this);

        addTopDragView();

        // Applied right away so the handle's size and top and side constraints hold even if
        // nothing else is ever added.
        mConstraintSet.applyTo(this);

        // The getColorStateList overload that takes a Theme exists from API 23; older versions
        // read the couiTintControlNormal attribute and fall back to the green resource color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBtnColorList = getContext().getResources().getColorStateList(
                    R.color.coui_bottom_sheet_bottom_btn_text_color, getContext().getTheme());
        } else {
            int defaultColor = getContext().getResources().getColor(R.color.couiGreenTintControlNormal);
            mBtnColor = COUIContextUtil.getAttrColor(getContext(), R.attr.couiTintControlNormal, defaultColor);
        }
    }

    private void addTopDragView() {
        // getDimension returns pixels as a float and the cast truncates, so a value of 30.6 px
        // becomes 30.
        int dragViewWidth = (int) getResources().getDimension(R.dimen.coui_panel_drag_view_width);
        int dragViewHeight = (int) getResources().getDimension(R.dimen.coui_panel_drag_view_height);
        mDragViewDrawable = AppCompatResources.getDrawable(getContext(),
                R.drawable.coui_panel_drag_view);
        mDragViewDrawableTintColor =  getContext().getResources().getColor(R.color.coui_panel_drag_view_color);
        // The handle is still sized and placed when the drawable fails to load; it simply shows
        // nothing.
        if (mDragViewDrawable != null) {
            mDragViewDrawable.setTint(mDragViewDrawableTintColor);
        }

        mAnimDragView = new ImageView(getContext());
        mAnimDragView.setId(View.generateViewId());
        mAnimDragView.setImageDrawable(mDragViewDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keeps automatic system dark mode on Q and above from recoloring the handle, whose
            // tint is set explicitly.
            mAnimDragView.setForceDarkAllowed(false);
        }
        addView(mAnimDragView);

        mConstraintSet.constrainWidth(mAnimDragView.getId(), dragViewWidth);
        mConstraintSet.constrainHeight(mAnimDragView.getId(), dragViewHeight);
        constrainTopOrBottom(mAnimDragView.getId(), true);
    }

    /**
     * Repeated calls re-apply the dimensions and the button state, but the getParent check lets
     * only the first call add the bar and divider to the layout.
     */
    public void addBottomButtonBarLayout() {
        // 当按钮文案都为空时，不展示底部按钮栏
        if (TextUtils.isEmpty(mLeftButtonText) && TextUtils.isEmpty(mCenterButtonText) &&
                TextUtils.isEmpty(mRightButtonText)) {
            return;
        }
        
        // Inflated with a null root, so the bar gets its layout params from addView and its size
        // from the constraints below.
        if (mBtnBarLayout == null) {
            mBtnBarLayout = (COUIButtonBarLayout) LayoutInflater.from(getContext()).
                    inflate(R.layout.coui_alert_dialog_button_panel,  null);
        }
        if (mBtnBarLayout != null) {
            mBtnBarLayout.setVerButDividerVerMargin(getContext().getResources().
                    getDimensionPixelOffset(R.dimen.coui_panel_bottom_bar_padding_top));
            mBtnBarLayout.setVerButVerPadding(getContext().getResources().
                    getDimensionPixelOffset(R.dimen.coui_panel_bottom_button_vertical_padding));
            mBtnBarLayout.setVerPaddingBottom(getContext().getResources().
                    getDimensionPixelOffset(R.dimen.coui_panel_bottom_bar_padding_bottom));
            mBtnBarLayout.setVerButPaddingOffset(0);

            // The left button is button2, the center button3 and the right button1, so stored
            // texts and listeners go to those ids.
            mLeftBtn = mBtnBarLayout.findViewById(android.R.id.button2);
            mCenterBtn = mBtnBarLayout.findViewById(android.R.id.button3);
            mRightBtn = mBtnBarLayout.findViewById(android.R.id.button1);

            // 如果按钮文案不为空才展示按钮，否则将按钮设置为Gone
            initButton(mLeftBtn, mLeftButtonText, mLeftButtonClickListener);
            initButton(mCenterBtn, mCenterButtonText, mCenterButtonClickListener);
            initButton(mRightBtn, mRightButtonText, mRightButtonClickListener);

            if (mBtnBarLayout.getParent() == null) {
                addView(mBtnBarLayout);
                mConstraintSet.constrainWidth(mBtnBarLayout.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
                mConstraintSet.constrainHeight(mBtnBarLayout.getId(), ConstraintSet.WRAP_CONTENT);
                constrainTopOrBottom(mBtnBarLayout.getId(), false);

                // Must come after the bar is constrained, because the divider's bottom is
                // connected to the bar's top.
                addDivider();

                if (mConstraintSet != null && mDivider != null && mContentView != null) {
                    // Moves the content's bottom from the parent or the bar to the divider, so the
                    // content sits between the handle and the divider.
                    mConstraintSet.connect(mContentView.getId(), ConstraintSet.BOTTOM, mDivider.getId(), ConstraintSet.TOP);

                    mConstraintSet.applyTo(this);

                    // applyTo writes the set's own values for bias and constrained height into the
                    // params, so these two are set again afterwards: a tall content view is then
                    // limited to the space between its anchors instead of overflowing, and a short
                    // one stays at the top.
                    LayoutParams layoutParams = (LayoutParams)mContentView.getLayoutParams();
                    layoutParams.constrainedHeight = true;
                    layoutParams.verticalBias = 0;
                    mContentView.setLayoutParams(layoutParams);
                } else {
                    // Without a content view the bar and divider still need their constraints.
                    mConstraintSet.applyTo(this);
                }
            }
        }
    }

    /**
     * Creates a new 1 px full-width view each time it runs and only when the bar exists; it is
     * called from the one-time attach branch of addBottomButtonBarLayout.
     */
    private void addDivider() {
        if (mBtnBarLayout != null) {
            mDivider = new View(getContext());
            COUIDarkModeUtil.setForceDarkAllow(mDivider, false);
            mDivider.setId(View.generateViewId());
            if (mDividerVisibility) {
                mDivider.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.coui_panel_divider_background_color)));
            }

            addView(mDivider);

            mConstraintSet.constrainWidth(mDivider.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
            mConstraintSet.constrainHeight(mDivider.getId(), HORIZONTAL_DIVIDER_HEIGHT);
            mConstraintSet.connect(mDivider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            mConstraintSet.connect(mDivider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            mConstraintSet.connect(mDivider.getId(), ConstraintSet.BOTTOM, mBtnBarLayout.getId(), ConstraintSet.TOP);
        }
    }

    /**
     * Null is ignored, and a view without an id gets a generated one because the constraints are
     * keyed by id. The bottom anchor is the divider if present, else the bar, else the parent's
     * bottom; a later addBottomButtonBarLayout moves it to the divider.
     */
    public void addContentView(View view) {
        if (view != null) {
            mContentView = view;
            if (mContentView.getId() == View.NO_ID) {
                mContentView.setId(View.generateViewId());
            }

            addView(mContentView);

            mConstraintSet.constrainWidth(mContentView.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
            mConstraintSet.constrainHeight(mContentView.getId(), ConstraintSet.WRAP_CONTENT);
            mConstraintSet.connect(mContentView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            mConstraintSet.connect(mContentView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            mConstraintSet.connect(mContentView.getId(), ConstraintSet.TOP, mAnimDragView.getId(), ConstraintSet.BOTTOM);
            if (mDivider != null) {
                mConstraintSet.connect(mContentView.getId(), ConstraintSet.BOTTOM, mDivider.getId(), ConstraintSet.TOP);
            } else if (mBtnBarLayout != null) {
                mConstraintSet.connect(mContentView.getId(), ConstraintSet.BOTTOM, mBtnBarLayout.getId(), ConstraintSet.TOP);
            } else {
                mConstraintSet.connect(mContentView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            }

            mConstraintSet.applyTo(this);

            // Set again after applyTo for the same reason as in addBottomButtonBarLayout.
            LayoutParams layoutParams = (LayoutParams)mContentView.getLayoutParams();
            layoutParams.constrainedHeight = true;
            layoutParams.verticalBias = 0;
            mContentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Pinning both the start and end edges to the parent centers a view with a fixed width, as
     * with the handle, and stretches one with a match-parent width.
     */
    private void constrainTopOrBottom(int id, boolean isTop) {
        if (mConstraintSet != null && id != ConstraintSet.UNSET) {
            mConstraintSet.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            mConstraintSet.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            if (isTop) {
                mConstraintSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            } else {
                mConstraintSet.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            }
        }
    }

    /**
     * A null button, as before the bar is inflated, is skipped, because the stored text is applied
     * later when the bar is built. GONE hides an empty button so it takes no space in the bar.
     */
    private void initButton(Button bottomBtn, String text, View.OnClickListener onClickListener) {
        if (bottomBtn != null) {
            if (TextUtils.isEmpty(text)) {
                bottomBtn.setVisibility(View.GONE);
            } else {
                bottomBtn.setVisibility(View.VISIBLE);
                bottomBtn.setText(text);
                // getDimensionPixelSize already returns pixels, so the PX unit keeps the size from
                // being scaled again.
                bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources().getDimensionPixelSize(R.dimen.TD07));
                bottomBtn.setTypeface(Typeface.create(BOTTOM_BUTTON_TYPE_FACE, Typeface.NORMAL));
                bottomBtn.setSingleLine(false);
                bottomBtn.setOnClickListener(onClickListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bottomBtn.setTextColor(mBtnColorList);
                } else {
                    bottomBtn.setTextColor(mBtnColor);
                }
                bottomBtn.setGravity(Gravity.CENTER);
                bottomBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }
    }

    /**
     * Null is ignored, and the stored tint color is not applied to the new drawable here.
     */
    public void setDragViewDrawable(Drawable drawable) {
        if (drawable != null) {
            mDragViewDrawable = drawable;
            mAnimDragView.setImageDrawable(mDragViewDrawable);
        }
    }

    public void setDragViewDrawableTintColor(@ColorInt int color) {
        // Returns without changes when there is no drawable or the color equals the current tint,
        // for example when the resource color it started with is passed again.
        if (mDragViewDrawable != null && mDragViewDrawableTintColor != color) {
            mDragViewDrawableTintColor = color;
            mDragViewDrawable.setTint(color);
            mAnimDragView.setImageDrawable(mDragViewDrawable);
        }
    }

    /**
     * Requires the panel to already have layout params, since their height is overwritten with the
     * value from getMaxHeight.
     */
    public void layoutAtMaxHeight() {
        mIsLayoutAtMaxHeight = true;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = getMaxHeight();
        setLayoutParams(layoutParams);
    }

    @Override
    public int getMaxHeight() {
        // Overrides ConstraintLayout's own max height with the panel limit from the multi-window
        // helper, passing null as its second argument.
        return COUIPanelMultiWindowUtils.getPanelMaxHeight(getContext(), null);
    }

    /**
     * The text and listener are stored for a later bar build and also applied at once if the left
     * button already exists; the center and right setters below work the same way.
     */
    public void setLeftButton(String text, View.OnClickListener onClickListener) {
        mLeftButtonText = text;
        mLeftButtonClickListener = onClickListener;

        initButton(mLeftBtn, text, onClickListener);
    }

    public void setCenterButton(String text, View.OnClickListener onClickListener) {
        mCenterButtonText = text;
        mCenterButtonClickListener = onClickListener;

        initButton(mCenterBtn, text, onClickListener);
    }

    public void setRightButton(String text, View.OnClickListener onClickListener) {
        mRightButtonText = text;
        mRightButtonClickListener = onClickListener;

        initButton(mRightBtn, text, onClickListener);
    }

    /**
     * Changes only the flag; unlike layoutAtMaxHeight, it does not touch the height.
     */
    public void setLayoutAtMaxHeight(boolean layoutAtMaxHeight) {
        mIsLayoutAtMaxHeight = layoutAtMaxHeight;
    }

    public boolean getLayoutAtMaxHeight() {
        return mIsLayoutAtMaxHeight;
    }

    /**
     * Updates the background of an existing divider at once; with no divider yet, the value is
     * used when addDivider creates one.
     */
    public void setDividerVisibility(boolean showLine) {
        mDividerVisibility = showLine;
        if (mDivider != null) {
            if (mDividerVisibility) {
                mDivider.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.coui_panel_divider_background_color)));
            } else {
                mDivider.setBackground(null);
            }
        }
    }

    public ImageView getDragView() {
        return mAnimDragView;
    }

    /**
     * Null until addBottomButtonBarLayout has attached the bar.
     */
    public View getDivider() {
        return mDivider;
    }

    public COUIButtonBarLayout getBtnBarLayout() {
        return mBtnBarLayout;
    }
}
