/*
 * Mutable holder for one heart rate row read from the database by DBManager.
 */
package com.oplus.heartrate.detect.bean;

public class HeartRateDBDataBean {

    /**
     * save_time
     */
    public String mRecordDateTimes;

    /**
     * type_name
     */
    public String mRecordTypeName;

    /**
     * result
     */
    public int mHeartRateData;
}
