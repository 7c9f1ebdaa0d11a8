/*
 * Data holder for one section of a bus line: its ids, start and end stop names with times, stop
 * count, mileage and user.
 */
package com.sh.collection.busline.bean;

public class Section {
    /**
     * sectionId, startTime, endTime and stopNum are boxed and default to null, unlike mileage, a
     * primitive double that starts at 0.0. Unboxing one of them while it is null throws
     * NullPointerException.
     */
    public Integer sectionId;
    public String buslineId;
    public String myId;
    public String startStopName;
    public Long   startTime;
    public String endStopName;
    public Long   endTime;
    public Integer   stopNum;
    public double mileage;
    public String username;
    
    
    /**
     * Leaves every object field null.
     */
    public Section() {
        super();
    }
    
    /**
     * Parameter order differs from field order: myId comes last, after username, although it is
     * declared third.
     */
    public Section(Integer sectionId, String buslineId, String startStopName, Long startTime,
            String endStopName, Long endTime, Integer stopNum, double mileage,
            String username,String myId) {
        super();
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
        // Includes all ten fields; the boxed ones print as "null" when unset.
        return "Section [sectionId=" + sectionId + ", buslineId=" + buslineId
                + ", myId=" + myId + ", startStopName=" + startStopName
                + ", startTime=" + startTime + ", endStopName=" + endStopName
                + ", endTime=" + endTime + ", stopNum=" + stopNum
                + ", mileage=" + mileage + ", username=" + username + "]";
    }

}
