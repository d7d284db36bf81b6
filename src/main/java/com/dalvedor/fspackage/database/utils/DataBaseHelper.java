/*
 * Opens the app's single SQLite database through one shared SQLiteOpenHelper, builds every table
 * in its version 3 form on a fresh install, and migrates older databases one version step at a
 * time. The rest of the class is thin wrappers. Each write helper runs one statement inside its
 * own transaction on the writable database, and the query helpers return cursors that the caller
 * must close. The constructor is private, so getInstance is the only way to obtain the helper.
 */
package com.dalvedor.fspackage.database.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvedor.fspackage.utils.ZBLog;

public class DataBaseHelper extends SQLiteOpenHelper {
    // 数据库名字
    private static final String DB_NAME = "fmpackage.db";
    // 数据库版本
    private static final int VERSION = 3;

    // 单例，database
    private static DataBaseHelper mInstance;

    // 单例模式，获得数据库
    public synchronized static DataBaseHelper getInstance(Context context) {
        // Only the first call creates the helper; later calls return it and ignore their context
        // argument. synchronized keeps two threads from each building one.
        if (mInstance == null)
            mInstance = new DataBaseHelper(context);
        return mInstance;
    }

    // 创建数据库
    private DataBaseHelper(Context context) {
        // Passing VERSION makes the framework run onCreate for a new file, or onUpgrade when the
        // stored version is lower, on the first getWritableDatabase call.
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * 检查指定表中是否包含特定字段
     *
     */
    private boolean isExistColumn(SQLiteDatabase db, String tablename, String column) {
        boolean result = false;
        try {
            // 只取列信息，不取数据
            Cursor mCursor = db.rawQuery("SELECT * FROM " + tablename + " LIMIT 0", null);
            // getColumnIndex gives -1 for a name the table lacks.
            if (mCursor.getColumnIndex(column) != -1) {
                result = true;
            }
        } catch (Exception Exp) {
            // Any error, such as a table that does not exist, is logged and leaves result false.
            ZBLog.e("... - existsColumnInTable",
                    "When checking whether a column exists in the table, an error occurred: "
                            + Exp.getMessage());
        }
        return result;
    }

    /**
     * Runs only for a database with no schema yet, so every table is built in its current form.
     * That is why notice already has istotal and bindingaccountmessage already exists, and no
     * migration step runs for a new install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 以下为建表操作
        String attSQL = "CREATE TABLE  if not exists attance (userid TEXT, attid TEXT, date TEXT, section NUMERIC, id INTEGER PRIMARY KEY, status NUMERIC, name TEXT, subject TEXT, classname TEXT)";
        db.execSQL(attSQL);

        // sql for class
        String classSQL = "CREATE TABLE class (classid TEXT, code TEXT, name TEXT, classname TEXT)";
        // This and the other plain CREATE TABLE statements would throw if their table existed; on
        // the empty database onCreate receives they don't.
        db.execSQL(classSQL);

        // sql for class_contacts
        String ccSql = "CREATE TABLE class_contacts (id TEXT, name TEXT, classid TEXT, code TEXT, phone TEXT, email TEXT, address TEXT, father_name TEXT, father_phone TEXT, father_unit TEXT, mother_name TEXT, mother_phone TEXT, monther_unit TEXT)";
        db.execSQL(ccSql);

        // sql for class_student
        String csSQL = "CREATE TABLE class_student (searcher_index TEXT, studentname TEXT, studentcode TEXT, studentid TEXT, classid TEXT, classname TEXT)";
        db.execSQL(csSQL);

        String commentSql = "CREATE TABLE comment (id TEXT, userid TEXT, code TEXT, cname TEXT, sname TEXT, date TEXT, content TEXT, yname TEXT)";
        db.execSQL(commentSql);

        // sql for curriculum
        String tbSql = "CREATE TABLE curriculum (subject TEXT, coursename TEXT, userid TEXT, classid TEXT, date NUMERIC, section NUMERIC, attribute TEXT)";
        db.execSQL(tbSql);

        // sql for exam
        String markSql = "CREATE TABLE exam (activate NUMERIC, userid TEXT, examname TEXT, examid TEXT)";
        db.execSQL(markSql);

        // sql for mail
        String sql = "CREATE TABLE mail (status NUMERIC, type NUMERIC, schoolcode TEXT, id TEXT, title TEXT, date TEXT, editor TEXT, content TEXT)";
        db.execSQL(sql);

        // sql for monthwage
        sql = "CREATE TABLE monthwage (monthid TEXT, monthname TEXT, userid TEXT)";
        db.execSQL(sql);

        sql = "CREATE TABLE mycomment (date TEXT, id TEXT, content TEXT, tname TEXT, yname TEXT, userid TEXT)";
        db.execSQL(sql);

        sql = "CREATE TABLE myperformance (date TEXT, content TEXT, userid TEXT, perfid TEXT, tname TEXT)";
        db.execSQL(sql);

        sql = "CREATE TABLE mytheacher_contact (email TEXT, phone TEXT, role TEXT, name TEXT, userid TEXT, id TEXT)";
        db.execSQL(sql);

        // This plain CREATE makes newscore, so the later "create table if not exists newscore"
        // finds it and does nothing; the column list here is the one that takes effect.
        sql = "CREATE TABLE newscore (no TEXT, stuid TEXT, classid TEXT, userid TEXT, code TEXT, name TEXT, examid TEXT, mark TEXT)";
        db.execSQL(sql);

        // sql for notice
        sql = "CREATE TABLE notice (id TEXT, title TEXT, userid TEXT, editorid TEXT, editor TEXT, pubDate TEXT, remark TEXT, read_status NUMERIC, schoolcode TEXT,istotal INTEGER DEFAULT 0)";
        // istotal defaults to 0, matching the column the version 3 step adds, so new and upgraded
        // databases end with the same notice columns.
        db.execSQL(sql);

        sql = "CREATE TABLE performance (studentname TEXT, perfid TEXT, userid TEXT, classname TEXT, teachername TEXT, content TEXT, date TEXT)";
        db.execSQL(sql);

        // sql for school_contacts
        sql = "CREATE TABLE school_contacts (userid TEXT, searcher_index TEXT, schoolcode TEXT, email TEXT, phone TEXT, id TEXT, name TEXT, department TEXT)";
        db.execSQL(sql);

        sql = "CREATE TABLE schooltable (pno TEXT, classid TEXT, classname TEXT, userid TEXT, date TEXT, attid TEXT)";
        db.execSQL(sql);

        sql = "CREATE TABLE teacher_class (userid TEXT, classid TEXT, classname TEXT)";
        db.execSQL(sql);

        sql = "CREATE TABLE teacher_student (userid TEXT, code TEXT, classid TEXT, classname TEXT, id TEXT, name TEXT)";
        db.execSQL(sql);

        // sql for userinfo
        sql = "CREATE TABLE userinfo (userid TEXT, schoolcode TEXT, logincode TEXT,mobile TEXT, realname TEXT, sex TEXT, usertype TEXT, classid TEXT, classname TEXT)";
        db.execSQL(sql);

        // sql for votes
        sql = "CREATE TABLE votes (type NUMERIC, userid TEXT, yesorno TEXT, voteid TEXT, votetitle TEXT, starttime TEXT, endtime TEXT, organizer TEXT, status NUMERIC)";
        db.execSQL(sql);

        sql = "CREATE TABLE work (userid TEXT,workid TEXT,classname TEXT,teachername TEXT,teacherid TEXT,content TEXT,subject TEXT,date TEXT)";
        db.execSQL(sql);

        sql = "create table if not exists chat(date varchar(20),chatobjectid varchar(20),userid varchar(20),name varchar(20),content varchar(200))";
        db.execSQL(sql);

        sql = "create table if not exists chatlist(count varchar(5),afterdate varchar(20),chatobjectid varchar(20),userid varchar(20),name varchar(20),aftercontent varchar(200),usertype INTEGER DEFAULT 1)";
        db.execSQL(sql);

        sql = "create table if not exists wagedetail(userid varchar(20),monthid varchar(20),key varchar(10),value varchar(10))";
        db.execSQL(sql);

        //sql for sendnotice
        sql = "create table if not exists sendnotice(userid varchar(20),id varchar(20),remark varchar(100),read_status int(5),title varchar(50),schoolcode varchar(20),editor varchar(10),pubDate varchar(20))";
        db.execSQL(sql);

        // Does nothing, because newscore already exists from the earlier CREATE in this method.
        sql = "create table if not exists newscore(stuid varchar(20),classid varchar(20),userid varchar(20),code varchar(10),name varchar(10),examid varchar(20),mark varchar(10),no varchar(5))";
        db.execSQL(sql);

        sql = "create table if not exists feature(userid varchar(20),url varchar(50),title varchar(50),date varchar(20),summary varchar(200),icon varchar(50),isreview varchar(2))";
        db.execSQL(sql);

        sql = "create table if not exists schoolcolumn(userid varchar(20),id varchar(20),name varchar(10),type varchar(2))";
        db.execSQL(sql);

        sql = "create table if not exists schoolcolumnlist(userid varchar(20),columnid varchar(20),url varchar(50),title varchar(50),date varchar(20),summary varchar(200),icon varchar(50),isreview varchar(2))";
        db.execSQL(sql);

        sql = "create table if not exists flagcount(userid varchar(20),count varchar(4),type varchar(2))";
        db.execSQL(sql);

        sql = "create table if not exists bind_userinfo(userid varchar(20),bind_count varchar(4),bind_schoolname varchar(20),bind_status varchar(2),islogin varchar(2),bind_schoolcode varchar(5),bind_type varchar(2),bind_id varchar(20),bind_name varchar(10),bind_loginname varchar(20),bind_pwd varchar(20))";
        db.execSQL(sql);

        //聊天表
        String createTable = "create table if not exists lastest_chat_msg (_id integer primary key autoincrement,userid text,username text,nickname text,targetID text,content text,chattype text,date datetime,badgecount integer)";
        db.execSQL(createTable);

        createTable = "create table if not exists chat_msg (_id integer primary key autoincrement,user text,username text,nickname text,reciver text,memberid text,content text,chattype text,date datetime,type text,msgtype integer,filename text,filesize text,filepath text,preview text,status text,read integer DEFAULT 0)";
        db.execSQL(createTable);

        //好友列表
        createTable = "create table if not exists friends_table (_id integer primary key autoincrement,user text,frienduser text,friendname text,friendcontact integer,friendstatus integer)";
        db.execSQL(createTable);

        //群组表
        createTable = "create table if not exists chat_group (_id integer primary key autoincrement,user text,groupID text,groupname text,groupnumber integer,groupimage text)";
        db.execSQL(createTable);

        //群组成员表
        createTable = "create table if not exists chat_group_member (_id integer primary key autoincrement,user text,groupID text,membername text,memberID text,memberimage text,role integer)";
        db.execSQL(createTable);

        //新作业列表
        createTable = "create table if not exists nwork (_id integer primary key autoincrement,userid text,id text,content text,subject text,tid text,tname text,date text,replyCount integer,supportCount integer,imgUrl text,audioUrl text,videoUrl text,annexStatus text)";
        db.execSQL(createTable);

        //作业附件表
        createTable = "create table if not exists workannex (_id integer primary key autoincrement,userid text,workid text,url text,size text,name text)";
        db.execSQL(createTable);

        //点赞列表
        createTable = "create table if not exists elect (_id integer primary key autoincrement,userid text,workid text,count integer,name text )";
        db.execSQL(createTable);

        //布置作业时模板列表
        createTable = "create table if not exists model(_id integer primary key autoincrement,userid text,name text,code text,no integer)";
        db.execSQL(createTable);

        //提交作业列表
        createTable = "create table if not exists submitnwork(_id integer primary key autoincrement,userid text,wid text,id text,content text,date text,uid text,uname text)";
        db.execSQL(createTable);

        //作业文件表
        createTable = "create table if not exists nworkfile(_id integer primary key autoincrement,userid text,workid text,url text,type integer)";
        db.execSQL(createTable);

        //空间列表
        createTable = "create table if not exists share (_id integer primary key autoincrement,userid text,id text,uid text,name text,sname text,content text,type integer,date text,reply integer,support integer,imgUrl text,audioUrl text,videoUrl text,annexStatus text)";
        db.execSQL(createTable);

        //动态列表
        createTable = "create table if not exists newfeature(_id integer primary key autoincrement,userid text,id text,url text,icon text,summary text,title text,date text,pcount integer,rcount integer,isreview integer)";
        db.execSQL(createTable);

        //班级空间
        createTable = "create table if not exists classspace (_id integer primary key autoincrement,userid text,id text,uid text,uname text,content text,date text,reply integer,support integer,imgUrl text)";
        db.execSQL(createTable);

        //礼物种类
        createTable = "create table if not exists gifttype (_id integer primary key autoincrement,userid text,id text,name text)";
        db.execSQL(createTable);

        //礼物列表
        createTable = "create table if not exists gift (_id integer primary key autoincrement,userid text,typeid text,id text,name text,url text,bless text,beannum integer)";
        db.execSQL(createTable);

        //收礼表
        createTable = "create table if not exists receivegift (_id integer primary key autoincrement,userid text,id text,pid text,pname text,date text,content text,tid text,tname text,gid text,name text,url text)";
        db.execSQL(createTable);

        //绑定账号关联用户消息表
        createTable = "create table if not exists bindingaccountmessage (_id integer primary key autoincrement,userid text,bindinguserid text,bindingusername text, messagecount text)";
        // Also created by the version 2 step. Both statements use "if not exists", so running
        // either against a database that has the table is harmless.
        db.execSQL(createTable);
    }

    /**
     * Update database to version 2.<br>
     * All changes between version 1 to 2 will upgrade from here.
     */
    private void updateDBToVersion2(SQLiteDatabase db) {
        //绑定账号关联用户消息表
        String createTable = "create table if not exists bindingaccountmessage (_id integer primary key autoincrement,userid text,bindinguserid text,bindingusername text, messagecount text)";
        // "if not exists" lets this pass when onUpgrade re-runs the step for a database already at
        // version 2.
        db.execSQL(createTable);
    }

    /**
     * Update database to version 3.<br>
     * All changes between version 2 to 3 will upgrade from here.
     */
    private void updateDBToVersion3(SQLiteDatabase db) {
        //通知表增加 istotal 字段
        String createTable = "ALTER TABLE notice ADD COLUMN istotal INTEGER DEFAULT 0";
        // ADD COLUMN gives every existing notice row the default 0. This statement has no
        // existence check, so it throws if notice already has istotal.
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The loop starts at oldVersion itself, so the step for the version the database is
        // already on runs again. From 1 to 3, version 1 hits default, then the version 2 and 3
        // steps run. From 2 to 3, the version 2 step re-runs as a no-op and then the column is
        // added. Any case here must therefore cope with a database already at its own version.
        for (int version = oldVersion; version <= newVersion; version++) {
            switch (version) {
                // use case to notice all the update version.
                case 2:
                    updateDBToVersion2(db);
                    break;
                case 3:
                    updateDBToVersion3(db);
                    break;
                // Version 1, and any number without a step, falls through here.
                default:
                    break;
            }
        }
    }

    /**
     * Each write helper follows one pattern. setTransactionSuccessful before endTransaction
     * commits. An exception skips that call, so endTransaction in finally rolls back and the
     * exception reaches the caller.
     */
    public void insert(String tableName, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing. That
            // value is dropped, so the caller isn't told whether a row was added.
            db.insert(tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs any single raw statement, not only inserts, with no bound arguments, so every value
     * must already be in the SQL text.
     */
    public void insert(String sql) throws SQLException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** sql 带有？占位符，以预编译方式向数据库插数据 */
    public void insert(String sql, String[] bindArgs) throws SQLException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each ? in sql takes the next bindArgs entry in order.
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** sql语句，没有预编译 */
    public void delete(String sql) throws SQLException {
        // Like insert(String), this runs whatever single statement it is given.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** sql预编译 */
    public void delete(String sql, String[] bindArgs) throws SQLException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 预编译
     *
     * @param sql
     * @param bindArgs
     * @throws SQLException
     */
    public void executeSQL(String sql, String[] bindArgs) throws SQLException {
        // Behaves exactly like the bound-argument insert, delete and update helpers. execSQL
        // returns no rows, so queries go through rawQueryquery instead.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every row and column of the table in no set order, outside any transaction. The
     * caller owns the cursor and must close it.
     */
    public Cursor query(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        return db.query(tableName, null, null, null, null, null, null);
    }

    /**
     * selectionArgs fill the ? placeholders in sql; the caller must close the returned cursor.
     */
    public Cursor rawQueryquery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * conditions is the WHERE clause without the keyword, with its ? marks filled from args; a
     * null conditions updates every row. The count of changed rows that update returns is not
     * passed on.
     */
    public void update(String tablename, ContentValues values, String conditions, String[] args) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.update(tablename, values, conditions, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A raw UPDATE with bound arguments, committed or rolled back as one statement like the other
     * write helpers.
     */
    public void update(String sql, String[] bindArgs) throws SQLException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

}
