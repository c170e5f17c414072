/*
 * Defines the SQLite schema behind the database manager: a lamp table, a one-off timer table, a
 * cycle timer table and a channel-count table.
 */
package com.brirerex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LedDatabase extends SQLiteOpenHelper {
	
	private final String TAG ="LedDatabase";
	
	public LedDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this once, when the database file does not exist yet, and all
		// four tables are created in one pass.
		Log.i(TAG,"create table start...");
		
		String sql_create_device = "CREATE TABLE smart_led"
				+ "(led_id INTEGER PRIMARY KEY AUTOINCREMENT,led_name varchar(20) ,led_uuid varchar(20) ,work_status integer, led_temperature integer, led_ip varchar(30), led_brightness varchar(30) )";
		String sql_create_timer = "CREATE TABLE smart_timer(timer_id INTEGER PRIMARY KEY AUTOINCREMENT,timer_start VARCHAR(10),timer_brightness VARCHAR(30) )";
		
		// The manager only ever reads and writes the row whose channel_id is 1.
		String sql_create_channel_num = " CREATE TABLE smart_channel(channel_id INTEGER PRIMARY KEY ,channel_num INTEGER )";
		
		String sql_create_cycle_timer = " CREATE TABLE cycle_timers(timer_id INTEGER PRIMARY KEY ,timer_minutes INTEGER ,timer_brightness VARCHAR(30) )";
		
		db.execSQL(sql_create_device);
		db.execSQL(sql_create_timer);
		db.execSQL(sql_create_channel_num);
		db.execSQL(sql_create_cycle_timer);
		
	}

	/**
	 * Nothing happens on upgrade; the manager opens version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
