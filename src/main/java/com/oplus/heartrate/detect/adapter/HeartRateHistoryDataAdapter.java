package com.oplus.heartrate.detect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.widget.COUICheckBox;
import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.bean.HeartRateHistoryDataBean;

import java.util.List;

/**
 * Adapter for the heart rate recycle view.
 */
public class HeartRateHistoryDataAdapter extends
        RecyclerView.Adapter<HeartRateHistoryDataAdapter.HeartRateRecordViewHolder> {
    /**
     * In MODE_TYPE_DELETE_DATA each record row shows a checkbox and a tap toggles it. In
     * MODE_TYPE_NORMAL taps on rows do nothing.
     */
    public static final int MODE_TYPE_NORMAL = 1;
    public static final int MODE_TYPE_DELETE_DATA = 2;
    private Context mContext;
    private List<HeartRateHistoryDataBean> mRecordDataList;
    private int mModeType = MODE_TYPE_NORMAL;
    private ItemOnLongClickListener mItemOnLongClickListener;
    private SelectCountListener mSelectCountListener;
    private int realDataCount = 0;

    private View.OnClickListener mOnClickListener = (View v) -> {
        if (null == v) {
            return;
        }
        // A tap only flips the checkbox between all and none. The checkbox's state listener then
        // writes mDeleteFlag and reports the new selected count.
        if (mModeType != MODE_TYPE_NORMAL) {
            COUICheckBox checkBox = v.findViewById(R.id.heart_rate_data_checkBox);
            if (mModeType == MODE_TYPE_DELETE_DATA && checkBox != null) {
                if (checkBox.getState() == COUICheckBox.SELECT_ALL) {
                    checkBox.setState(COUICheckBox.SELECT_NONE);
                } else {
                    checkBox.setState(COUICheckBox.SELECT_ALL);
                }
            }
        }
    };

    private View.OnLongClickListener mOnLongClickListener = (View v) -> {
        onItemLongClick(v);
        // Consuming the long press stops the click that would otherwise follow when the finger
        // lifts and toggle the pressed row off again.
        return true;
    };

    /**
     * Initialize record data list.
     */
    public HeartRateHistoryDataAdapter(Context context, List<HeartRateHistoryDataBean> list) {
        mContext = context;
        mRecordDataList = list;
    }

    /**
     * Create the view holder for the given view type.
     */
    @Override
    public HeartRateRecordViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // The view type comes from each bean's mViewType. A content row or any other value gets
        // the record row.
        int layoutID = R.layout.heart_rate_record_item;
        if (HeartRateHistoryDataBean.VIEW_TYPE_TITLE == viewType) {
            layoutID = R.layout.heart_rate_title_item;
        } else if (HeartRateHistoryDataBean.VIEW_DIVIDER_LINE == viewType) {
            layoutID = R.layout.heart_rate_divider_line_item;
        } else if (HeartRateHistoryDataBean.VIEW_TYPE_FOOT == viewType) {
            layoutID = R.layout.heart_rate_foot_view_item;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutID,
                parent, false);
        return new HeartRateRecordViewHolder(view, viewType);
    }

    /**
     * Set the data into views.
     */
    @Override
    public void onBindViewHolder(HeartRateRecordViewHolder holder, int position) {
        if (holder.mViewType == HeartRateHistoryDataBean.VIEW_TYPE_TITLE) {
            // Title rows use mRecordDateTimes as their heading text.
            holder.tvRecordTimeTitle.setText(mRecordDataList.get(position).mRecordDateTimes);
        } else if (HeartRateHistoryDataBean.VIEW_DIVIDER_LINE == holder.mViewType) {
            // Do nothing for divider line.
        } else if (HeartRateHistoryDataBean.VIEW_TYPE_FOOT == holder.mViewType) {
            // Do nothing for footer.
        } else if (HeartRateHistoryDataBean.VIEW_TYPE_CONTENT == holder.mViewType) {
            refreshViewHolder(holder, position);
        }
    }

    private void refreshViewHolder(HeartRateRecordViewHolder holder, int position) {
        holder.tvRecordTypeImage.setBackground(mContext.getDrawable(
                mRecordDataList.get(position).mRecordTypeImage));
        holder.tvRecordTypeName.setText(mRecordDataList.get(position).mRecordTypeName);
        holder.tvRecordTime.setText(mRecordDataList.get(position).mRecordDateTimes);
        holder.tvRecordData.setText(String.valueOf(mRecordDataList.get(position).mHeartRateData));
        if (mModeType == MODE_TYPE_DELETE_DATA) {
            holder.cbDeleteData.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so row content does not shift
            // when the mode changes.
            holder.cbDeleteData.setVisibility(View.INVISIBLE);
        }
        // Only record rows get a bean attached. The long click handler reads it back through the
        // view tag.
        holder.mHeartRateHistoryDataBean = mRecordDataList.get(position);
        //Refresh the data display of the list after the action of selecting all or canceling all operations
        if (mModeType == MODE_TYPE_DELETE_DATA) {
            if (holder.mHeartRateHistoryDataBean != null
                    && holder.mHeartRateHistoryDataBean.mDeleteFlag) {
                holder.cbDeleteData.setState(COUICheckBox.SELECT_ALL);
            } else {
                holder.cbDeleteData.setState(COUICheckBox.SELECT_NONE);
            }
        }
    }

    /**
     * Cancel the delete action.
     */
    public void setCancelDelete() {
        // Only the mode changes here. The mDeleteFlag values on the beans stay as they were.
        mModeType = MODE_TYPE_NORMAL;
        notifyDataSetChanged();
    }

    /**
     * Get ui type.
     */
    public int getUIType() {
        return mModeType;
    }

    /**
     * Set the long click listener.
     */
    public void setItemOnLongClickListener(ItemOnLongClickListener listener) {
        mItemOnLongClickListener = listener;
    }

    /**
     * Set the interface SelectCountListener.
     */
    public void setSelectCountListener(SelectCountListener listener) {
        mSelectCountListener = listener;
    }

    /**
     * Notify listener with current selected data count.
     */
    private void notifySelectCount() {
        if (null == mRecordDataList) {
            return;
        }
        int selectCount = 0;
        // This counts across the whole list, so title, divider and footer beans are included if
        // their flag is set.
        for (int i = 0; i < mRecordDataList.size(); i++) {
            if (mRecordDataList.get(i).mDeleteFlag) {
                selectCount++;
            }
        }
        if (null != mSelectCountListener) {
            mSelectCountListener.onNotifySelectCount(selectCount);
        }
    }

    /**
     * Process long click operation.
     */
    private void onItemLongClick(View v) {
        if (v == null) {
            return;
        }
        // The tag is the holder set in its constructor, which links the pressed view to its bean.
        HeartRateRecordViewHolder holder = (HeartRateRecordViewHolder) v.getTag();
        if (holder != null && holder.mHeartRateHistoryDataBean != null) {
            // The pressed row is always selected. When delete mode is already on, the list is only
            // refreshed.
            holder.mHeartRateHistoryDataBean.mDeleteFlag = true;
            if (mModeType == MODE_TYPE_DELETE_DATA) {
                notifyDataSetChanged();
                return;
            }
            // The first long press enters delete mode. The rebind that follows shows the
            // checkboxes and applies each bean's flag.
            mModeType = MODE_TYPE_DELETE_DATA;
            if (null != mItemOnLongClickListener) {
                mItemOnLongClickListener.onLongClick();
            }
            //Reset count
            realDataCount = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Get current data list.
     */
    public List<HeartRateHistoryDataBean> getDataList() {
        // This returns the adapter's own list, so any change to it must be followed by a notify
        // call.
        return mRecordDataList;
    }

    /**
     * Listener for the item long click.
     */
    public interface ItemOnLongClickListener {
        /**
         * Called after long click operation.
         */
        void onLongClick();
    }

    /**
     * Listener for the selected data count.
     */
    public interface SelectCountListener {
        /**
         * Called when the selected data count changes.
         *
         * @param selectCount number of selected items
         */
        void onNotifySelectCount(int selectCount);
    }

    public int getRealDataCount() {
        // The count is recomputed on every call and covers record rows only (content rows). For
        // example, 2 titles and 5 records give 5.
        realDataCount = 0;
        for (int i = 0; i < mRecordDataList.size(); i++) {
            if (mRecordDataList.get(i).mViewType == HeartRateHistoryDataBean.VIEW_TYPE_CONTENT) {
                realDataCount++;
            }
        }
        return realDataCount;
    }

    @Override
    public int getItemCount() {
        return mRecordDataList.size();
    }

    /**
     * Get view type.
     */
    @Override
    public int getItemViewType(int position) {
        return mRecordDataList.get(position).mViewType;
    }

    public class HeartRateRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRecordTimeTitle;
        public TextView tvRecordTypeImage;
        public TextView tvRecordTypeName;
        public TextView tvRecordTime;
        public TextView tvRecordData;
        public TextView tvDividerLine;
        public COUICheckBox cbDeleteData;
        public HeartRateHistoryDataBean mHeartRateHistoryDataBean;
        public int mViewType;

        /**
         * Initialize view holder.
         */
        public HeartRateRecordViewHolder(View view, int viewType) {
            super(view);
            // onItemLongClick relies on this tag to find the holder from the pressed view.
            view.setTag(this);
            mViewType = viewType;
            if (viewType == HeartRateHistoryDataBean.VIEW_TYPE_TITLE) {
                tvRecordTimeTitle = view.findViewById(R.id.heart_rate_data_title);
            } else if (HeartRateHistoryDataBean.VIEW_TYPE_CONTENT == viewType) {
                // Click and long click are wired only for record rows, so other rows never start
                // delete mode.
                view.setOnLongClickListener(mOnLongClickListener);
                view.setOnClickListener(mOnClickListener);
                tvRecordTypeImage = view.findViewById(R.id.record_type_icon);
                tvRecordTypeName = view.findViewById(R.id.record_type_name);
                tvRecordTime = view.findViewById(R.id.record_time);
                tvRecordData = view.findViewById(R.id.heart_rate_data);
                cbDeleteData = view.findViewById(R.id.heart_rate_data_checkBox);
                cbDeleteData.setOnStateChangeListener(new COUICheckBox.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(COUICheckBox checkBox, int state) {
                        // Any state other than all clears the flag.
                        if (mHeartRateHistoryDataBean != null && state == COUICheckBox.SELECT_ALL) {
                            mHeartRateHistoryDataBean.mDeleteFlag = true;
                        } else {
                            mHeartRateHistoryDataBean.mDeleteFlag = false;
                        }
                        notifySelectCount();
                    }
                });
            }
        }

    }

}
