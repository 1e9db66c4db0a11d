package com.oplus.heartrate.detect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.heartrate.detect.R;

/**
 * Row showing a record type's image, name and tips, built from the recyclerview_item layout.
 */
public class HeartRateDataRecordView extends RelativeLayout {

    /**
     * mImageView widget using for setting the type image
     */
    private ImageView mImageView;
    /**
     * mTextViewName widget using for setting the type name
     */
    private TextView mTextViewName;
    /**
     * mTextViewTips widget using for setting the type tips
     */
    private TextView mTextViewTips;

    public HeartRateDataRecordView(Context context) {
        super(context);
        initView();
    }

    public HeartRateDataRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeartRateDataRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * this method using for init the view
     */
    private void initView() {
        // Attaching to this makes the returned view this layout itself, so the lookups search the
        // inflated children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item, this, true);
        mImageView = view.findViewById(R.id.record_type_image);
        mTextViewName = view.findViewById(R.id.record_type_name);
        mTextViewTips = view.findViewById(R.id.record_type_tips);
    }

    /**
     * this method using for set the background image view
     *
     * @param drawResId image resourceId
     */
    public void setImageBackground(int drawResId) {
        // Sets the background, not the image source, so any source drawable stays on top.
        mImageView.setBackground(mContext.getDrawable(drawResId));
    }

    /**
     * this method using for setting the type name
     *
     * @param typeName type name
     */
    public void setTypeName(String typeName) {
        mTextViewName.setText(typeName);
    }

    /**
     * this method using for set the type tips content
     *
     * @param tips type tips
     */
    public void setTipsContent(String tips) {
        mTextViewTips.setText(tips);
    }

}
