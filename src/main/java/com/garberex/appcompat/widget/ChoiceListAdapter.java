package com.garberex.appcompat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import coui.support.appcompat.R;

/**
 * The adapter of a dialog list built from arrays. Each row shows its item's text
 * ({@code android.R.id.text1}) with the item's summary under it ({@code android.R.id.text2}, gone
 * when there is none). A row that has a {@link COUICheckBox} ({@code R.id.checkbox}) or a
 * CompoundButton ({@code R.id.radio}) shows in it whether the list has the item checked.
 */
public class ChoiceListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final CharSequence[] mItems;
    private final CharSequence[] mSummaries;
    private final boolean[] mCheckboxStates;
    private final boolean mIsMultiChoice;

    /**
     * An adapter for single choice or plain items.
     *
     * @param layoutResId the row layout
     * @param items       the text of each row
     * @param summaries   the summary of each row, or null for none
     */
    public ChoiceListAdapter(Context context, int layoutResId, CharSequence[] items,
                             CharSequence[] summaries) {
        this(context, layoutResId, items, summaries, null, false);
    }

    /**
     * @param layoutResId    the row layout
     * @param items          the text of each row
     * @param summaries      the summary of each row, or null for none
     * @param checkboxStates the items first checked, or null; read only when the row is not
     *                       bound for a list, which otherwise tells which items are checked
     * @param isMultiChoice  whether the rows are multiple choice rows
     */
    public ChoiceListAdapter(Context context, int layoutResId, CharSequence[] items,
                             CharSequence[] summaries, boolean[] checkboxStates,
                             boolean isMultiChoice) {
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        mItems = items;
        mSummaries = summaries;
        mCheckboxStates = checkboxStates;
        mIsMultiChoice = isMultiChoice;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return mItems == null ? null : mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mLayoutResId, parent, false);
        }
        CharSequence summary = (mSummaries != null && position < mSummaries.length)
                ? mSummaries[position] : null;
        bindText(view, getItem(position), summary);
        boolean checked;
        if (parent instanceof AbsListView) {
            checked = ((AbsListView) parent).isItemChecked(position);
        } else {
            checked = mCheckboxStates != null && position < mCheckboxStates.length
                    && mCheckboxStates[position];
        }
        bindChecked(view, checked, mIsMultiChoice);
        return view;
    }

    /**
     * Sets the check box of the row at {@code position}, if that row is on screen.
     *
     * @param state {@link COUICheckBox} state: 0 unchecked, 1 partly checked, 2 checked
     */
    public void setCheckboxState(int state, int position, ListView listView) {
        setRowCheckboxState(state, position, listView);
    }

    static void setRowCheckboxState(int state, int position, ListView listView) {
        if (listView == null) {
            return;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row != null) {
            View checkBox = row.findViewById(R.id.checkbox);
            if (checkBox instanceof COUICheckBox) {
                ((COUICheckBox) checkBox).setState(state);
            }
        }
    }

    static void bindText(View row, CharSequence text, CharSequence summary) {
        TextView textView = row.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(text);
        }
        TextView summaryView = row.findViewById(android.R.id.text2);
        if (summaryView != null) {
            if (TextUtils.isEmpty(summary)) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(summary);
            }
        }
    }

    /**
     * Shows {@code checked} in the row's check box (multiple choice) or radio button.
     */
    static void bindChecked(View row, boolean checked, boolean isMultiChoice) {
        if (isMultiChoice) {
            View checkBox = row.findViewById(R.id.checkbox);
            if (checkBox instanceof COUICheckBox) {
                ((COUICheckBox) checkBox).setState(checked ? COUICheckBox.SELECT_ALL
                        : COUICheckBox.SELECT_NONE);
            }
        } else {
            View radio = row.findViewById(R.id.radio);
            if (radio instanceof CompoundButton) {
                ((CompoundButton) radio).setChecked(checked);
            }
        }
    }
}
