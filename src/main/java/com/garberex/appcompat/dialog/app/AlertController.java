package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.garberex.appcompat.util.COUIContextUtil;
import com.garberex.appcompat.widget.COUICheckBox;
import com.garberex.appcompat.widget.ChoiceListAdapter;
import com.garberex.appcompat.widget.ChoiceListCursorAdapter;

import coui.support.appcompat.R;

/**
 * Lays out and runs the content of an alert dialog: a title, a message in a scroll view, a list
 * (plain, single or multiple choice), a custom view and up to three buttons. The dialog's
 * {@code onCreate} calls {@link #installContent()}; before that, {@link AlertParams#apply} or the
 * setters fill it.
 *
 * <p>The dialog type comes from the integer theme attribute {@code couiAlertDialogType}: 0 (or
 * unset) is the centered dialog, 1 the bottom dialog.
 */
public class AlertController {
    /** The centered dialog type. */
    public static final int DIALOG_TYPE_CENTER = 0;
    /** The bottom dialog type. */
    public static final int DIALOG_TYPE_BOTTOM = 1;

    private final Context mContext;
    protected final AppCompatDialog mDialog;
    protected final Window mWindow;
    private final int mDialogType;

    /** Whether a centered dialog takes the fixed changeable height. */
    protected boolean mChangeable;
    /** Tint of the panel background; 0 leaves the background as it is. */
    protected int mLayoutBackgroundTint;
    /** Whether the message, shown with a list, is tall enough that the two share the height. */
    protected boolean mMessageNeedScroll;

    protected CharSequence mTitle;
    protected CharSequence mMessage;
    /** The shown title view, set once the content is installed. */
    protected TextView mTitleView;
    /** The shown message view, set once the content is installed. */
    protected TextView mMessageView;
    protected ScrollView mScrollView;

    protected ListView mListView;
    protected ListAdapter mAdapter;
    protected boolean mIsSingleChoice;
    protected boolean mIsMultiChoice;
    int mCheckedItem = -1;
    boolean[] mCheckedItems;
    String mIsCheckedColumn;

    private View mView;
    private int mViewLayoutResId;

    private Button mButtonPositive;
    private CharSequence mButtonPositiveText;
    private DialogInterface.OnClickListener mButtonPositiveListener;
    private Button mButtonNegative;
    private CharSequence mButtonNegativeText;
    private DialogInterface.OnClickListener mButtonNegativeListener;
    private Button mButtonNeutral;
    private CharSequence mButtonNeutralText;
    private DialogInterface.OnClickListener mButtonNeutralListener;

    protected int mAlertDialogLayout;
    protected int mListLayout;
    protected int mListItemLayout;
    protected int mSingleChoiceItemLayout;
    protected int mMultiChoiceItemLayout;

    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mButtonPositive && mButtonPositiveListener != null) {
                mButtonPositiveListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
            } else if (v == mButtonNegative && mButtonNegativeListener != null) {
                mButtonNegativeListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
            } else if (v == mButtonNeutral && mButtonNeutralListener != null) {
                mButtonNeutralListener.onClick(mDialog, DialogInterface.BUTTON_NEUTRAL);
            }
            // Any button closes the dialog after its listener has run.
            mDialog.dismiss();
        }
    };

    /**
     * @param context the dialog's themed context, which gives the dialog type
     * @param dialog  the dialog whose content this controller installs
     * @param window  the dialog's window
     */
    public AlertController(Context context, AppCompatDialog dialog, Window window) {
        mContext = context;
        mDialog = dialog;
        mWindow = window;
        mAlertDialogLayout = R.layout.coui_alert_dialog;
        mListLayout = R.layout.coui_alert_dialog_list;
        mListItemLayout = R.layout.coui_select_dialog_item;
        mSingleChoiceItemLayout = R.layout.coui_select_dialog_singlechoice;
        mMultiChoiceItemLayout = R.layout.coui_select_dialog_multichoice;

        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.couiAlertDialogType});
        mDialogType = a.getInt(0, DIALOG_TYPE_CENTER);
        a.recycle();

        // The dialog draws its own title in the content.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Returns {@link #DIALOG_TYPE_CENTER} unless the dialog's theme sets
     * {@code couiAlertDialogType} to another type, such as {@link #DIALOG_TYPE_BOTTOM}.
     */
    public int getDialogType() {
        return mDialogType;
    }

    /**
     * Sets the dialog's content view from {@link #selectContentView()} and fills it.
     */
    public void installContent() {
        mDialog.setContentView(selectContentView());
        setupView();
    }

    /**
     * The layout of the dialog's content: the centered dialog's.
     */
    protected int selectContentView() {
        return mAlertDialogLayout;
    }

    /**
     * Sets the title, shown at once when the content is installed.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Sets the message, shown at once when the content is installed.
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    /**
     * Sets the custom view shown under the message. Call before the content is installed.
     */
    public void setView(View view) {
        mView = view;
        mViewLayoutResId = 0;
    }

    /**
     * Sets the layout of the custom view shown under the message. Call before the content is
     * installed.
     */
    public void setView(int layoutResId) {
        mView = null;
        mViewLayoutResId = layoutResId;
    }

    /**
     * Sets a button's text and listener. A button with no text is not shown. A click calls the
     * listener (which may be null) with the dialog and {@code which}, then dismisses the dialog.
     * Call before the content is installed.
     *
     * @param which {@link DialogInterface#BUTTON_POSITIVE}, {@link DialogInterface#BUTTON_NEGATIVE}
     *              or {@link DialogInterface#BUTTON_NEUTRAL}
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveListener = listener;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeListener = listener;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralText = text;
                mButtonNeutralListener = listener;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Returns the button for {@code which}, or null before the content is installed or for an
     * unknown {@code which}.
     */
    public Button getButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
            default:
                return null;
        }
    }

    /**
     * Returns the list view, or null when the dialog has no list.
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * Fills the installed content: custom view, title, message, buttons and list, in that order.
     */
    protected void setupView() {
        View parentPanel = mWindow.findViewById(R.id.parentPanel);
        // Keeps the content inside the rounded corners of the panel background.
        parentPanel.setClipToOutline(true);
        ViewGroup topPanel = parentPanel.findViewById(R.id.topPanel);
        ViewGroup contentPanel = parentPanel.findViewById(R.id.contentPanel);
        ViewGroup customPanel = parentPanel.findViewById(R.id.customPanel);
        ViewGroup buttonPanel = parentPanel.findViewById(R.id.buttonPanel);

        setupCustomContent(customPanel);
        setupTitle(topPanel);
        setupContent(contentPanel);
        setupButtons(buttonPanel);
        setupList(contentPanel);
    }

    private void setupCustomContent(ViewGroup customPanel) {
        View customView = mView;
        FrameLayout custom = customPanel.findViewById(R.id.custom);
        if (customView == null && mViewLayoutResId != 0) {
            customView = LayoutInflater.from(mContext).inflate(mViewLayoutResId, custom, false);
        }
        // Without a view that takes text, the window need not be in front of the input method.
        if (customView == null || !canTextInput(customView)) {
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (customView != null) {
            custom.addView(customView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            customPanel.setVisibility(View.VISIBLE);
        } else {
            customPanel.setVisibility(View.GONE);
        }
    }

    private void setupTitle(ViewGroup topPanel) {
        mTitleView = topPanel.findViewById(R.id.alertTitle);
        if (TextUtils.isEmpty(mTitle)) {
            topPanel.setVisibility(View.GONE);
        } else {
            mTitleView.setText(mTitle);
            topPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the content panel: the message in its scroll view, and shows the list panel when
     * there is a list. The list itself is put in the list panel after this, unless an override
     * has already put it somewhere.
     */
    protected void setupContent(ViewGroup contentPanel) {
        mScrollView = contentPanel.findViewById(R.id.scrollView);
        mScrollView.setFocusable(false);
        mMessageView = contentPanel.findViewById(android.R.id.message);
        View listPanel = contentPanel.findViewById(R.id.listPanel);

        mMessageNeedScroll = mMessage != null && mListView != null && isMessageTall();
        if (mMessage != null) {
            mMessageView.setText(mMessage);
            mMessageView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
        }
        if (listPanel != null) {
            listPanel.setVisibility(mListView != null ? View.VISIBLE : View.GONE);
        }
        contentPanel.setVisibility(mMessage != null || mListView != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the message, laid out across the display, would take more than a third of the
     * display height: then the message and the list share the height rather than the message
     * pushing the list out.
     */
    private boolean isMessageTall() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels - mScrollView.getPaddingLeft() - mScrollView.getPaddingRight();
        ViewGroup.LayoutParams params = mMessageView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            width -= ((ViewGroup.MarginLayoutParams) params).getMarginStart()
                    + ((ViewGroup.MarginLayoutParams) params).getMarginEnd();
        }
        mMessageView.setText(mMessage);
        mMessageView.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mMessageView.getMeasuredHeight() > metrics.heightPixels / 3;
    }

    /**
     * Shows the buttons that have text, hides the others, and hides the panel when none is shown.
     */
    protected void setupButtons(ViewGroup buttonPanel) {
        int textColor = COUIContextUtil.getAttrColor(mContext,
                R.attr.couiCenterAlertDialogButtonTextColor,
                mContext.getResources().getColor(R.color.coui_bottom_alert_dialog_button_text_color));
        mButtonPositive = buttonPanel.findViewById(android.R.id.button1);
        mButtonNegative = buttonPanel.findViewById(android.R.id.button2);
        mButtonNeutral = buttonPanel.findViewById(android.R.id.button3);
        boolean shown = setupButton(mButtonPositive, mButtonPositiveText, textColor);
        shown |= setupButton(mButtonNegative, mButtonNegativeText, textColor);
        shown |= setupButton(mButtonNeutral, mButtonNeutralText, textColor);
        buttonPanel.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private boolean setupButton(Button button, CharSequence text, int textColor) {
        button.setOnClickListener(mButtonHandler);
        button.setTextColor(textColor);
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return false;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        return true;
    }

    private void setupList(ViewGroup contentPanel) {
        if (mListView == null) {
            return;
        }
        ViewGroup listPanel = contentPanel.findViewById(R.id.listPanel);
        if (mListView.getParent() == null && listPanel != null) {
            listPanel.addView(mListView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mAdapter != null) {
            // Setting the adapter clears the list's checks, so they are set after it.
            mListView.setAdapter(mAdapter);
            setInitialChecks();
        }
    }

    private void setInitialChecks() {
        if (mIsMultiChoice) {
            if (mCheckedItems != null) {
                for (int i = 0; i < mCheckedItems.length; i++) {
                    mListView.setItemChecked(i, mCheckedItems[i]);
                }
            } else if (mAdapter instanceof CursorAdapter && mIsCheckedColumn != null) {
                Cursor cursor = ((CursorAdapter) mAdapter).getCursor();
                int index = cursor == null ? -1 : cursor.getColumnIndex(mIsCheckedColumn);
                if (index >= 0) {
                    for (int i = 0; cursor.moveToPosition(i); i++) {
                        mListView.setItemChecked(i, cursor.getInt(index) == 1);
                    }
                }
            }
        } else if (mCheckedItem > -1) {
            mListView.setItemChecked(mCheckedItem, true);
            mListView.setSelection(mCheckedItem);
        }
    }

    /**
     * Shows in each row on screen whether the list has it checked.
     */
    void refreshCheckedRows() {
        if (mListView == null) {
            return;
        }
        int first = mListView.getFirstVisiblePosition();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View row = mListView.getChildAt(i);
            boolean checked = mListView.isItemChecked(first + i);
            View checkBox = row.findViewById(R.id.checkbox);
            if (checkBox instanceof COUICheckBox) {
                ((COUICheckBox) checkBox).setState(checked ? COUICheckBox.SELECT_ALL
                        : COUICheckBox.SELECT_NONE);
            }
            View radio = row.findViewById(R.id.radio);
            if (radio instanceof CompoundButton) {
                ((CompoundButton) radio).setChecked(checked);
            }
        }
    }

    private static boolean canTextInput(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) v;
        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
            if (canTextInput(vg.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list view of the dialog lists.
     */
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * What a builder collects for a dialog; {@link #apply(AlertController)} hands it to the
     * controller before the content is installed.
     */
    public static class AlertParams {
        public final Context mContext;
        public final LayoutInflater mInflater;

        public CharSequence mTitle;
        public CharSequence mMessage;
        public View mView;
        public int mViewLayoutResId;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public DialogInterface.OnClickListener mNeutralButtonListener;
        public boolean mCancelable;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;

        /** Item texts of a list dialog. */
        public CharSequence[] mItems;
        /** Summaries shown under the items, or null. */
        public CharSequence[] mSummaries;
        public ListAdapter mAdapter;
        /** Hears clicks on plain and single choice items. */
        public DialogInterface.OnClickListener mOnClickListener;
        public int mCheckedItem = -1;
        public boolean[] mCheckedItems;
        public boolean mIsMultiChoice;
        public boolean mIsSingleChoice;
        /** Hears clicks on multiple choice items. */
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public Cursor mCursor;
        public String mLabelColumn;
        public String mIsCheckedColumn;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;

        public AlertParams(Context context) {
            mContext = context;
            mCancelable = true;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Hands the title, message, buttons, list and custom view to {@code dialog}.
         */
        public void apply(AlertController dialog) {
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mPositiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText,
                        mPositiveButtonListener);
            }
            if (mNegativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
                        mNegativeButtonListener);
            }
            if (mNeutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
                        mNeutralButtonListener);
            }
            if (mItems != null || mCursor != null || mAdapter != null) {
                createListView(dialog);
            }
            if (mView != null) {
                dialog.setView(mView);
            } else if (mViewLayoutResId != 0) {
                dialog.setView(mViewLayoutResId);
            }
        }

        private void createListView(final AlertController dialog) {
            final ListView listView = (ListView) mInflater.inflate(dialog.mListLayout, null);
            final ListAdapter adapter;
            if (mIsMultiChoice) {
                if (mCursor == null) {
                    adapter = new ChoiceListAdapter(mContext, dialog.mMultiChoiceItemLayout, mItems,
                            mSummaries, mCheckedItems, true);
                } else {
                    adapter = new ChoiceListCursorAdapter(mContext, mCursor,
                            dialog.mMultiChoiceItemLayout, mLabelColumn, mIsCheckedColumn, null,
                            true);
                }
            } else {
                int layout = mIsSingleChoice ? dialog.mSingleChoiceItemLayout
                        : dialog.mListItemLayout;
                if (mCursor != null) {
                    adapter = new ChoiceListCursorAdapter(mContext, mCursor, layout, mLabelColumn,
                            null);
                } else if (mAdapter != null) {
                    adapter = mAdapter;
                } else {
                    adapter = new ChoiceListAdapter(mContext, layout, mItems, mSummaries);
                }
            }
            // The list gets its adapter when the content is installed, so apply overrides may
            // still replace it.
            dialog.mAdapter = adapter;
            dialog.mCheckedItem = mCheckedItem;
            dialog.mCheckedItems = mCheckedItems;
            dialog.mIsCheckedColumn = mIsCheckedColumn;
            dialog.mIsSingleChoice = mIsSingleChoice;
            dialog.mIsMultiChoice = mIsMultiChoice;

            if (mIsMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        boolean checked = listView.isItemChecked(position);
                        if (mCheckedItems != null && position < mCheckedItems.length) {
                            mCheckedItems[position] = checked;
                        }
                        dialog.refreshCheckedRows();
                        if (mOnCheckboxClickListener != null) {
                            mOnCheckboxClickListener.onClick(dialog.mDialog, position, checked);
                        }
                    }
                });
            } else if (mIsSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        dialog.refreshCheckedRows();
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(dialog.mDialog, position);
                        }
                    }
                });
            } else {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(dialog.mDialog, position);
                        }
                        // A plain item closes the dialog, as a button does.
                        dialog.mDialog.dismiss();
                    }
                });
            }
            if (mOnItemSelectedListener != null) {
                listView.setOnItemSelectedListener(mOnItemSelectedListener);
            }
            dialog.mListView = listView;
        }
    }
}
