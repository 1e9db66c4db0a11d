/*
 * Styles an alert dialog as either a centered dialog or a bottom-anchored one on top of
 * AlertController, choosing content layout, window size, gravity, animation, button typography and
 * message/list arrangement by dialog type. setupView wires the outside-tap cancel listener, tints
 * the panel, sizes the window and flags list clipping, then calls the parent setupView;
 * setupButtons and setupContent restyle what the parent builds. setupContent registers
 * mComponentCallbacks while the content panel is attached, so configuration changes re-run the
 * width cap, window attributes and changeable-dialog height in that order. Nested types add a list
 * view that can clip its top corners, params that install choice adapters which keep checkbox
 * state in sync, and a plain ScrollView subclass.
 */
package com.garberex.appcompat.dialog.app;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.garberex.appcompat.widget.COUIButtonBarLayout;
import com.garberex.appcompat.widget.COUICheckBox;
import com.garberex.appcompat.widget.COUIMaxLinearLayout;
import com.garberex.appcompat.widget.ChoiceListAdapter;
import com.garberex.appcompat.widget.ChoiceListCursorAdapter;

import coui.support.appcompat.R;

public class COUIAlertController extends AlertController {
    private static final String TAG = "COUIAlertController";
    /**
     * Compared against smallestScreenWidthDp, so it is in dp; at or above it the big-screen
     * dimensions are used for the maximum width and the landscape maximum height.
     */
    private static final int BIG_SCREEN_THRESHOLD = 480;

    /**
     * Family names passed to Typeface.create in setupButtons: medium for center dialogs, regular
     * for bottom dialogs.
     */
    private static final String SANS_REGULAR = "sans-serif-regular";
    private static final String SANS_MEDIUM = "sans-serif-medium";
    /**
     * Starts true, so taps on the window's content frame cancel the dialog until
     * setCancelOnTouchOutside(false) removes the listener.
     */
    private boolean isCancelOnTouchOutside = true;
    private Context mContext;
    /**
     * Text color for the positive and negative buttons of bottom dialogs, resolved once at
     * construction.
     */
    private int mButtonColor;

    public COUIAlertController(Context context, AppCompatDialog dialog, Window window) {
        super(context, dialog, window);
        mContext = context;
        // If the theme does not define the attribute, getColor falls back to the bottom-dialog
        // button color resource; the TypedArray is recycled right after reading index 0.
        TypedArray a = context.obtainStyledAttributes(
                new int[]{R.attr.couiCenterAlertDialogButtonTextColor});
        mButtonColor = a.getColor(0, mContext.getResources().getColor(
                R.color.coui_bottom_alert_dialog_button_text_color));
        a.recycle();
    }

    /**
     * Order matters: updateWindowAttributes resets the window height, and
     * updateForChangeableDialog may then overwrite it, so swapping the last two calls would lose
     * the changeable-dialog height.
     */
    protected void updateLayoutWhileConfigChange(Configuration newConfig) {
        updateLayoutWidth(newConfig);
        updateWindowAttributes(newConfig);
        updateForChangeableDialog();
    }

    @Override
    protected int selectContentView() {
        // Only the center type keeps the parent's layout; every other type inflates the bottom
        // layout.
        if (isCenterDialog()) {
            return super.selectContentView();
        } else {
            return R.layout.coui_bottom_alert_dialog;
        }
    }

    private void updateLayoutWidth(Configuration newConfig) {
        View parentLayout = mWindow.findViewById(R.id.parentPanel);
        // Nothing happens unless parentPanel exists and is a COUIMaxLinearLayout.
        if (parentLayout instanceof COUIMaxLinearLayout) {
            int maxWidth = newConfig.smallestScreenWidthDp >= BIG_SCREEN_THRESHOLD
                    ? mContext.getResources().getDimensionPixelOffset(
                    R.dimen.coui_dialog_layout_max_width_big_screen) :
                    mContext.getResources().getDimensionPixelOffset(
                            R.dimen.coui_dialog_layout_max_width_normal_screen);
            int horizontalMargin = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.coui_dialog_layout_margin_horizontal);
            // Keeps the margin on both sides. Example: max 400 px, window 360 px, margin 16 px
            // gives min(400, 328) = 328.
            maxWidth = Math.min(maxWidth, getWindowWidth() - horizontalMargin * 2);
            ((COUIMaxLinearLayout) parentLayout).setMaxWidth(maxWidth);
            // Without a new layout pass the changed maximum would not apply until something else
            // requested layout.
            parentLayout.requestLayout();
        }
    }

    private void updateWindowAttributes(Configuration newConfig) {
        Point point = getScreenSize();
        // Orientation is judged from the real screen size, not from the configuration's
        // orientation field.
        boolean isPortrait = (point.x < point.y);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int windowWidth = getWindowWidth();
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        // Width is the shorter real-screen side capped by the visible window width. Example:
        // 2400x1080 screen, 2300 px window gives min(1080, 2300) = 1080, so a landscape dialog is
        // no wider than the screen height.
        attributes.width = Math.min(Math.min(point.x, point.y), windowWidth);

        if (isCenterDialog()) {
            attributes.windowAnimations = R.style.Animation_COUI_Dialog_Alpha;
            if (isPortrait) {
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                int maxHeightId = newConfig.smallestScreenWidthDp >= BIG_SCREEN_THRESHOLD
                        ? R.dimen.alert_dialog_central_max_height_big_screen
                        : R.dimen.alert_dialog_central_max_height_normal_screen;
                // Converts the pixel dimension to dp by dividing by density, truncating to int.
                int maxHeight = (int) (mContext.getResources().getDimension(maxHeightId) / metrics.density);
                // Keeps the dialog no taller than the current screen height in dp.
                maxHeight = Math.min(maxHeight, newConfig.screenHeightDp);
                // Converts back to pixels, rounding by adding 0.5. Example: 720 px at density 3 is
                // 240 dp; with screenHeightDp 200 this gives 200 * 3 + 0.5 = 600.5, stored as 600.
                attributes.height = (int) (metrics.density * maxHeight + 0.5);
            }
            // Gravity and attributes are set together so animation, size and position change in
            // one update.
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setAttributes(attributes);
        } else {
            attributes.windowAnimations = R.style.COUIDialogAnimation;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindow.setGravity(Gravity.BOTTOM);
            mWindow.setAttributes(attributes);
        }
    }

    /**
     * getRealSize reports the full display, including areas taken by system decorations.
     */
    private Point getScreenSize() {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * When the decor view is attached, the visible display frame gives the width left after system
     * insets; before that (for example before the dialog is shown) it falls back to the display
     * metrics width.
     */
    private int getWindowWidth() {
        if ((mWindow != null && mWindow.getDecorView() != null && mWindow.getDecorView().isAttachedToWindow())) {
            Rect rect = new Rect();
            mWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
            return rect.right - rect.left;
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Same attached-or-fallback rule as getWindowWidth, but for height.
     */
    private int getWindowHeight() {
        if ((mWindow != null && mWindow.getDecorView() != null && mWindow.getDecorView().isAttachedToWindow())) {
            Rect rect = new Rect();
            mWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
            return rect.bottom - rect.top;
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Only the center type is the centered dialog. Every other type is laid out at the bottom.
     */
    private boolean isCenterDialog() {
        if (getDialogType() == DIALOG_TYPE_CENTER) {
            return true;
        }
        return false;
    }

    /**
     * Applies only to changeable center dialogs; it replaces the height set by
     * updateWindowAttributes with a fixed maximum.
     */
    private void updateForChangeableDialog() {
        if (mChangeable && isCenterDialog()) {
            Point point = getScreenSize();
            WindowManager.LayoutParams attributes = mWindow.getAttributes();
            View alertDialogView = mWindow.findViewById(R.id.parentPanel);
            // Needs the parent panel to exist and a portrait real screen; otherwise the window
            // height stays as updateWindowAttributes left it.
            if (alertDialogView != null && point.x < point.y) {
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                int maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.coui_dialog_max_height)
                        + alertDialogView.getPaddingTop() + alertDialogView.getPaddingBottom();
                int maxHeightLand = mContext.getResources().getDimensionPixelSize(R.dimen.coui_dialog_max_height_landscape)
                        + alertDialogView.getPaddingTop() + alertDialogView.getPaddingBottom();
                // Height is the max-height dimension plus the panel's top and bottom padding,
                // capped by the screen height. Example: 600 px dimension plus 20 + 20 padding
                // gives 640; with heightPixels 2000 the window height is 640.
                attributes.height = Math.min(metrics.heightPixels,
                        metrics.widthPixels >= metrics.heightPixels ? maxHeightLand : maxHeight);
                mWindow.setAttributes(attributes);
            }
        }
    }

    @Override
    protected void setupView() {
        // Window-level setup runs before the parent's setupView call at the end of this method.
        setupContentLayoutListener();
        updateBg();
        updateWindowAttributes(mContext.getResources().getConfiguration());
        updateForChangeableDialog();
        final ListView listView = getListView();
        // Only the COUI list view supports clipping; any other ListView is left as is.
        if (listView instanceof COUIRecyclerListView) {
            ((COUIRecyclerListView) listView).setNeedClip(needClipListView());
        }
        super.setupView();
    }

    /**
     * Public so the listener can be re-applied; it installs a cancel listener or, when the flag is
     * false, null to remove it. Only taps that reach the content frame itself, not a child that
     * handles them, cancel the dialog.
     */
    public void setupContentLayoutListener() {
        if (mDialog == null || mWindow == null) return;
        ViewGroup contentPanel = mWindow.findViewById(android.R.id.content);
        if (contentPanel != null) {
            contentPanel.setOnClickListener(isCancelOnTouchOutside ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mDialog is checked again at click time, not only when the listener is set.
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                }
            } : null);
        }
    }

    private void updateBg() {
        View parentLayout = mWindow.findViewById(R.id.parentPanel);
        if (parentLayout == null) return;
        // Tinting is skipped when the panel has no background or the tint value is 0.
        if (parentLayout.getBackground() != null && mLayoutBackgroundTint != 0) {
            parentLayout.getBackground().setTint(mLayoutBackgroundTint);
        }
    }

    private boolean needClipListView() {
        // Clipping applies only to bottom dialogs that have neither a title nor a message.
        return !hasMessage() && !hasTitle() && !isCenterDialog();
    }

    /**
     * A list view whose drawing can be clipped to a path rounded on the top two corners only.
     */
    public static class COUIRecyclerListView extends RecycleListView {
        private int mCornerRadius;
        private Path mClipPath;
        private RectF mRectF;
        private float[] mRadiusArrays;
        private boolean mNeedClip;

        public COUIRecyclerListView(Context context) {
            this(context, null);
        }

        public COUIRecyclerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mCornerRadius = context.getResources()
                    .getDimensionPixelOffset(R.dimen.alert_dialog_bottom_corner_radius);
            mClipPath = new Path();
            mRectF = new RectF();
            // Path radii go in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top corners get the radius and the bottom stays square.
            mRadiusArrays = new float[]{
                    mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius,
                    0, 0, 0, 0,
            };
        }

        @Override
        public void draw(Canvas canvas) {
            // save and restore bracket the clip so it does not carry over to whatever the canvas
            // draws afterwards.
            canvas.save();
            if (mNeedClip) {
                canvas.clipPath(mClipPath);
            }
            super.draw(canvas);
            canvas.restore();
        }

        /**
         * Does not invalidate the view; the new value takes effect on the next draw.
         */
        public void setNeedClip(boolean needClip) {
            mNeedClip = needClip;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The clip path is rebuilt on every size change so it always matches the view's
            // current bounds.
            mClipPath.reset();
            mRectF.set(0, 0, w, h);
            mClipPath.addRoundRect(mRectF, mRadiusArrays, Path.Direction.CW);
        }
    }

    /**
     * Adds a summary column name for cursor-backed choice lists and replaces the choice adapters
     * after the parent apply runs.
     */
    public static class COUIAlertParams extends AlertController.AlertParams {
        public String mSummaryColumn;

        public COUIAlertParams(Context context) {
            super(context);
        }

        @Override
        public void apply(final AlertController dialog) {
            super.apply(dialog);
            // Adapter setup is skipped when there are no items, cursor or adapter.
            if (mItems != null || mCursor != null || mAdapter != null) {
                setAdapter(dialog);
            }
        }

        /**
         * Multi-choice picks an array or cursor adapter; single choice picks a cursor adapter, or
         * an array adapter only if no custom adapter was given; any other dialog keeps its
         * adapter.
         */
        private void setAdapter(final AlertController dialog) {
            if (mIsMultiChoice) {
                if (mCursor == null) {
                    dialog.mAdapter = new ChoiceListAdapter(mContext, dialog.mMultiChoiceItemLayout,
                            mItems, mSummaries, mCheckedItems, true) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            // Each time a row is bound, a true entry in mCheckedItems marks that
                            // position checked in the list; false entries are not unchecked here.
                            if (COUIAlertParams.this.mCheckedItems != null) {
                                boolean isItemChecked = COUIAlertParams.this.mCheckedItems[position];
                                if (isItemChecked) {
                                    dialog.mListView.setItemChecked(position, true);
                                }
                            }
                            return view;
                        }
                    };
                } else {
                    dialog.mAdapter = new ChoiceListCursorAdapter(
                            mContext, mCursor, dialog.mMultiChoiceItemLayout, mLabelColumn, mIsCheckedColumn,
                            mSummaryColumn, mIsMultiChoice) {
                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            super.bindView(view, context, cursor);
                            // getColumnIndexOrThrow throws if the checked column is missing; only
                            // a value of exactly 1 counts as checked.
                            final int isCheckedIndex = cursor.getColumnIndexOrThrow(COUIAlertParams.this.mIsCheckedColumn);
                            final boolean isChecked = cursor.getInt(isCheckedIndex) == 1;
                            dialog.mListView.setItemChecked(cursor.getPosition(), isChecked);
                        }
                    };
                }
            } else if (mIsSingleChoice) {
                final int singleChoiceItemLayout = dialog.mSingleChoiceItemLayout;
                if (mCursor != null) {
                    dialog.mAdapter = new ChoiceListCursorAdapter(mContext, mCursor, singleChoiceItemLayout,
                            mLabelColumn, mSummaryColumn);
                } else if (mAdapter == null) {
                    dialog.mAdapter = new ChoiceListAdapter(mContext, singleChoiceItemLayout,
                            mItems, mSummaries);
                }
            }
            // The item click listener is installed only when a checkbox click listener was
            // supplied.
            if (mOnCheckboxClickListener != null) {
                dialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (mCheckedItems != null) {
                            // Copies the list view's checked state into mCheckedItems before
                            // notifying, so the callback sees an up-to-date array.
                            mCheckedItems[position] = dialog.mListView.isItemChecked(position);
                        }
                        mOnCheckboxClickListener.onClick(
                                dialog.mDialog, position, dialog.mListView.isItemChecked(position));
                        if (mIsMultiChoice) {
                            // The cast below follows the cursor check, matching the adapter type
                            // that the multi-choice branch of setAdapter created.
                            int checkboxState = dialog.mListView.isItemChecked(position)
                                    ? COUICheckBox.SELECT_ALL : COUICheckBox.SELECT_NONE;
                            if (mCursor == null) {
                                ((ChoiceListAdapter) dialog.mAdapter).setCheckboxState(checkboxState, position, dialog.mListView);
                            } else {
                                ((ChoiceListCursorAdapter) dialog.mAdapter).setCheckboxState(checkboxState, position, dialog.mListView);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds no behavior to ScrollView; its three constructors allow creating it in code or
     * inflating it from XML.
     */
    public static class FadingScrollView extends ScrollView {
        public FadingScrollView(Context c) {
            super(c);
        }

        public FadingScrollView(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public FadingScrollView(Context c, AttributeSet attrs, int def) {
            super(c, attrs, def);
        }
    }

    @Override
    protected void setupButtons(ViewGroup buttonPanel) {
        super.setupButtons(buttonPanel);
        // Restyling applies only to a COUIButtonBarLayout in a dialog that is neither single- nor
        // multi-choice.
        if (buttonPanel instanceof COUIButtonBarLayout && !mIsSingleChoice && !mIsMultiChoice) {
            Button positiveButton = buttonPanel.findViewById(android.R.id.button1);
            Button negativeButton = buttonPanel.findViewById(android.R.id.button2);
            Button neutralButton = buttonPanel.findViewById(android.R.id.button3);
            Typeface typeface;
            float textSize;
            if (isCenterDialog()) {
                typeface = Typeface.create(SANS_MEDIUM, Typeface.NORMAL);
                // The size is already in pixels, which is why setTextSize below uses
                // COMPLEX_UNIT_PX rather than scaling again.
                textSize = mContext.getResources().getDimensionPixelSize(R.dimen.TD07);
                ((COUIButtonBarLayout) buttonPanel).setVerNegButVerPaddingOffset(0);
            } else {
                // Bottom dialogs force a vertical button stack, use the configured button color
                // for positive and negative, and a warning color for neutral.
                typeface = Typeface.create(SANS_REGULAR, Typeface.NORMAL);
                textSize = mContext.getResources().getDimensionPixelSize(R.dimen.TD09);
                ((COUIButtonBarLayout) buttonPanel).setVerNegButVerPaddingOffset(mContext.getResources().getDimensionPixelSize(R.dimen.alert_dialog_list_last_item_padding_offset));
                ((COUIButtonBarLayout) buttonPanel).setForceVertical(true);
                positiveButton.setTextColor(mButtonColor);
                negativeButton.setTextColor(mButtonColor);
                neutralButton.setTextColor(mContext.getResources().getColor(
                        R.color.coui_bottom_alert_dialog_button_warning_color));
            }

            positiveButton.setTypeface(typeface);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            negativeButton.setTypeface(typeface);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            neutralButton.setTypeface(typeface);
            neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void setupContent(ViewGroup contentPanel) {
        super.setupContent(contentPanel);
        ViewGroup listPanel = contentPanel.findViewById(R.id.listPanel);

        // When both a message and a list exist, the list is placed in listPanel filling it, and
        // the divider is shown if present.
        if (mMessage != null && listPanel != null && mListView != null) {
            listPanel.addView(mListView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView listDivider = contentPanel.findViewById(R.id.coui_alert_dialog_list_divider);
            if (listDivider != null) {
                listDivider.setVisibility(View.VISIBLE);
            }
        }

        // Center dialogs only adjust message alignment; bottom dialogs share height between
        // message and list, and choice dialogs with both title and message also restyle the
        // message.
        if (isCenterDialog()) {
            if (mMessage != null) {
                relayoutMessageView(contentPanel);
            }
        } else {
            relayoutListAndMessage(listPanel);
            // hasMessage and hasTitle treat null and empty text alike, unlike the plain null check
            // on mMessage above.
            if ((mIsSingleChoice || mIsMultiChoice) && hasMessage() && hasTitle()) {
                relayoutChoiceMessage(contentPanel);
            }
        }

        // Registration follows attach and detach, so configuration changes reach this controller
        // only while its content is in a window.
        contentPanel.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mContext.registerComponentCallbacks(mComponentCallbacks);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mComponentCallbacks != null) {
                    mContext.unregisterComponentCallbacks(mComponentCallbacks);
                }
            }
        });
    }

    /**
     * Sets the scroll view's vertical padding, the message's side margins, TD07 text size and
     * color, then hands alignment to relayoutMessageView.
     */
    private void relayoutChoiceMessage(final ViewGroup viewGroup) {
        if (mScrollView != null) {
            mScrollView.setPadding(mScrollView.getPaddingLeft(),
                    mContext.getResources().getDimensionPixelSize(R.dimen.center_dialog_scroll_padding_top),
                    mScrollView.getPaddingRight(),
                    mContext.getResources().getDimensionPixelSize(R.dimen.center_dialog_scroll_padding_bottom)
            );
        }

        final TextView messageView = viewGroup.findViewById(android.R.id.message);
        // The cast requires the message view's parent to be a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageView.getLayoutParams();
        layoutParams.setMarginStart(mContext.getResources().getDimensionPixelSize(R.dimen.bottom_choice_dialog_message_margin_start));
        layoutParams.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.bottom_choice_dialog_message_margin_end));
        messageView.setLayoutParams(layoutParams);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimensionPixelSize(R.dimen.TD07));
        messageView.setTextColor(mContext.getResources().getColor(R.color.coui_alert_dialog_content_text_color));
        relayoutMessageView(viewGroup);
    }

    /**
     * When the message needs scrolling, lets the message scroll view and the
     * given list panel share the remaining height by equal weight.
     */
    private void relayoutListAndMessage(ViewGroup viewGroup) {
        if (mMessageNeedScroll) {
            if (mScrollView != null) {
                // Height 0 with weight 1 on both the scroll view and the list panel makes their
                // LinearLayout parent split the leftover height equally; both casts need
                // LinearLayout parents.
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
                layoutParam.height = 0;
                layoutParam.weight = 1.0f;
                mScrollView.setLayoutParams(layoutParam);
            }

            if (viewGroup != null) {
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                layoutParam.height = 0;
                layoutParam.weight = 1.0f;
                viewGroup.setLayoutParams(layoutParam);
            }
        }
    }

    private void relayoutMessageView(ViewGroup viewGroup) {
        final TextView messageView = viewGroup.findViewById(android.R.id.message);
        // Alignment depends on the line count, which is known only after layout, hence the global
        // layout listener.
        messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Multi-line messages are start-aligned; a single line is centered.
                if (messageView.getLineCount() > 1) {
                    messageView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                } else {
                    messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                // Setting the same text again makes the TextView lay out once more with the new
                // alignment.
                messageView.setText(messageView.getText());
                // Removing the listener makes this run once per call.
                messageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private boolean hasMessage() {
        // Null and empty text both count as no message.
        return !TextUtils.isEmpty(mMessage);
    }

    private boolean hasTitle() {
        return !TextUtils.isEmpty(mTitle);
    }

    /**
     * Forwards configuration changes to updateLayoutWhileConfigChange; registered and unregistered
     * by setupContent's attach listener.
     */
    private ComponentCallbacks mComponentCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            updateLayoutWhileConfigChange(newConfig);
        }

        @Override
        public void onLowMemory() {

        }
    };

    protected void setCancelOnTouchOutside(boolean touchOutside) {
        isCancelOnTouchOutside = touchOutside;
        // Re-applies the listener at once; if the dialog, window or content frame does not exist
        // yet this does nothing, and setupView applies the flag later.
        setupContentLayoutListener();
    }
}
