package com.garberex.appcompat.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;

/**
 * The adapter of a dialog list built from a cursor, which must have an {@code _id} column. Each
 * row shows the label column ({@code android.R.id.text1}) with the summary column under it
 * ({@code android.R.id.text2}, gone when the column is not given or empty), and, like
 * {@link ChoiceListAdapter}, whether the list has the row checked.
 */
public class ChoiceListCursorAdapter extends CursorAdapter {
    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final String mLabelColumn;
    private final String mIsCheckedColumn;
    private final String mSummaryColumn;
    private final boolean mIsMultiChoice;
    private ViewGroup mParent;

    /**
     * An adapter for single choice or plain items.
     *
     * @param layoutResId   the row layout
     * @param labelColumn   the column of each row's text
     * @param summaryColumn the column of each row's summary, or null for none
     */
    public ChoiceListCursorAdapter(Context context, Cursor cursor, int layoutResId,
                                   String labelColumn, String summaryColumn) {
        this(context, cursor, layoutResId, labelColumn, null, summaryColumn, false);
    }

    /**
     * @param layoutResId     the row layout
     * @param labelColumn     the column of each row's text
     * @param isCheckedColumn the column that is 1 for a first checked row, or null; read only when
     *                        the row is not bound for a list, which otherwise tells which rows are
     *                        checked
     * @param summaryColumn   the column of each row's summary, or null for none
     * @param isMultiChoice   whether the rows are multiple choice rows
     */
    public ChoiceListCursorAdapter(Context context, Cursor cursor, int layoutResId,
                                   String labelColumn, String isCheckedColumn,
                                   String summaryColumn, boolean isMultiChoice) {
        super(context, cursor, 0);
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        mLabelColumn = labelColumn;
        mIsCheckedColumn = isCheckedColumn;
        mSummaryColumn = summaryColumn;
        mIsMultiChoice = isMultiChoice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // bindView is not told the list, so it is kept for the call.
        mParent = parent;
        try {
            return super.getView(position, convertView, parent);
        } finally {
            mParent = null;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(mLayoutResId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ChoiceListAdapter.bindText(view, getString(cursor, mLabelColumn),
                getString(cursor, mSummaryColumn));
        boolean checked;
        if (mParent instanceof AbsListView) {
            checked = ((AbsListView) mParent).isItemChecked(cursor.getPosition());
        } else {
            int index = mIsCheckedColumn == null ? -1 : cursor.getColumnIndex(mIsCheckedColumn);
            checked = index >= 0 && cursor.getInt(index) == 1;
        }
        ChoiceListAdapter.bindChecked(view, checked, mIsMultiChoice);
    }

    /**
     * Sets the check box of the row at {@code position}, if that row is on screen.
     *
     * @param state {@link COUICheckBox} state: 0 unchecked, 1 partly checked, 2 checked
     */
    public void setCheckboxState(int state, int position, ListView listView) {
        ChoiceListAdapter.setRowCheckboxState(state, position, listView);
    }

    private static CharSequence getString(Cursor cursor, String column) {
        if (column == null) {
            return null;
        }
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
