/*
 * Wraps one shared SQLite helper with create, read, update and delete calls for lamps, one-off
 * timers, cycle timers and a stored channel count. Each data method takes a database handle from
 * the helper, builds a query or ContentValues, and turns the affected row count or insert id into
 * a boolean, a list or an object. The helper is built on the first getLedDBManager call from the
 * application context, so that context must exist by then. Exceptions inside the try blocks are
 * caught and reported as false, an empty or partial list, or a default object rather than thrown.
 */
package com.brirerex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brirerex.SmartLedApplication;
import com.brirerex.bean.CycleTimer;
import com.brirerex.bean.Led;
import com.brirerex.bean.Timer;

import java.util.ArrayList;

public class LedDBManager {

    /**
     * Created on the first getLedDBManager call and then returned to every later caller.
     */
    private static LedDBManager ledDBManager = null;
    /**
     * Static so all callers share one helper; closeDatabase closes it but keeps this reference,
     * and a later getReadableDatabase on the helper opens the database again.
     */
    private static LedDatabase ledDatabase = null;

    private final String TAG = "LedDBManager";

    private LedDBManager() {
        Log.d(TAG, "*********new LedDatabase : SmartLed***************");
        // Version 1 is the schema version; on the first open of a new file the helper's onCreate
        // builds all four tables.
        ledDatabase = new LedDatabase(SmartLedApplication.context, SmartLedApplication.LEDDATABASE_NAME, null, 1);
    }

    public static LedDBManager getLedDBManager() {
        if (ledDBManager == null) {
            ledDBManager = new LedDBManager();
        }
        return ledDBManager;
    }

    public void closeDatabase() {
        try {

            // Any error while closing is printed and swallowed, so callers get no signal.
            ledDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads every smart_led row into a new Led; numeric columns are fetched as strings and parsed
     * with Integer.parseInt.
     */
    public ArrayList<Led> getLeds() {
        ArrayList<Led> ledList = new ArrayList<>();
        String sql = "select * from smart_led ";
        SQLiteDatabase db = ledDatabase.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        try {
            // The catch below is empty, so a row that fails to parse ends the loop silently and
            // the list holds only the rows read before it.
            while (cursor.moveToNext()) {
                Led led = new Led();
                led.setLedID(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("led_id"))));
                led.setLedName(cursor.getString(cursor
                        .getColumnIndex("led_name")));
                led.setLedUUID(cursor.getString(cursor
                        .getColumnIndex("led_uuid")));
                led.setWorkStatus(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("work_status"))));
                led.setLedTemperature(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("led_temperature"))));
                led.setLedIP(cursor.getString(cursor.getColumnIndex("led_ip")));
                led.setBrightness(cursor.getString(cursor
                        .getColumnIndex("led_brightness")));
                ledList.add(led);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        return ledList;

    }

    /**
     * Returns a new Led even when no row matches, with its fields left at Led's defaults, so a
     * missing id is not signalled by null.
     */
    public Led getLeds(int ledID) {
        Led led = new Led();
        // The id is compared as quoted text; the INTEGER affinity of led_id converts '5' to 5, so
        // the match still works. led_id is the primary key, so at most one row comes back.
        String sql = "select * from smart_led where led_id ='" + ledID + "'";
        SQLiteDatabase db = ledDatabase.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        try {
            while (cursor.moveToNext()) {

                led.setLedID(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("led_id"))));
                led.setLedName(cursor.getString(cursor
                        .getColumnIndex("led_name")));
                led.setLedUUID(cursor.getString(cursor
                        .getColumnIndex("led_uuid")));
                led.setWorkStatus(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("work_status"))));
                led.setLedTemperature(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("led_temperature"))));
                led.setLedIP(cursor.getString(cursor.getColumnIndex("led_ip")));
                led.setBrightness(cursor.getString(cursor
                        .getColumnIndex("led_brightness")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return led;

    }

    /**
     * Inserts a lamp only when no row already has ledUUID; a duplicate UUID returns false without
     * writing. led_brightness stays null and led_id comes from AUTOINCREMENT.
     */
    public boolean addLed(String ledName, String ledUUID, int ledTemp,
                          int workStatus, String ledIP) {
        boolean bSuccess = false;

        try {
            String sql = "select * from smart_led where led_uuid=?";
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ledUUID)});

            // moveToNext is false only for an empty result, which means the UUID is not stored
            // yet.
            if (!cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("led_name", ledName);
                contentValues.put("led_uuid", ledUUID);
                contentValues.put("led_temperature", ledTemp);
                contentValues.put("work_status", workStatus);
                contentValues.put("led_ip", ledIP);
                // insert returns -1 on failure, which is the only insert result treated as false.
                if (-1L != ledDatabase.getWritableDatabase().insert(
                        "smart_led", null, contentValues)) {

                    bSuccess = true;
                }

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bSuccess;
    }

    /**
     * Overwrites every editable column of one lamp but leaves led_uuid alone; true only when
     * exactly one row changed, so an unknown ledID gives false.
     */
    public boolean updateLed(int ledID, String ledName, int ledTemp,
                             int workStatus, String ledIP, String brightness) {
        boolean result = true;
        try {
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("led_name", ledName);
            cv.put("led_temperature", ledTemp);
            cv.put("work_status", workStatus);
            cv.put("led_ip", ledIP);
            cv.put("led_brightness", brightness);
            String[] args = {String.valueOf(ledID)};
            int num = db.update("smart_led", cv, "led_id=?", args);
            if (num != 1) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Changes only work_status, with the same one-row rule as updateLed deciding the result.
     */
    public boolean updateWorkStatus(int ledID, int workStatus) {
        boolean result = true;
        try {
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("work_status", workStatus);
            String[] args = {String.valueOf(ledID)};
            int num = db.update("smart_led", cv, "led_id=?", args);
            if (num != 1) {
                result = false;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Deletes by primary key; an id that is already gone affects zero rows and returns false.
     */
    public boolean deleteLed(int ledID) {
        boolean result = true;
        try {
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            String[] args = {String.valueOf(ledID)};
            int num = db.delete("smart_led", "led_id =? ", args);
            if (num != 1) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Adds a one-off timer with no duplicate check, so the same start time and brightness can be
     * stored twice.
     */
    public boolean addTimer(String startTime, String brightness) {
        boolean bSuccess = false;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("timer_start", startTime);
            contentValues.put("timer_brightness", brightness);
            if (-1L != ledDatabase.getWritableDatabase().insert(
                    "smart_timer", null, contentValues)) {
                bSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bSuccess;

    }

    /**
     * Lists all one-off timers; a parse failure is printed here, and the rows read before it are
     * still returned.
     */
    public ArrayList<Timer> getTimer() {
        ArrayList<Timer> timerList = new ArrayList<>();
        String sql = "select * from smart_timer ";
        SQLiteDatabase db = ledDatabase.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Timer timer = new Timer();
                timer.setTimerID(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("timer_id"))));
                timer.setStartTime(cursor.getString(cursor
                        .getColumnIndex("timer_start")));
                timer.setBrightness(cursor.getString(cursor
                        .getColumnIndex("timer_brightness")));
                timerList.add(timer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return timerList;

    }

    /**
     * True only when exactly one row had timerID; both columns are overwritten together.
     */
    public boolean updateTimer(int timerID, String startTime, String brightness) {
        boolean result = true;
        try {
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("timer_start", startTime);
            cv.put("timer_brightness", brightness);
            String[] args = {String.valueOf(timerID)};
            int num = db.update("smart_timer", cv, "timer_id=?", args);
            if (num != 1) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Zero rows deleted, as for an unknown timerID, gives false.
     */
    public boolean deleteTimer(int timerID) {
        boolean result = true;
        try {
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            String[] args = {String.valueOf(timerID)};
            int num = db.delete("smart_timer", "timer_id =? ", args);
            if (num != 1) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 设置最大通道数
     */
    public boolean setChannelNum(int channelNum) {
        // Updates the single row with channel_id 1; if getChannelNum has never run, that row does
        // not exist, zero rows change and the result is false.
        boolean result = true;
        try {
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("channel_num", channelNum);
            String[] args = {String.valueOf(1)};
            int num = db.update("smart_channel", cv, "channel_id=?", args);
            if (num != 1) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 获取最大通道数
     */
    public int getChannelNum() {
        // Zero doubles as no row yet: a missing row, a stored 0 or a parse error all lead to the
        // insert below.
        int channelNum = 0;
        String sql = "select * from smart_channel where channel_id ='1'";
        SQLiteDatabase db = ledDatabase.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            // channel_id is the primary key, so this loop reads at most one row.
            while (cursor.moveToNext()) {
                channelNum = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("channel_num")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        if (channelNum == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("channel_id", 1);
            // The first call stores 3 channels and returns them, as later calls read back.
            contentValues.put("channel_num", 3);
            // If row 1 already exists but holds 0, for example after setChannelNum(0), this insert
            // hits the primary key, insert returns -1 and the method returns 0.
            if (-1L == ledDatabase.getWritableDatabase().insert(
                    "smart_channel", null, contentValues)) {
                channelNum = 0;
            } else {
                channelNum = 3;
            }
        }

        return channelNum;
    }

    /**
     * timer_id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns one more than the
     * largest current id and may reuse the id of the highest row once it is deleted.
     */
    public boolean addCycleTimer(int minutes, String brightness) {
        boolean bSuccess = false;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("timer_minutes", minutes);
            contentValues.put("timer_brightness", brightness);
            if (-1L != ledDatabase.getWritableDatabase().insert(
                    "cycle_timers", null, contentValues)) {
                bSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bSuccess;

    }

    /**
     * Lists cycle timers in cursor order; timer_id and timer_minutes are read as text and parsed,
     * so a stored 30 comes back as "30" and becomes 30.
     */
    public ArrayList<CycleTimer> getCycleTimers() {
        ArrayList<CycleTimer> cycleTimers = new ArrayList<>();
        String sql = "select * from cycle_timers";
        SQLiteDatabase db = ledDatabase.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                CycleTimer cycleTimer = new CycleTimer();
                cycleTimer.setId(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("timer_id"))));
                cycleTimer.setMinutes(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("timer_minutes"))));
                cycleTimer.setBrightness(cursor.getString(cursor.getColumnIndex("timer_brightness")));
                cycleTimers.add(cycleTimer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return cycleTimers;
    }

    /**
     * Overwrites minutes and brightness together; true only when exactly one row had timerID.
     */
    public boolean updateCycleTimer(int timerID, int minutes, String brightness) {
        boolean result = true;
        try {
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("timer_minutes", minutes);
            cv.put("timer_brightness", brightness);
            String[] args = {String.valueOf(timerID)};
            int num = db.update("cycle_timers", cv, "timer_id=?", args);
            if (num != 1) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * An id with no row deletes nothing and returns false.
     */
    public boolean deleteCycleTimer(int timerID) {
        boolean result = true;
        try {
            SQLiteDatabase db = ledDatabase.getReadableDatabase();
            String[] args = {String.valueOf(timerID)};
            int num = db.delete("cycle_timers", "timer_id =? ", args);
            if (num != 1) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
