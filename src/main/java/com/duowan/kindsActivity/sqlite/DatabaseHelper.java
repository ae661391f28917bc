/*
 * Creates and maintains the SQLite schema in abtest.db that stores A/B test layers, their groups,
 * and each group's params. ab_group.layer_id refers to ab_layer and ab_param.testId refers to
 * ab_group. ab_layer.testId holds the group currently selected for that layer. A version change
 * drops all three tables and rebuilds them empty. Each writable open turns on foreign key
 * enforcement.
 */
package com.duowan.kindsActivity.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.duowan.mobile.main.kinds.Logger;

/**
 * AB测试相关三个表的初始化
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * Raising this number makes onUpgrade run on existing installs, which discards every stored
     * row.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String LAYER_TABLE_NAME = "ab_layer";
    public static final String GROUP_TABLE_NAME = "ab_group";
    public static final String PARAM_TABLE_NAME = "ab_param";
    private static final String DATABASE_NAME = "abtest.db";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * DbManager uses this constructor; the other two let a caller choose another file name,
     * version or error handler.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.INSTANCE.log(TAG, "DatabaseHelper onCreate");
        StringBuffer layerSql = new StringBuffer();
        //create table ab_layer
        layerSql.append("CREATE TABLE [");
        layerSql.append(LAYER_TABLE_NAME);
        layerSql.append("] (");
        // layer_id is the text key that groups refer to; the testId column here records the
        // selected group and carries no foreign key, so it is not checked against ab_group.
        layerSql.append("[layer_id] TEXT NOT NULL PRIMARY KEY , ");
        layerSql.append("[layer_name] TEXT , ");
        layerSql.append("[testId] INTEGER)");
        db.execSQL(layerSql.toString());

        StringBuffer groupSql = new StringBuffer();
        // create table ab_group
        groupSql.append("CREATE TABLE [");
        groupSql.append(GROUP_TABLE_NAME);
        groupSql.append("] (");
        // A group's testId is its primary key, so one test id cannot appear under two layers.
        groupSql.append("[testId] INTEGER NOT NULL PRIMARY KEY, ");
        groupSql.append("[name] TEXT,");
        groupSql.append("[layer_id] TEXT,");
        groupSql.append("FOREIGN KEY (layer_id) REFERENCES ");
        groupSql.append(LAYER_TABLE_NAME);
        groupSql.append(" (");
        groupSql.append("layer_id");
        groupSql.append("))");
        db.execSQL(groupSql.toString());

        StringBuffer paramSql = new StringBuffer();
        // create table ab_param
        paramSql.append("CREATE TABLE [");
        paramSql.append(PARAM_TABLE_NAME);
        paramSql.append("] (");
        // Params get their own autoincrement row id, so the schema does not stop two rows from
        // sharing the same testId and code.
        paramSql.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        paramSql.append("[expermentId] INTEGER,");
        paramSql.append("[code] TEXT,");
        paramSql.append("[val] TEXT,");
        paramSql.append("[testId] INTEGER,");
        paramSql.append("FOREIGN KEY (testId) REFERENCES ");
        paramSql.append(GROUP_TABLE_NAME);
        paramSql.append(" (");
        paramSql.append("testId");
        paramSql.append("))");
        db.execSQL(paramSql.toString());


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the tables.
        if (oldVersion != newVersion) {
            Logger.INSTANCE.log(TAG, "DatabaseHelper onUpgrade");
            // Drops run from child to parent, param then group then layer, following the foreign
            // key chain.
            db.execSQL("DROP TABLE IF EXISTS" + " " + PARAM_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS" + " " + GROUP_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS" + " " + LAYER_TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.d(TAG, "DatabaseHelper onOpen");
        if (!db.isReadOnly()) {
            //Enable foreign key constraint
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
