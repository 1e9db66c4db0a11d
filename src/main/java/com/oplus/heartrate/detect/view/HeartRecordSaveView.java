/*
 * A list row that inflates the shared item layout into itself and shows a type's image, name and
 * tips. setTypeName stores the raw type key and fills both text fields from TypeUtil lookups. The
 * getters therefore return the key and the shown tips, not what the name field displays.
 */
package com.oplus.heartrate.detect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.utils.TypeUtil;

public class HeartRecordSaveView extends RelativeLayout {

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

    /**
     * mTypeName type name
     */
    private String mTypeName;

    /**
     * mTips type tips
     */
    private String mTips;
    /**
     * Container inside the inflated layout, returned by getParentView; null if the layout lacks
     * that id.
     */
    private View mParentView;

    public HeartRecordSaveView(Context context) {
        super(context);
        initView();
    }

    public HeartRecordSaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeartRecordSaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the inflated children are added to this view and the returned
        // view is this layout itself, so the finds search this view's own tree.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item, this, true);
        mParentView = view.findViewById(R.id.parent_linearLayout);
        mImageView = view.findViewById(R.id.record_type_image);
        mTextViewName = view.findViewById(R.id.record_type_name);
        mTextViewTips = view.findViewById(R.id.record_type_tips);
    }

    public void setImageBackground(int drawResId) {
        mImageView.setBackground(mContext.getDrawable(drawResId));
    }

    /**
     * The only way text gets set: both TextViews and the stored strings are refreshed together.
     * getTypeName and getTipsContent return null until this has been called.
     */
    public void setTypeName(String typeName) {
        mTypeName = typeName;
        mTips = TypeUtil.getShowTips(typeName);
        mTextViewName.setText(TypeUtil.getShowName(typeName));
        mTextViewTips.setText(mTips);
    }

    public String getTypeName() {
        return mTypeName;
    }

    public View getParentView() {
        return mParentView;
    }

    public String getTipsContent() {
        return mTips;
    }

}
