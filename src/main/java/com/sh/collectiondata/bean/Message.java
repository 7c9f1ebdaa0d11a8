/*
 * Row object for afinal's sqlite mapping of MsgTab: id is the key column, saveTime maps to
 * save_time, and the other fields map by name. The no-argument constructor serves the mapper. The
 * full constructor sets every field but id, which it leaves at 0.
 */
package com.sh.collectiondata.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 推送消息: one row of MsgTab in PushMessage.db (MsgDb). msgState is 0 while unread and 1 once
 * read; save_time is when the message was received, in ms.
 */
@Table(name = "MsgTab")
public class Message {
	@Id(column = "id")
	private int id;
	private String username;
	private String msgTitle;
	private String msgContent;
	private String msgTime;
	private int msgState;
	private String msgType;
	private String extra;
	private String url;
	@Property(column = "save_time")
	private long saveTime;

	public Message() {
	}

	public Message(String username, String msgTitle, String msgContent, String msgTime, int msgState,
			String msgType, String extra, String url, long saveTime) {
		this.username = username;
		this.msgTitle = msgTitle;
		this.msgContent = msgContent;
		this.msgTime = msgTime;
		this.msgState = msgState;
		this.msgType = msgType;
		this.extra = extra;
		this.url = url;
		this.saveTime = saveTime;
	}

	public int getId() {
		return id;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * The only setter: once a message is built, its read state is the one field this class lets
	 * callers change.
	 */
	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}
}
