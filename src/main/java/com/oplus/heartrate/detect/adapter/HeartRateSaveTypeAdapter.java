package com.oplus.heartrate.detect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.bean.HeartRateDataSaveTypeBean;
import com.oplus.heartrate.detect.view.HeartRecordSaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the heart rate save type list.
 */
public class HeartRateSaveTypeAdapter extends
        RecyclerView.Adapter<HeartRateSaveTypeAdapter.HeartRecordViewHolder> {
    /**
     * Each adapter item is one page that shows this many beans.
     */
    private static final int COUNT_ITEM_OF_PAGE = 4;
    private List<HeartRateDataSaveTypeBean> mListDataBeans;
    private Context mContext;
    private HeartRecordSaveView mSelectView;
    private String mSelectTypeName;

    /**
     * Initialize the HeartRateSaveTypeAdapter.
     */
    public HeartRateSaveTypeAdapter(Context context, List<HeartRateDataSaveTypeBean> listDataBeans) {
        mContext = context;
        mListDataBeans = listDataBeans;
    }

    @Override
    public HeartRecordViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        int layoutID = R.layout.heart_rate_record_save_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutID,
                parent, false);
        HeartRecordSaveView itemView1 = view.findViewById(R.id.heartRecordSaveView_1);
        HeartRecordSaveView itemView2 = view.findViewById(R.id.heartRecordSaveView_2);
        HeartRecordSaveView itemView3 = view.findViewById(R.id.heartRecordSaveView_3);
        HeartRecordSaveView itemView4 = view.findViewById(R.id.heartRecordSaveView_4);
        // All four views share one listener, which keeps a single selected view across all pages.
        itemView1.setOnClickListener(mListener);
        itemView2.setOnClickListener(mListener);
        itemView3.setOnClickListener(mListener);
        itemView4.setOnClickListener(mListener);
        return new HeartRecordViewHolder(mContext, view);
    }

    /**
     * Set data into viewHolder.
     */
    @Override
    public void onBindViewHolder(HeartRecordViewHolder holder, int position) {
        // Slot i of page position shows bean COUNT_ITEM_OF_PAGE * position + i. For example, page
        // 2, slot 1 shows bean 9. Slots past the last bean are hidden.
        for (int i = 0; i < COUNT_ITEM_OF_PAGE; i++) {
            HeartRecordSaveView itemView = holder.mListViews.get(i);
            int index = COUNT_ITEM_OF_PAGE * position + i;
            itemView.setVisibility(index < mListDataBeans.size() ? View.VISIBLE : View.INVISIBLE);
            if (index >= mListDataBeans.size()) {
                continue;
            }
            holder.setItemContent(itemView, mListDataBeans.get(index));
            // The first bind of page 0 selects its first view. Every bind makes the view that
            // shows the selected type the selection and highlights it; other views get the plain
            // card, so a rebound view keeps no stale highlight.
            if (0 == i && 0 == position && null == mSelectTypeName) {
                mSelectTypeName = itemView.getTypeName();
            }
            boolean selected = itemView.getTypeName().equals(mSelectTypeName);
            if (selected) {
                mSelectView = itemView;
            }
            if (null != itemView.getParentView()) {
                itemView.getParentView().setBackground(mContext.getDrawable(
                        selected ? R.drawable.icon_card_bord : R.drawable.icon_card));
            }
        }

    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The previous selection gets its plain card back, unless the same view was tapped
            // again.
            if (null != mSelectView && mSelectView != v
                    && null != mSelectView.getParentView()) {
                mSelectView.getParentView().setBackground(
                        mContext.getDrawable(R.drawable.icon_card));
            }
            mSelectView = (HeartRecordSaveView) v;
            mSelectTypeName = mSelectView.getTypeName();
            if (null != mSelectView.getParentView()) {
                mSelectView.getParentView()
                        .setBackground(mContext.getDrawable(R.drawable.icon_card_bord));
            }
        }
    };

    /**
     * Get the mListDataBeans.
     *
     * @return mListDataBeans
     */
    public List<HeartRateDataSaveTypeBean> getDataList() {
        return mListDataBeans;
    }

    /**
     * Get the mSelectView.
     *
     * @return mSelectView
     */
    public HeartRecordSaveView getCurrentHeartRecordSaveView() {
        return mSelectView;
    }

    /**
     * Get the selected type name, which stays right when the selected view is bound to another
     * page.
     *
     * @return mSelectTypeName
     */
    public String getSelectTypeName() {
        return mSelectTypeName;
    }

    @Override
    public int getItemCount() {
        // A partial last page counts as a page. For example, 10 beans give 3 pages.
        return (mListDataBeans.size() + COUNT_ITEM_OF_PAGE - 1) / COUNT_ITEM_OF_PAGE;
    }

    public static class HeartRecordViewHolder extends RecyclerView.ViewHolder {
        public Context mCtx;
        private List<HeartRecordSaveView> mListViews = new ArrayList<HeartRecordSaveView>();

        /**
         * Initialize view holder with the four item views of a page.
         */
        public HeartRecordViewHolder(Context ctx, View view) {
            super(view);
            mCtx = ctx;
            // The order matters because index i in onBindViewHolder maps to view i+1 here.
            mListViews.add(view.findViewById(R.id.heartRecordSaveView_1));
            mListViews.add(view.findViewById(R.id.heartRecordSaveView_2));
            mListViews.add(view.findViewById(R.id.heartRecordSaveView_3));
            mListViews.add(view.findViewById(R.id.heartRecordSaveView_4));
        }

        /**
         * Set the content for item view.
         */
        public void setItemContent(HeartRecordSaveView itemView,
                                   HeartRateDataSaveTypeBean dataBeans) {
            // A null view or bean leaves that slot unchanged.
            if (null != itemView && null != dataBeans) {
                itemView.setTypeName(dataBeans.mTypeName);
                ImageView typeImage = itemView.findViewById(R.id.record_type_image);
                typeImage.setImageResource(dataBeans.recordTypeImage);
            }
        }
    }
}
