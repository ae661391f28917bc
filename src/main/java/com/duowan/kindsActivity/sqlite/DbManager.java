/*
 * Stores and reads A/B test layers, groups and params through one writable database, opened once
 * by a lazily created singleton. insertLayers writes each layer, then its groups, then each
 * group's params, so parent rows exist before the children that refer to them. queryLayers
 * rebuilds the nested LayerEntity tree with one query per layer for its groups and one per group
 * for its params. The search, lookup and list methods all go through it. The update methods change
 * a layer's selected group or a group's param values in place, and resetTables wipes and recreates
 * the schema.
 */
package com.duowan.kindsActivity.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.duowan.kindsActivity.bean.GroupEntity;
import com.duowan.kindsActivity.bean.LayerEntity;
import com.duowan.kindsActivity.bean.ParamEntity;
import com.duowan.mobile.main.kinds.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理
 */
public class DbManager {
    private static final String TAG = "DatabaseHelper";
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DbManager instance;

    public static DbManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DbManager.class) {
                if (null == instance) {
                    // Only the first caller's context is used to build the database; later calls
                    // ignore their argument.
                    instance = new DbManager(context);
                }
            }
        }
        return instance;
    }

    private DbManager(Context context) {
        Logger.INSTANCE.log(TAG, "DBManager --> Constructor");
        databaseHelper = new DatabaseHelper(context);
        database = databaseHelper.getWritableDatabase();
    }

    /**
     * add layers with their groups and params
     *
     * @param layerList layers
     */
    public void insertLayers(List<LayerEntity> layerList) {
        Logger.INSTANCE.log(TAG, "DBManager --> add");
        try {
            // Each row gets its own short transaction, so rows written before a failure stay
            // committed; if a layer's third group breaks a constraint, the layer and its first two
            // groups remain.
            for (LayerEntity layer : layerList) {
                //insert data into layer table.
                database.beginTransaction();
                // Values bind in column order layer_id, layer_name, testId; a layer id already
                // present breaks the primary key and the exception ends the loop for all remaining
                // layers.
                database.execSQL("INSERT INTO " + DatabaseHelper.LAYER_TABLE_NAME + " VALUES( ?, ?,?)",
                        new Object[]{layer.getLayerId(),
                                layer.getLayerName(),
                                layer.getCurrentGroup()
                        });
                database.setTransactionSuccessful();
                database.endTransaction();

                List<GroupEntity> groupList = layer.getGroups();
                // add group data to group table
                for (GroupEntity group : groupList) {
                    database.beginTransaction();
                    // The group row takes layer_id from the enclosing layer, which points its
                    // foreign key at the row just inserted.
                    database.execSQL("INSERT INTO " + DatabaseHelper.GROUP_TABLE_NAME + " VALUES( ?,?,?)",
                            new Object[]{group.getTestId(),
                                    group.getName(),
                                    layer.getLayerId()
                            }
                    );
                    database.setTransactionSuccessful();
                    database.endTransaction();

                    List<ParamEntity> paramList = group.getParams();
                    for (ParamEntity param : paramList) {
                        database.beginTransaction();
                        // null fills the autoincrement _id; the other values follow expermentId,
                        // code, val, testId, with testId taken from the parent group.
                        database.execSQL("INSERT INTO " + DatabaseHelper.PARAM_TABLE_NAME + " VALUES( null,?,?,?,?)",
                                new Object[]{param.getExperimentId(),
                                        param.getCode(),
                                        param.getValue(),
                                        group.getTestId()
                                });
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When the failure comes from an insert, its transaction was begun but not marked
            // successful, so ending it here rolls back that single insert.
            database.endTransaction();
        }
    }

    /**
     * Drops child tables before parents, then recreates the empty schema through the helper's
     * onCreate on this same open connection.
     */
    public void resetTables() {
        database.execSQL("DROP TABLE IF EXISTS" + " " + DatabaseHelper.PARAM_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS" + " " + DatabaseHelper.GROUP_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS" + " " + DatabaseHelper.LAYER_TABLE_NAME);
        databaseHelper.onCreate(this.database);
    }

    /**
     * sql must return ab_layer rows with layer_id, layer_name and testId columns, since each row
     * is read by those names; args binds its placeholders in order and may be null when there are
     * none.
     */
    public List<LayerEntity> queryLayers(String sql, String[] args) {
        Logger.INSTANCE.log(TAG, "DBManager --> query");
        List<LayerEntity> layerList = new ArrayList<LayerEntity>();
        // 参数1为要执行的sql语句，参数二为sql语句中占位符参数的值，参数值在数组中的顺序要和占位符的位置对应
        Cursor layerCursor = database.rawQuery(sql, args);
        while (layerCursor.moveToNext()) {
            LayerEntity layer = new LayerEntity();
            layer.setLayerId(layerCursor.getString(layerCursor.getColumnIndex("layer_id")));
            layer.setLayerName(layerCursor.getString(layerCursor.getColumnIndex("layer_name")));
            // On a layer row, testId is the locally selected group id, not one of the layer's own
            // groups.
            layer.setCurrentGroup(layerCursor.getInt(layerCursor.getColumnIndex("testId")));
            //get groups from group table
            Cursor groupsCursor = database.rawQuery(
                    "SELECT * FROM ab_group where layer_id = ? ORDER BY testId ",
                    new String[]{layer.getLayerId()});
            // Groups arrive sorted by testId, so each layer's list is in ascending id order.
            List<GroupEntity> groupList = new ArrayList<GroupEntity>();
            while (groupsCursor.moveToNext()) {
                GroupEntity group = new GroupEntity();
                group.setName(groupsCursor.getString(groupsCursor.getColumnIndex("name")));
                group.setTestId(groupsCursor.getInt(groupsCursor.getColumnIndex("testId")));
                //get params from param table
                Cursor paramCursor = database.rawQuery(
                        "SELECT * FROM ab_param where testId = ?",
                        new String[]{String.valueOf(group.getTestId())});
                List<ParamEntity> paramList = new ArrayList<ParamEntity>();
                while (paramCursor.moveToNext()) {
                    ParamEntity p = new ParamEntity();
                    p.setCode(paramCursor.getString(paramCursor.getColumnIndex("code")));
                    p.setExperimentId(paramCursor.getInt(paramCursor.getColumnIndex("expermentId")));
                    p.setValue(paramCursor.getString(paramCursor.getColumnIndex("val")));
                    paramList.add(p);
                }
                // 设置
                group.setParams(paramList);
                groupList.add(group);
                // Each inner cursor is closed once its rows are copied, so at most three cursors
                // are open at a time.
                paramCursor.close();
            }
            layer.setGroups(groupList);
            groupsCursor.close();

            layerList.add(layer);
        }
        layerCursor.close();
        return layerList;
    }

    /**
     * close database
     */
    public void closeDB() {
        Logger.INSTANCE.log(TAG, "DBManager --> closeDB");
        database.close();
    }

    public List<LayerEntity> searchLayers(String key) {
        String sql = "SELECT * FROM ab_layer where layer_id like ? or layer_name like ? order by layer_name";
        // The key is wrapped in % wildcards and bound as a parameter, so it matches anywhere in
        // the id or name; key "btn", for example, matches layer id "home_btn_color".
        String[] args = {"%" + key + "%", "%" + key + "%"};
        return queryLayers(sql, args);
    }

    public LayerEntity getLayerById(String layerId) {
        String sql = "SELECT * FROM ab_layer where layer_id = ? ";
        String[] args = {layerId};
        List<LayerEntity> list = queryLayers(sql, args);
        // Any count other than one, including zero, returns null; layer_id is the primary key, so
        // more than one row cannot match.
        if (list.size() == 1) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * query all layers, return list
     *
     * @return List<LayerEntity>
     */
    public List<LayerEntity> getAllLayers() {
        String sql = "SELECT * FROM ab_layer ORDER BY layer_id ";
        // A null args array is allowed because this query has no placeholders.
        return queryLayers(sql, null);
    }

    /**
     * Rewrites all three columns of the row whose layer_id matches and returns the number of rows
     * changed, which is 0 when the id is unknown.
     */
    public int updateLayer(String layerId, String layerName, int currentGroup) {
        ContentValues cv = new ContentValues();
        cv.put("layer_id", layerId);
        cv.put("layer_name", layerName);
        cv.put("testId", currentGroup);
        String whereClause = "layer_id=?";
        String[] whereArgs = {layerId};
        return database.update(DatabaseHelper.LAYER_TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Only params that already exist for this testId and code get new values; a param with no
     * matching row is not inserted, and the update counts are discarded.
     */
    public void updateParams(int testId, List<ParamEntity> paramList) {
        for (ParamEntity param : paramList) {
            ContentValues cv = new ContentValues();
            String whereClause = "testId=? and code=?";
            String[] whereArgs = {String.valueOf(testId), param.getCode()};
            cv.put("code", param.getCode());
            cv.put("val", param.getValue());
            database.update(DatabaseHelper.PARAM_TABLE_NAME, cv, whereClause, whereArgs);
        }
    }

    public List<ParamEntity> getParamsByTestId(int testId) {
        //get params from param table
        Cursor paramCursor = database.rawQuery(
                "SELECT * FROM ab_param where testId = ?",
                new String[]{String.valueOf(testId)});
        List<ParamEntity> paramList = new ArrayList<ParamEntity>();
        while (paramCursor.moveToNext()) {
            ParamEntity p = new ParamEntity();
            p.setCode(paramCursor.getString(paramCursor.getColumnIndex("code")));
            p.setExperimentId(paramCursor.getInt(paramCursor.getColumnIndex("expermentId")));
            p.setValue(paramCursor.getString(paramCursor.getColumnIndex("val")));
            paramList.add(p);
        }
        paramCursor.close();

        return paramList;
    }

    /**
     * A new GroupEntity is returned even when no row matches, left with whatever its constructor
     * set; AbTestProxyHandler checks its testId before using it.
     */
    public GroupEntity getGroupByTestId(int testId) {

        Cursor groupsCursor = database.rawQuery(
                "SELECT * FROM ab_group where testId = ?",
                new String[]{String.valueOf(testId)});
        GroupEntity group = new GroupEntity();
        // testId is the primary key, so this loop runs at most once, loading params the same way
        // getParamsByTestId does.
        while (groupsCursor.moveToNext()) {

            group.setName(groupsCursor.getString(groupsCursor.getColumnIndex("name")));
            group.setTestId(groupsCursor.getInt(groupsCursor.getColumnIndex("testId")));
            //get params from param table
            Cursor paramCursor = database.rawQuery(
                    "SELECT * FROM ab_param where testId = ?",
                    new String[]{String.valueOf(group.getTestId())});
            List<ParamEntity> paramList = new ArrayList<ParamEntity>();
            while (paramCursor.moveToNext()) {
                ParamEntity p = new ParamEntity();
                p.setCode(paramCursor.getString(paramCursor.getColumnIndex("code")));
                p.setExperimentId(paramCursor.getInt(paramCursor.getColumnIndex("expermentId")));
                p.setValue(paramCursor.getString(paramCursor.getColumnIndex("val")));
                paramList.add(p);
            }
            // 设置
            group.setParams(paramList);
            paramCursor.close();
        }
        groupsCursor.close();
        return group;
    }

}
