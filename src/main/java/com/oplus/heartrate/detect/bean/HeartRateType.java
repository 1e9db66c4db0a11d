package com.oplus.heartrate.detect.bean;

/**
 * HeartRateType
 */
public class HeartRateType {

    /**
     * mTypeName
     */
    public String mTypeName;

    /**
     * mTypeTip
     */
    public String mTypeTip;

    /**
     * typeShowName
     * */
    public String typeShowName;

    /**
     * resId
     * */
    public int resId;

    /**
     * itemResId
     * */
    public int itemResId;

    /**
     * 构造函数
     *
     * @param typeName 保存到数据库的信息
     * @param typeTip 显示在弹窗的语句
     * @param typeShowName 显示注释
     * @param resId 资源的id
     * @param itemResId 下拉列表的资源id
     */
    public HeartRateType(String typeName, String typeShowName, String typeTip, int resId,
        int itemResId) {
        // The parameter order is typeName, typeShowName, typeTip, which differs from the field
        // declaration order. Callers that swap the two middle strings compile without error.
        this.mTypeName = typeName;
        this.typeShowName = typeShowName;
        this.mTypeTip = typeTip;
        this.resId = resId;
        this.itemResId = itemResId;
    }
}
