/*
 * Keeps the app's local SQLite store behind one shared instance. It holds saved servers,
 * file-transfer records, per-FUID timestamps that expire after three days, and chat messages. The
 * constructor opens the writable database once through OpenHelper, and every public instance
 * method is synchronized, so calls run one at a time. Save and load methods come in pairs that
 * read the same columns back with the same field mapping, so changing one side means changing the
 * other. Any schema version change drops every table and recreates it empty.
 */
package com.evrebex.liblink.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.model.ChatMessage;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.RemoteDevice;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkDatabase {

    /**
     * Created when the class is initialized, so the constructor's database open needs
     * RemoteControlBaseApplication to supply a context by then.
     */
    private static LinkDatabase linkDatabase = new LinkDatabase();
    /**
     * These names must match the literal CREATE statements in OpenHelper.onCreate. _serverid is
     * shared by t_server and t_transmit_infos, and _lasttime by t_server and fuid_record.
     */
    private final String columnId = "_id";
    private final String columnPassword = "_password";
    private final String columnServerId = "_serverid";
    private final String columnLastTime = "_lasttime";
    private final String columnIsChecked = "_ischecked";
    private final String columnTransmitState = "_transmitstate";
    private final String columnTransmitType = "_transmittype";
    private final String columnDeviceUuid = "_deviceuuid";
    private final String columnFilePath = "_filepath";
    private final String columnFileName = "_filename";
    private final String columnFileSize = "_filesize";
    private final String columnTransmitProgress = "_transmitprogress";
    private final String columnStartPosition = "_startposition";
    private final String tableServer = "t_server";
    private final String tableTransmitInfos = "t_transmit_infos";
    private final String tableFuidRecord = "fuid_record";
    /**
     * Columns of the messages table; each message query writes the table name inline instead of
     * using a constant.
     */
    private final String columnMsgId = "msg_id";
    private final String columnMsgTime = "msg_time";
    private final String columnImgUrl = "img_url";
    private final String columnMsgContent = "msg_content";
    private final String columnLinkContent = "link_content";
    private final String columnLinkUrl = "link_url";
    private final String columnMsgStatus = "msg_status";
    private final String columnNotifyId = "notify_id";
    private OpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Counts calls to openDatabase. Only the first call opens the database, and zero means the
     * open failed or never ran, which loadServers checks before querying.
     */
    private AtomicInteger openCount;
    /**
     * 3 * 24 * 3600 * 1000 = 259,200,000 ms, which fits in int arithmetic before it is widened to
     * long.
     */
    private final long expireMillis = 3 * 24 * 3600 * 1000;//超过3天的记录会被清理

    private LinkDatabase() {
        helper = null;
        database = null;
        openCount = new AtomicInteger();
        openDatabase();
    }

    /**
     * The field is already filled at class initialization, so the locked branch builds an instance
     * only when that field is null.
     */
    public static LinkDatabase getInstance() {
        if (null == linkDatabase) {
            synchronized (LinkDatabase.class) {
                if (null == linkDatabase) {
                    linkDatabase = new LinkDatabase();
                }
            }
        }
        return linkDatabase;
    }

    /**
     * Builds an OpenHelper on every call but calls getWritableDatabase only when the counter goes
     * from 0 to 1. On SQLException the counter is reset to 0 and null is returned. The constructor
     * ignores the return value, so database then stays null.
     */
    private LinkDatabase openDatabase() {
        LinkDatabase linkDatabase = this;
        helper = new OpenHelper(RemoteControlBaseApplication.getApplicationContext());
        try {
            if (openCount.incrementAndGet() == 1) {
                database = helper.getWritableDatabase();
            }
        } catch (SQLException e) {
            openCount.set(0);
            linkDatabase = null;
        }
        return linkDatabase;
    }

    /**
     * 装载已连接的服务器
     */
    public synchronized HashMap<String, RemoteDevice> loadServers() {

        HashMap<String, RemoteDevice> result = new HashMap<String, RemoteDevice>();
        // Returns an empty map when the open failed or never happened.
        if (openCount.get() != 0) {
            Cursor cursor = database.query(tableServer, new String[]{columnServerId, columnLastTime, columnPassword},
                    null, null, null, null, null);

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    String serverId = cursor.getString(cursor.getColumnIndexOrThrow(columnServerId));
                    String lastTime = cursor.getString(cursor.getColumnIndexOrThrow(columnLastTime));
                    String password = cursor.getString(cursor.getColumnIndexOrThrow(columnPassword));
                    RemoteDevice remoteDevice = new RemoteDevice();
                    // Parses the text that saveServer wrote with the same pattern. parse returns
                    // null when the text doesn't match, which leaves lastSeen null.
                    remoteDevice.lastSeen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastTime, new ParsePosition(
                            0));
                    remoteDevice.ipAddress = password;
                    // Keyed by _serverid, the table's primary key, so no entry overwrites another.
                    result.put(serverId, remoteDevice);
                }
                cursor.close();
            }
        }

        return result;

    }

    /**
     * 保存记录到数据库
     *
     * @param FUID
     * @return the row ID of the newly inserted row, -1 if an error occurred, or 0 if an existing record was updated
     */
    public synchronized long recordFuid(String FUID) {

        long id = 0;

        ContentValues values = new ContentValues();

        // Unlike t_server's formatted text, fuid_record stores epoch milliseconds, which lets
        // removeExpiredFuids compare them against a numeric cutoff.
        values.put(columnLastTime, System.currentTimeMillis());


        String[] whereArgs = {FUID};

        // Update first and insert only when no row matched. A FUID seen again just gets a fresh
        // time, so there is one row per FUID, its primary key.
        int updates = database.update(tableFuidRecord, values, "fuid=?", whereArgs);
        if (updates <= 0) {
            // The key is added only on the insert path, because the update uses it as the match
            // condition.
            values.put("fuid", FUID);
            id = database.insert(tableFuidRecord, null, values);
        }

        return id;

    }

    /**
     * 删除过期的记录，返回被删除的记录
     */
    public synchronized List<String> removeExpiredFuids() {

        List<String> result = new LinkedList<String>();
        long time = System.currentTimeMillis();
        // Example: now = 1,000,000,000,000 gives before = 999,740,800,000, so rows last touched
        // more than three days earlier are selected.
        long before = time - expireMillis;
        // Unlike the other methods, this one returns an empty list when database is null.
        if (database != null) {
            // Selecting all columns puts fuid at index 0, the first column in the table
            // definition, and getString(0) depends on that order.
            Cursor cursor = database.query(tableFuidRecord, null, columnLastTime + " <? ",
                    new String[]{before + ""}, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result.add(cursor.getString(0));
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }

                // Deletes run only after all keys have been read, one delete per key, so the
                // returned list names exactly the FUIDs removed.
                for (int i = 0; i < result.size(); i++) {
                    database.delete(tableFuidRecord, "fuid=?", new String[]{result.get(i)});
                }
            }

            cursor.close();
        }

        return result;

    }

    /**
     * 保存服务器信息
     *
     * @param ServierID
     * @param Password
     * @param IsChecked
     * @return the row ID of the newly inserted row, -1 if an error occurred, or 0 if an existing record was updated
     */
    public synchronized long saveServer(String ServierID, String Password, boolean IsChecked) {
        long id = 0;
        String[] whereArgs = {ServierID};
        ContentValues values = new ContentValues();
        Date nowTime = new Date();
        // The time is stored as text in this pattern, and loadServers parses it back with the same
        // pattern, so the two must stay in step.
        SimpleDateFormat dst = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strTime = dst.format(nowTime);
        values.put(columnPassword, Password);
        // The Java boolean is bound as 1 or 0.
        values.put(columnIsChecked, IsChecked);
        values.put(columnLastTime, strTime);
        // Same update-then-insert as recordFuid, keyed on _serverid: saving a known server
        // refreshes its password, flag and time.
        int updates = database.update(tableServer, values, "_serverid=?", whereArgs);
        if (updates <= 0) {
            values.put(columnServerId, ServierID);
            id = database.insert(tableServer, null, values);

        }
        return id;

    }

    /**
     * Saves the Transmit results
     *
     * @param fileRecords A list of TransmitFiles to save to DB
     * @return the row ID of the last inserted row, or -1 if an error occurred
     */
    public synchronized long saveTransmitInfos(ArrayList<FileRecord> fileRecords, String serverID) {
        // Stays -1 for an empty list, since no insert runs.
        long id = -1;
        ContentValues values = new ContentValues();
        // All inserts share one transaction, which is committed at endTransaction because
        // setTransactionSuccessful follows the loop.
        database.beginTransaction();
        for (int i = 0; i < fileRecords.size(); i++) {
            FileRecord fileRecord = fileRecords.get(i);

            // values is reused for every row and cleared each time, so no field carries over from
            // the previous record.
            values.clear();
            values.put(columnServerId, serverID);
            values.put(columnTransmitState, fileRecord.state);
            // title goes to _transmittype, subtitle to _deviceuuid, position to _transmitprogress
            // and lastModified to _startposition. loadTransmitInfos reads them back with the same
            // mapping.
            values.put(columnTransmitType, fileRecord.title);
            values.put(columnDeviceUuid, fileRecord.subtitle);
            values.put(columnFilePath, fileRecord.path);
            values.put(columnFileName, fileRecord.fileName);
            values.put(columnFileSize, fileRecord.size);
            values.put(columnTransmitProgress, fileRecord.position);
            values.put(columnStartPosition, fileRecord.lastModified);
            id = database.insert(tableTransmitInfos, null, values);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        return id;
    }

    /**
     * load the transmit results
     */
    public synchronized CopyOnWriteArrayList<FileRecord> loadTransmitInfos(String serverID, String transmitType) {
        CopyOnWriteArrayList<FileRecord> fileRecords = new CopyOnWriteArrayList<FileRecord>();
        // Rows must match both serverID and the type saved from FileRecord.title. They come back
        // in _id order, which is insertion order because _id autoincrements.
        Cursor cursor = database.query(tableTransmitInfos, null, columnServerId + "=? and " + columnTransmitType + "=?",
                new String[]{serverID, transmitType}, null, null, columnId);

        if (cursor == null) {
            return fileRecords;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    FileRecord fileRecord = new FileRecord();
                    fileRecord.state = cursor.getInt(cursor.getColumnIndexOrThrow(columnTransmitState));
                    fileRecord.title = cursor.getString(cursor.getColumnIndexOrThrow(columnTransmitType));
                    fileRecord.subtitle = cursor.getString(cursor.getColumnIndexOrThrow(columnDeviceUuid));
                    fileRecord.path = cursor.getString(cursor.getColumnIndexOrThrow(columnFilePath));
                    fileRecord.fileName = cursor.getString(cursor.getColumnIndexOrThrow(columnFileName));
                    fileRecord.size = cursor.getLong(cursor.getColumnIndexOrThrow(columnFileSize));
                    fileRecord.position = cursor.getInt(cursor.getColumnIndexOrThrow(columnTransmitProgress));
                    fileRecord.lastModified = cursor.getLong(cursor.getColumnIndexOrThrow(columnStartPosition));
                    fileRecords.add(fileRecord);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On a read error the records read so far are still returned; finally closes the
            // cursor on every path.
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return fileRecords;
    }

    /**
     * delete the transmit results
     */
    public synchronized int deleteTransmitInfos(String serverID) {

        // Removes every transfer record for the server across all transfer types and returns the
        // number of rows deleted.
        return database.delete(tableTransmitInfos, "_serverid=?", new String[]{serverID});
    }

    /**
     * 添加消息
     *
     * @param chatMessageList
     */
    public synchronized void saveMessages(ArrayList<ChatMessage> chatMessageList) {
        // Null or empty input returns before any transaction starts.
        if (chatMessageList == null || chatMessageList.isEmpty())
            return;
        ContentValues values = new ContentValues();
        try {
            database.beginTransaction();
            for (ChatMessage chatMessage : chatMessageList) {
                values.clear();
                values.put(columnMsgId, chatMessage.getMsgId());
                values.put(columnMsgTime, chatMessage.getMsgTime());
                values.put(columnImgUrl, chatMessage.getImgUrl());
                values.put(columnMsgContent, chatMessage.getMsgContent());
                values.put(columnLinkContent, chatMessage.getLinkContent());
                values.put(columnLinkUrl, chatMessage.getLinkUrl());
                // msg_status stores 0 for read and 1 for unread; loadMessages and the mark-read
                // methods use the same convention.
                values.put(columnMsgStatus, chatMessage.isRead() ? 0 : 1);
                values.put(columnNotifyId, chatMessage.getNotifyId());
                database.insert("messages", null, values);
            }
            // Reached only if the loop finishes. If an exception escapes, endTransaction in
            // finally rolls back every insert from this call.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 删除消息
     *
     * @param id
     * @return the number of rows affected if a whereClause is passed in, 0
     * otherwise. To remove all rows and get a count pass "1" as the
     * whereClause.
     */
    public synchronized int deleteMessage(long id) {
        // Matches the row _id, whereas markMessageRead and updateNotifyId match msg_id.
        int i = database.delete("messages", "_id = ?", new String[]{id + ""});
        return i;
    }

    /**
     * 删除所有消息
     *
     * @return the number of rows affected if a whereClause is passed in, 0
     * otherwise. To remove all rows and get a count pass "1" as the
     * whereClause.
     */
    public synchronized int deleteAllMessages() {
        int i = database.delete("messages", null, null);
        return i;
    }

    /**
     * 将消息标记为已读
     *
     * @param msgID
     * @return the number of rows affected
     */
    public synchronized int markMessageRead(long msgID) {
        ContentValues values = new ContentValues(1);
        values.put(columnMsgStatus, 0);
        return database.update("messages", values, "msg_id = ?", new String[]{msgID + ""});
    }

    /**
     * Marks every message read.
     *
     * @return the number of rows affected
     */
    public synchronized int markAllRead() {
        ContentValues values = new ContentValues(1);
        values.put(columnMsgStatus, 0);
        // With no where clause, every message row is updated.
        return database.update("messages", values, null, null);
    }

    /**
     * 更新消息对应的通知Id
     *
     * @param msgID
     * @param notifyId
     * @return the number of rows affected
     */
    public synchronized int updateNotifyId(long msgID, int notifyId) {
        ContentValues values = new ContentValues(1);
        values.put(columnNotifyId, notifyId);
        return database.update("messages", values, "msg_id = ?", new String[]{msgID + ""});
    }

    /**
     * 加载消息
     *
     * @param limit 一次加载多少条
     * @return 加载消息的ArrayList
     */
    public synchronized ArrayList<ChatMessage> loadMessages(long baseId, int limit) {
        ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
        Cursor cursor = null;
        try {
            // baseId -1 loads the newest page (msg_id <> -1); any other baseId loads older rows.
            // Example: baseId 500 and limit 20 return up to 20 messages with msg_id below 500,
            // highest first. Passing a page's lowest msg_id fetches the next older page.
            cursor = database.rawQuery("select * from messages where msg_id " + (baseId == -1 ? "<>" : "<") + " ? order by msg_id desc limit ?",
                    new String[]{baseId + "", limit + ""});
            if (cursor == null)
                return chatMessages;
            while (cursor.moveToNext()) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(cursor.getLong(cursor.getColumnIndexOrThrow(columnId)));
                chatMessage.setMsgId(cursor.getLong(cursor.getColumnIndexOrThrow(columnMsgId)));
                chatMessage.setMsgTime(cursor.getLong(cursor.getColumnIndexOrThrow(columnMsgTime)));
                chatMessage.setMsgContent(cursor.getString(cursor.getColumnIndexOrThrow(columnMsgContent)));
                chatMessage.setImgUrl(cursor.getString(cursor.getColumnIndexOrThrow(columnImgUrl)));
                chatMessage.setLinkContent(cursor.getString(cursor.getColumnIndexOrThrow(columnLinkContent)));
                chatMessage.setLinkUrl(cursor.getString(cursor.getColumnIndexOrThrow(columnLinkUrl)));
                // The inverse of saveMessages: status 0 means read.
                chatMessage.setRead(cursor.getInt(cursor.getColumnIndexOrThrow(columnMsgStatus)) == 0);
                chatMessage.setNotifyId(cursor.getInt(cursor.getColumnIndexOrThrow(columnNotifyId)));
                chatMessages.add(chatMessage);
            }
        } catch (Exception e) {
            // Exceptions are printed and the rows read so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return chatMessages;
    }

    /**
     * Opens db_documents at version 7. Any other stored version triggers onUpgrade or onDowngrade,
     * and both discard all data.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "db_documents";
        private static final int DATABASE_VERSION = 7;

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column names here must match the constants above. msg_id and msg_time are
            // declared long and read back with getLong.
            db.execSQL("create table t_server (_serverid text primary key,_password text,_lasttime text,_ischecked boolean  );");
            db.execSQL("create table t_transmit_infos (_id integer primary key autoincrement, _serverid text not null,_transmitstate integer not null,_transmittype text not null,_deviceuuid text not null,_filepath text not null,_filename text not null,_filesize integer not null,_transmitprogress integer not null,_startposition integer not null );");
            db.execSQL("create table if not exists fuid_record (fuid text primary key,_lasttime number  );");
            db.execSQL("create table messages (_id integer primary key autoincrement," +
                    "msg_id long,msg_time long,img_url text,msg_content text,link_content text,link_url text,msg_status integer,notify_id integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("Book", "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // t_documents is dropped even though onCreate never creates it; IF EXISTS makes the
            // drop a no-op when the table is absent.
            dropTable(db, "t_documents");
            dropTable(db, "t_server");
            dropTable(db, "t_transmit_infos");
            dropTable(db, "fuid_record");
            dropTable(db, "messages");
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("Book", "ondowngrade database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            dropTable(db, "t_documents");
            dropTable(db, "t_server");
            dropTable(db, "t_transmit_infos");
            dropTable(db, "fuid_record");
            dropTable(db, "messages");
            // Sets the requested version before the tables are rebuilt.
            db.setVersion(newVersion);
            onCreate(db);
        }

        private void dropTable(SQLiteDatabase db, String tableName) {
            // IF EXISTS keeps the statement from failing when the table is missing.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }
}
