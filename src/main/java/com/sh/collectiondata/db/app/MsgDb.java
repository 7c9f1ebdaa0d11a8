/*
 * Stores push messages in an afinal FinalDb database named PushMessage.db and creates the FinalDb
 * handle lazily on the first read or write. Every query filters by username, building its where
 * clause by string concatenation with single quotes doubled by escapeSql; unread messages have
 * msgState '0' and read ones have '1'. A shared instance and a static context let callers reach it
 * from anywhere, and each getInstance call replaces the context.
 */
package com.sh.collectiondata.db.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sh.collectiondata.bean.Message;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 消息数据库
 */
public class MsgDb {
	private static String PUSH_MESSAGE_NAME = "PushMessage.db";// 消息数据库名字
	private static MsgDb msgDb = null;
	private static Context ctx;
	private FinalDb db = null;

	public MsgDb(Context context) {
		ctx = context;
	}

	public static MsgDb getInstance(Context context) {
		if (msgDb == null) {
			msgDb = new MsgDb(context);
		}
		// The context is replaced on each call, but it only takes effect until the FinalDb handle
		// is first created.
		ctx = context;
		return msgDb;
	}

	private FinalDb getDb() {
		db = FinalDb.create(ctx, PUSH_MESSAGE_NAME, true, 2,
				new FinalDb.DbUpdateListener() {
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion,
							int newVersion) {
						if (newVersion == 2) {
							// 升级到版本2时给MsgTab添加save_time列
							if (oldVersion < 2) {
								// Existing rows get save_time 0, so a time comparison such as the
								// one in deleteMsgReaded3Day treats them as the oldest.
								db.execSQL("ALTER TABLE MsgTab ADD COLUMN save_time number");
								db.execSQL("update MsgTab set save_time = 0");
							}
						}
					}
				});
		return db;
	}

	// 转义where条件中字符串值里的单引号
	private static String escapeSql(String value) {
		// Doubling single quotes keeps a name such as a'b inside the quoted literal; null passes
		// through, and concatenation then turns it into the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	public void addMsg(Message msg) {
		if (db == null) {
			getDb();
		}
		db.save(msg);
	}

	public void deleteMsg(Message msg) {
		if (db == null) {
			getDb();
		}
		db.delete(msg);

	}

	public List<Message> queryMsgAll(String userName) {
		List<Message> listMsg = new ArrayList<Message>();
		if (db == null) {
			getDb();
		}
		listMsg = db.findAllByWhere(Message.class, "username='" + escapeSql(userName)
				+ "' order by id desc ");
		return listMsg;
	}

	public int queryMsgUnReadCount(String userName) {
		List<Message> listMsg = new ArrayList<Message>();
		if (db == null) {
			getDb();
		}
		listMsg = db.findAllByWhere(Message.class, "username='" + escapeSql(userName)
				+ "' and msgState='0'");
		return listMsg.size();
	}

	public Message queryLastMsgUnRead(String userName) {
		if (db == null) {
			getDb();
		}
		List<Message> listMsg = db.findAllByWhere(Message.class, "username='"
				+ escapeSql(userName) + "' and msgState='0' order by save_time desc");
		// Results are ordered by save_time descending, so the first element is the most recently
		// saved unread message; an empty result gives null.
		if (listMsg.size() > 0) {
			return listMsg.get(0);
		} else {
			return null;
		}
	}

	public synchronized void updateMsgState(Message msg) {
		if (db == null) {
			getDb();
		}
		db.update(msg);
	}

	public void deleteMsgReaded3Day(String userName) {
		if (db == null) {
			getDb();
		}
		// 30 * 24 * 60 * 60 = 2,592,000 fits in an int, and the final 1000L makes the product a
		// long of 2,592,000,000 ms, so read messages saved more than 30 days ago are deleted.
		long saveTime = System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L;
		this.db.deleteByWhere(Message.class, "username='" + escapeSql(userName)
				+ "' and msgState='1' and save_time <" + saveTime);
		
	}
}
