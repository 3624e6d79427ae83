/*
 * Holds one timestamped daily average read from JSON; parseJson fills both fields and the getters
 * read them back.
 */
package com.gallelio.slidingmenu.remote.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报盘记录
 * 
 */
public class AvgRecord {
    /** 记录时间 */
    private long time;
    /** 当日平均值 */
    private double avg;

    public long getTime() {
        return time;
    }

    /**
     * A null object is ignored, and a missing key leaves its field at its previous value, which is
     * 0 on a new instance.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        if (jsonObj != null) {
            if (jsonObj.has("time")) {
                time = jsonObj.getLong("time");
            }

            if (jsonObj.has("avg")) {
                avg = jsonObj.getDouble("avg");
            }
        }
    }

    public double getAvg() {
        return avg;
    }

}
