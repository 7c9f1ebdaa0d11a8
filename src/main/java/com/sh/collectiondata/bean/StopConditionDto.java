/*
 * Carries six stop-identifying values (user name, bus line id, section id, myId, stop type and
 * stop id) behind plain getters and setters.
 */
package com.sh.collectiondata.bean;

public class StopConditionDto {
	/**
	 * The fields are package-private, so code outside this package goes through the accessors.
	 * Unlike in Section and Stop, sectionId is a String here.
	 */
	String username;
	String buslineId;
	String sectionId;
	String myId;
	int stopType;
	int stopId;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getBuslineId() {
		return buslineId;
	}
	public void setBuslineId(String buslineId) {
		this.buslineId = buslineId;
	}
	public String getSectionId() {
		return sectionId;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	public String getMyId() {
		return myId;
	}
	public void setMyId(String myId) {
		this.myId = myId;
	}
	public int getStopType() {
		return stopType;
	}
	public void setStopType(int stopType) {
		this.stopType = stopType;
	}
	public int getStopId() {
		return stopId;
	}
	public void setStopId(int stopId) {
		this.stopId = stopId;
	}
	
}
