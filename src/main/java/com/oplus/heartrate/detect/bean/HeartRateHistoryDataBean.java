/*
 * One entry in the heart rate history list, which can be a month title, a single reading, a
 * divider or a footer. The constructor turns a millisecond timestamp string into display text for
 * titles and readings, and keeps the raw string as the key.
 */
package com.oplus.heartrate.detect.bean;

import com.oplus.heartrate.detect.utils.Util;

public class HeartRateHistoryDataBean {

    /**
     * 标题
     */
    public static final int VIEW_TYPE_TITLE = 0;

    /**
     * 单个item
     */
    public static final int VIEW_TYPE_CONTENT = 2;

    /**
     * 分割线
     */
    public static final int VIEW_DIVIDER_LINE = 1;

    /**
     * VIEW_TYPE_FOOT
     */
    public static final int VIEW_TYPE_FOOT = 3;

    /**
     * date_times
     */
    public String mRecordDateTimes;

    /**
     * record_type_name
     */
    public String mRecordTypeName;

    /**
     * result
     */
    public int mHeartRateData;

    /**
     * record_type_image
     */
    public int mRecordTypeImage;

    /**
     * 记录时间戳
     */
    public String mKey;

    /**
     * mDeleteFlag 删除flag
     */
    public boolean mDeleteFlag = false;

    /**
     * 要显示的View类型
     */
    public int mViewType;

    /**
     * 构造函数
     * @param viewType viewType
     * @param recordDateTime recordDateTime
     * @param heartRateTypeName heartRateTypeName
     * @param heartRateData heartRateData
     * @param resId 类型图片的资源id
     */
    public HeartRateHistoryDataBean(int viewType, String recordDateTime, String heartRateTypeName,
        int heartRateData, int resId) {
        this.mViewType = viewType;
        this.mRecordTypeName = heartRateTypeName;
        this.mHeartRateData = heartRateData;
        this.mRecordTypeImage = resId;
        // Only title and content rows parse recordDateTime, which must then be a decimal
        // millisecond count or parseLong throws; for other types mRecordDateTimes stays null.
        if (viewType == VIEW_TYPE_TITLE || viewType == VIEW_TYPE_CONTENT) {
            long millis = Long.parseLong(recordDateTime);
            this.mRecordDateTimes = viewType == VIEW_TYPE_TITLE ? Util.getMonthTime(millis) : Util.getDayTime(millis);
        }
        // The key is set for every view type, even when the time was not parsed.
        this.mKey = recordDateTime;

    }
}
