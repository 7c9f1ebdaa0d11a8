/*
 * Describes one recorded section of a bus line: start and end stop names and times, stop count,
 * mileage and user. Only the constructor and toString act on it.
 */
package com.sh.collectiondata.bean;

public class Section {

    /**
     * Boxed Integer and Long fields can be null, and toString prints them as "null"; mileage is a
     * primitive and defaults to 0.0.
     */
    public Integer sectionId;
    public String buslineId;
    public String myId;
    public String startStopName;
    public Long startTime;
    public String endStopName;
    public Long endTime;
    public Integer stopNum;
    public double mileage;
    public String username;

    public Section() {

    }

    /**
     * Sets every field. myId comes last in the parameter list even though it is declared before
     * the stop names, so callers must pass it in that final position.
     */
    public Section(Integer sectionId, String buslineId, String startStopName,
                   Long startTime, String endStopName, Long endTime,
                   Integer stopNum, double mileage, String username, String myId) {
        this.sectionId = sectionId;
        this.buslineId = buslineId;
        this.startStopName = startStopName;
        this.startTime = startTime;
        this.endStopName = endStopName;
        this.endTime = endTime;
        this.stopNum = stopNum;
        this.mileage = mileage;
        this.username = username;
        this.myId = myId;
    }

    @Override
    public String toString() {
        // Lists all ten fields in declaration order for logging.
        return "Section [sectionId=" + sectionId + ", buslineId=" + buslineId
                + ", myId=" + myId + ", startStopName=" + startStopName
                + ", startTime=" + startTime + ", endStopName=" + endStopName
                + ", endTime=" + endTime + ", stopNum=" + stopNum
                + ", mileage=" + mileage + ", username=" + username + "]";
    }

}
