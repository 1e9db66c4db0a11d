package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import coui.support.appcompat.R;

/**
 * An alert dialog whose content is laid out and run by a {@link COUIAlertController}: centered
 * with the theme {@code Theme.COUI.Dialog.Alert}, at the bottom with
 * {@code Theme.COUI.Dialog.Alert.Bottom} (or any theme setting {@code couiAlertDialogType} to 1).
 * Build it with {@link Builder}; the title and message views are the controller's fields
 * {@code mTitleView} and {@code mMessageView}, reached through this dialog's field {@code mAlert}.
 */
public class COUIAlertDialog extends AlertDialog {
    private final COUIAlertController mAlert;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    /**
     * @param context    the context the dialog is shown in
     * @param themeResId the dialog theme, such as {@code R.style.Theme_COUI_Dialog_Alert}
     */
    protected COUIAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        mAlert = new COUIAlertController(getContext(), this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // androidx installs its own content here; the controller's content then replaces it.
        super.onCreate(savedInstanceState);
        mAlert.installContent();
    }

    /**
     * Returns the button for {@code which} ({@link DialogInterface#BUTTON_POSITIVE},
     * {@code BUTTON_NEGATIVE} or {@code BUTTON_NEUTRAL}), or null before the dialog is shown.
     */
    @Override
    public Button getButton(int which) {
        return mAlert.getButton(which);
    }

    /**
     * Returns the list view of a list dialog, or null.
     */
    @Override
    public ListView getListView() {
        return mAlert.getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The super constructor may set a title before the controller exists.
        if (mAlert != null) {
            mAlert.setTitle(title);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        mAlert.setMessage(message);
    }

    /**
     * Sets the custom view; call before the dialog is shown.
     */
    @Override
    public void setView(View view) {
        mAlert.setView(view);
    }

    /**
     * Sets a button; call before the dialog is shown.
     */
    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        mAlert.setButton(whichButton, text, listener);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
        updateCancelOnTouchOutside();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (cancel) {
            // Dialog makes a dialog cancelable when it cancels on a touch outside.
            mCancelable = true;
        }
        mCanceledOnTouchOutside = cancel;
        updateCancelOnTouchOutside();
    }

    private void updateCancelOnTouchOutside() {
        // A tap on the window around the panel counts as a touch outside.
        if (mAlert != null) {
            mAlert.setCancelOnTouchOutside(mCancelable && mCanceledOnTouchOutside);
        }
    }

    /**
     * Builds a {@link COUIAlertDialog}. Every setter writes into a
     * {@link COUIAlertController.COUIAlertParams}; {@link #create()} applies them to the dialog's
     * controller.
     */
    public static class Builder extends AlertDialog.Builder {
        private final COUIAlertController.COUIAlertParams mParams;
        private final int mTheme;

        /**
         * A builder with the centered theme {@code Theme.COUI.Dialog.Alert}.
         */
        public Builder(Context context) {
            this(context, R.style.Theme_COUI_Dialog_Alert);
        }

        /**
         * @param themeResId the dialog theme; a theme with {@code couiAlertDialogType} 1 gives the
         *                   bottom dialog
         */
        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            mTheme = themeResId;
            // The super constructor has wrapped the context in the theme.
            mParams = new COUIAlertController.COUIAlertParams(getContext());
        }

        @Override
        public Builder setTitle(int titleId) {
            mParams.mTitle = mParams.mContext.getText(titleId);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            mParams.mTitle = title;
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            mParams.mMessage = mParams.mContext.getText(messageId);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            mParams.mMessage = message;
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mParams.mContext.getText(textId), listener);
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mParams.mPositiveButtonText = text;
            mParams.mPositiveButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mParams.mContext.getText(textId), listener);
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mParams.mNegativeButtonText = text;
            mParams.mNegativeButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mParams.mContext.getText(textId), listener);
        }

        @Override
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mParams.mNeutralButtonText = text;
            mParams.mNeutralButtonListener = listener;
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            mParams.mCancelable = cancelable;
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mParams.mOnCancelListener = onCancelListener;
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mParams.mOnDismissListener = onDismissListener;
            return this;
        }

        @Override
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            mParams.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * Plain items; a click calls the listener with the item's index and dismisses the dialog.
         */
        @Override
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mParams.mContext.getResources().getTextArray(itemsId), listener);
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mParams.mItems = items;
            mParams.mOnClickListener = listener;
            return this;
        }

        @Override
        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mParams.mAdapter = adapter;
            mParams.mOnClickListener = listener;
            return this;
        }

        @Override
        public Builder setCursor(Cursor cursor, DialogInterface.OnClickListener listener,
                                 String labelColumn) {
            mParams.mCursor = cursor;
            mParams.mLabelColumn = labelColumn;
            mParams.mOnClickListener = listener;
            return this;
        }

        /**
         * Multiple choice items; a click toggles the item, updates {@code checkedItems} and calls
         * the listener. The dialog stays open.
         */
        @Override
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            return setMultiChoiceItems(mParams.mContext.getResources().getTextArray(itemsId),
                    checkedItems, listener);
        }

        @Override
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            mParams.mItems = items;
            mParams.mOnCheckboxClickListener = listener;
            mParams.mCheckedItems = checkedItems;
            mParams.mIsMultiChoice = true;
            return this;
        }

        @Override
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
                                           String labelColumn,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            mParams.mCursor = cursor;
            mParams.mOnCheckboxClickListener = listener;
            mParams.mIsCheckedColumn = isCheckedColumn;
            mParams.mLabelColumn = labelColumn;
            mParams.mIsMultiChoice = true;
            return this;
        }

        /**
         * Single choice items; a click checks the item and calls the listener with its index. The
         * dialog stays open.
         */
        @Override
        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(mParams.mContext.getResources().getTextArray(itemsId),
                    checkedItem, listener);
        }

        @Override
        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                                            DialogInterface.OnClickListener listener) {
            mParams.mCursor = cursor;
            mParams.mOnClickListener = listener;
            mParams.mCheckedItem = checkedItem;
            mParams.mLabelColumn = labelColumn;
            mParams.mIsSingleChoice = true;
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            mParams.mItems = items;
            mParams.mOnClickListener = listener;
            mParams.mCheckedItem = checkedItem;
            mParams.mIsSingleChoice = true;
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            mParams.mAdapter = adapter;
            mParams.mOnClickListener = listener;
            mParams.mCheckedItem = checkedItem;
            mParams.mIsSingleChoice = true;
            return this;
        }

        @Override
        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            mParams.mOnItemSelectedListener = listener;
            return this;
        }

        @Override
        public Builder setView(int layoutResId) {
            mParams.mView = null;
            mParams.mViewLayoutResId = layoutResId;
            return this;
        }

        @Override
        public Builder setView(View view) {
            mParams.mView = view;
            mParams.mViewLayoutResId = 0;
            return this;
        }

        /**
         * Makes the dialog with this builder's theme and everything set on this builder.
         */
        @Override
        public COUIAlertDialog create() {
            final COUIAlertDialog dialog = new COUIAlertDialog(mParams.mContext, mTheme);
            mParams.apply(dialog.mAlert);
            dialog.setCancelable(mParams.mCancelable);
            dialog.setCanceledOnTouchOutside(mParams.mCancelable);
            dialog.setOnCancelListener(mParams.mOnCancelListener);
            dialog.setOnDismissListener(mParams.mOnDismissListener);
            if (mParams.mOnKeyListener != null) {
                dialog.setOnKeyListener(mParams.mOnKeyListener);
            }
            return dialog;
        }
    }
}
