/*
 * Keeps chat messages in the chat table and reads them back one conversation at a time. A
 * conversation is matched by its id appearing as either c_from or c_to. insert and insertList
 * create the table with their own SQL when tabbleIsExist reports it missing, then write rows. The
 * delete methods and both queries do nothing when the table is absent, and every method needs the
 * db handle open.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.ChatInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDao extends BaseDao {
	
	private SharedPreferences sp;
	private String uid;

	public UserDao(Context context) {
		super(context);
		// Both values are read once, at construction, so later changes to the stored preference
		// are not seen by this instance.
		sp = context.getSharedPreferences("uid", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
	}

	/**
	 * Writes one message row, creating the table first if tabbleIsExist reports it missing.
	 */
	public void insert(ChatInfo info) {
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.CHAT_TABLE)) {
				System.out.println("insert");
				ContentValues values = new ContentValues();
				values.put("c_from", info.c_from);
				values.put("c_to", info.c_to);
				values.put("c_message", info.c_message);
				values.put("c_crt_tm", info.c_crt_tm);
				db.insert(DbHelper.CHAT_TABLE, null, values);
			} else {
				// This schema must keep the column names that both queries and both delete methods
				// use; it is repeated in insertList, so the two copies must change together.
				StringBuilder sql = new StringBuilder();
				sql.append("create table "+DbHelper.CHAT_TABLE+"(");
				sql.append("c_from varchar(20),");
				sql.append("c_to varchar(20),");
				sql.append("c_crt_tm date ,");
				sql.append("c_message varchar(1000)");
				sql.append(")");
				db.execSQL(sql.toString());
				//insert values
				System.out.println("insert2");
				ContentValues values = new ContentValues();
				values.put("c_from", info.c_from);
				values.put("c_to", info.c_to);
				values.put("c_message", info.c_message);
				values.put("c_crt_tm", info.c_crt_tm);
				db.insert(DbHelper.CHAT_TABLE, null, values);
			}
		}
	}
	
	/**
	 * Each message is inserted on its own, with no transaction around them. An empty list writes
	 * nothing, but it still creates the table when it is missing.
	 */
	public void insertList(List<ChatInfo> chats) {
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.CHAT_TABLE)) {
				for (ChatInfo info : chats) {
					System.out.println("insert");
					ContentValues values = new ContentValues();
					values.put("c_from", info.c_from);
					values.put("c_to", info.c_to);
					values.put("c_message", info.c_message);
					values.put("c_crt_tm", info.c_crt_tm);
					db.insert(DbHelper.CHAT_TABLE, null, values);
				}
				
			} else {
				StringBuilder sql = new StringBuilder();
				sql.append("create table "+DbHelper.CHAT_TABLE+"(");
				sql.append("c_from varchar(20),");
				sql.append("c_to varchar(20),");
				sql.append("c_crt_tm date ,");
				sql.append("c_message varchar(1000)");
				sql.append(")");
				db.execSQL(sql.toString());
				//insert values
				for (ChatInfo info : chats) {
					System.out.println("insert2");
					ContentValues values = new ContentValues();
					values.put("c_from", info.c_from);
					values.put("c_to", info.c_to);
					values.put("c_message", info.c_message);
					values.put("c_crt_tm", info.c_crt_tm);
					db.insert(DbHelper.CHAT_TABLE, null, values);
				}
				
			}
		}
	}
	
	/**
	 * Matches on the message text alone, so every row with equal text is removed, in any
	 * conversation.
	 */
	public void delete(String c_message) {
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.CHAT_TABLE)) {
				db.delete(DbHelper.CHAT_TABLE, "c_message = ?", new String[] {c_message});
			}
		}
	}
	
	/**
	 * Removes the whole conversation: every row where chatId is the sender or the receiver.
	 */
	public void deleteAll(String chatId) {
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.CHAT_TABLE)) {
				db.delete(DbHelper.CHAT_TABLE, "c_from = ? or c_to = ?", new String[] {chatId,chatId});
			}
		}
	}
	
	/**
	 * The latest 20 messages of the conversation, oldest first. Ordering is on stored text, which
	 * matches time order for fixed-width values like yyyy-MM-dd HH:mm:ss; messages of the same
	 * second keep the order they were stored in.
	 */
	public List<ChatInfo> queryChatInfos(String currentChatId) {
		List<ChatInfo> lists = new ArrayList<ChatInfo>();
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.CHAT_TABLE)) {	
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The descending sort with a limit of "20" keeps only the newest 20 rows. The
				// cursor yields them newest first.
				Cursor cursor = db.query(DbHelper.CHAT_TABLE, new String[]{"c_from",
						"c_to","c_crt_tm","c_message"},
						"c_from =? or c_to =?", new String[] {currentChatId,currentChatId}, 
						null, null, "c_crt_tm desc, rowid desc",
						"20");
				if (cursor != null && cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						ChatInfo info = new ChatInfo();
						info.c_from = cursor.getString(0);
						info.c_to = cursor.getString(1);
						info.c_crt_tm = cursor.getString(2);
						info.c_message = cursor.getString(3);
						// Adding at index 0 reverses the cursor order: rows read as t3, t2, t1 end
						// up as [t1, t2, t3].
						lists.add(0, info);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} 
		}
		return lists;
	}
	
	/**
	 * Returns this conversation's messages from the last seven days, in ascending c_crt_tm order.
	 */
	public List<ChatInfo> queryHistoryChatInfos(String currentChatId) {
		List<ChatInfo> lists = new ArrayList<ChatInfo>();
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.CHAT_TABLE)) {	
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// messages of the last seven days
				Date date = new Date(System.currentTimeMillis() - 86400000*7);
				// The cutoff is now minus 7 × 86,400,000 = 604,800,000 ms, which fits in an int.
				// It is formatted in the device's default time zone as yyyy-MM-dd HH:mm:ss so that
				// datetime() can parse it.
				String crt_tm = format.format(date);
				System.out.println(crt_tm);
				// Only this conversation's messages from the cutoff on are returned. Rows whose
				// c_crt_tm datetime() cannot parse give NULL and are left out.
				Cursor cursor = db.query(DbHelper.CHAT_TABLE, new String[]{"c_from",
						"c_to","c_crt_tm","c_message"},
						"(c_from =? or c_to =?) and datetime(c_crt_tm) >= datetime(?) ", new String[] {currentChatId,currentChatId,crt_tm}, 
						null, null, "c_crt_tm asc",null);
				if (cursor != null && cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						ChatInfo info = new ChatInfo();
						info.c_from = cursor.getString(0);
						info.c_to = cursor.getString(1);
						info.c_crt_tm = cursor.getString(2);
						info.c_message = cursor.getString(3);
						lists.add(info);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} 
		}
		return lists;
	}
	
}
