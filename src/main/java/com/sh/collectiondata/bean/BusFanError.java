/*
 * Getter/setter holder for a line-correction judgement: an int lineCorrect, reason and remark
 * strings, and a list of point maps whose values can be of any type.
 */
package com.sh.collectiondata.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class BusFanError {
      private int    lineCorrect;
      private String judgeReason;
      private String lineCorrectRemark;

      private String                      reasonRemark;
      /**
       * Each point is a loose key-to-Object map; getPoints returns this same list object, so a
       * caller that changes the list changes this instance.
       */
      private ArrayList<HashMap<String,Object>> points;

    public String getJudgeReason() {
        return judgeReason;
    }

    public void setJudgeReason(String judgeReason) {
        this.judgeReason = judgeReason;
    }

    public int getLineCorrect() {
        return lineCorrect;
    }

    public void setLineCorrect(int lineCorrect) {
        this.lineCorrect = lineCorrect;
    }


    public String getLineCorrectRemark() {
        return lineCorrectRemark;
    }

    public void setLineCorrectRemark(String lineCorrectRemark) {
        this.lineCorrectRemark = lineCorrectRemark;
    }

    public ArrayList<HashMap<String, Object>> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<HashMap<String, Object>> points) {
        this.points = points;
    }

    public String getReasonRemark() {
        return reasonRemark;
    }

    public void setReasonRemark(String reasonRemark) {
        this.reasonRemark = reasonRemark;
    }


    /**
     * Quotes lineCorrect like the string fields even though it is an int, and prints points
     * through each HashMap's own toString.
     */
    @Override
    public String toString() {
        return "BusFanError{" +
                "judgeReason='" + judgeReason + '\'' +
                ", lineCorrect='" + lineCorrect + '\'' +
                ", lineCorrectRemark='" + lineCorrectRemark + '\'' +
                ", reasonRemark='" + reasonRemark + '\'' +
                ", points='" + points + '\'' +
                '}';
    }
}
