package com.oplus.heartrate.detect.bean;

public class HeartRateDataSaveTypeBean {

    /**
     *  type_name
     */
    public String mTypeName;

    /**
     *  image_id
     */
    public int recordTypeImage;

    /**
     * 构造函数
     * @param typeName 保存到数据库的信息
     * @param resId 资源的id
     */
    public HeartRateDataSaveTypeBean(String typeName, int resId) {
        // The type name is stored as given, with no check against known types.
        this.mTypeName = typeName;
        this.recordTypeImage = resId;
    }
}
