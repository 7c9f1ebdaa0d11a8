/*
 * Collects tagged binary payloads in insertion order and tracks their total byte size. Callers
 * poll isFull() to decide when to flush, and clear() resets both the list and the byte total.
 */
package com.data.carrier_v5.bean;

import java.util.ArrayList;

public class CollectExtDataBuffers {
	private ArrayList<ExtData> mCollectExtDataBuffers = new ArrayList<>();
	private long buffersSize;
	/**
	 * The 2 KB threshold is compared against the summed payload lengths, not the entry count.
	 */
	private final static long BUFFERS_MAX_SIZE = 2 * 1024L;

	public CollectExtDataBuffers() {
	}

	/**
	 * 添加新数据
     */
	public void add(String type, byte[] data) {
		// add() never checks isFull(), so the total can exceed the limit by one payload of any
		// size.
		ExtData newEdata = new ExtData(type,data);
		mCollectExtDataBuffers.add(newEdata);
		buffersSize += data.length;
	}

	public ExtData get(int pos) {
		// An index past the end gives null. A negative index still reaches ArrayList.get and
		// throws.
		if (mCollectExtDataBuffers.size() <= pos) {
			return null;
		}
		return mCollectExtDataBuffers.get(pos);
	}
	/**
	 * 获取CollectExtDataBuffers中的个数
	 */
	public long size() {
		return mCollectExtDataBuffers.size();
	}
	/**
	 * 判断ExtDataBuffers容量是否已达上限
	 */
	public boolean isFull() {
		// The test is strictly greater: at exactly 2048 bytes the buffer is not yet full.
		if (this.buffersSize > BUFFERS_MAX_SIZE) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 清除ExtDataBuffers
	 */
	public void clear() {
		mCollectExtDataBuffers.clear();
		this.buffersSize = 0;
	}

	/**
	 * Inner class, so every entry keeps a reference to its owning buffer; the payload array is
	 * stored as given.
	 */
	public class ExtData {
		private String type;
		private byte[] data;
		ExtData(String type,byte[] data) {
			this.type = type;
			this.data = data;
		}

		public String getType() {
			return type;
		}

		public byte[] getData() {
			return data;
		}
	}
}
