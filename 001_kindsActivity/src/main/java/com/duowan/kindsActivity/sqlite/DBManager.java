/*
 * Keeps one shared, writable SQLite connection and stores a three-level tree of layers, their
 * groups and each group's parameters in the tables ab_layer, ab_group and ab_param. insert writes
 * the tree parent-first, and deleteAllTable empties all three tables. queryALL rebuilds the tree
 * from any caller-supplied ab_layer query by running nested lookups: groups by layer_id, then
 * params by testId. The update methods change a layer row, or a group's param values matched by
 * code. The connection opens in the constructor and is shared by every method until closeDB closes
 * it.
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

public class DBManager {

    private static final String TAG = "DatabaseHelper";

    private DatabaseHelper helper;
    private SQLiteDatabase db;
    /**
     * volatile makes sure that a thread reading a non-null value in getInstance sees a fully
     * constructed DBManager.
     */
    private static volatile DBManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both constructing one. Only the first caller's
     * context is used; contexts passed later are ignored.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null)
                    instance = new DBManager(context);
            }
        }
        return instance;
    }

    private DBManager(Context context) {
        Logger.INSTANCE.i(TAG, "DBManager --> Constructor");
        helper = new DatabaseHelper(context);
        //因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        //所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    /**
     * add layers
     * 
     * @param layers
     */
    public void insert(List<LayerEntity> layers) {
        Logger.INSTANCE.i(TAG, "DBManager --> add");
        try {
            for (LayerEntity le : layers) {
                db.beginTransaction(); //开始事务
                // Values are inserted by position, so their order must match the table's column
                // order: id, name, current group.
                db.execSQL("INSERT INTO ab_layer VALUES( ?, ?,?)", new Object[] { le.getLayerId(), le.getLayerName(),
                        le.getCurrentGroup() });
                db.setTransactionSuccessful(); //设置事务成功完成
                db.endTransaction(); //结束事务
                List<GroupEntity> gEntities = le.getGroups();
                for (GroupEntity ge : gEntities) {
                    db.beginTransaction(); //开始事务
                    // The third value stores the owning layer's id, which queryALL uses to find
                    // this group.
                    db.execSQL("INSERT INTO ab_group VALUES( ?,?,?)", new Object[] { ge.getTestId(), ge.getName(),
                            le.getLayerId() });
                    db.setTransactionSuccessful(); //设置事务成功完成
                    db.endTransaction(); //结束事务
                    List<ParamEntity> pList = ge.getParams();
                    for (ParamEntity pe : pList) {
                        db.beginTransaction(); //开始事务
                        // The first column receives null. The last value is the owning group's
                        // testId, which queryParam and queryGroup match on.
                        db.execSQL("INSERT INTO ab_param VALUES( null,?,?,?,?)", new Object[] { pe.getExperimentId(),
                                pe.getCode(), pe.getValue(), ge.getTestId() });
                        db.setTransactionSuccessful(); //设置事务成功完成
                        db.endTransaction(); //结束事务
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // This ends the transaction that the failing statement opened without marking it
            // successful, so only that row is rolled back and the remaining rows are skipped.
            db.endTransaction();
        }
    }

    /**
     * delete old layer；
     */
    public void deleteAllTable() {
        // Child tables are emptied before parent tables. The three deletes run outside any
        // transaction, so a failure can leave some tables emptied and others not.
        db.execSQL("DELETE FROM ab_param");
        db.execSQL("DELETE FROM ab_group");
        db.execSQL("DELETE FROM ab_layer");
    }

    /**
     * The sql must select ab_layer rows that include the layer_id, layer_name and testId columns.
     * The method issues 1 + L + G queries for L layers and G groups, so 2 layers with 3 groups
     * each take 9 queries. Groups are ordered by testId, and the order of layers comes from the
     * caller's sql.
     */
    public List<LayerEntity> queryALL(String sql, String[] args) {
        Logger.INSTANCE.i(TAG, "DBManager --> query");
        List<LayerEntity> layerList = new ArrayList<>();
        Cursor srcCursor = db.rawQuery(sql, args);
        while (srcCursor.moveToNext()) {
            LayerEntity layer = new LayerEntity();
            layer.setLayerId(srcCursor.getString(srcCursor.getColumnIndex("layer_id")));
            layer.setLayerName(srcCursor.getString(srcCursor.getColumnIndex("layer_name")));
            // A layer's current group is the testId column of its own ab_layer row.
            layer.setCurrentGroup(srcCursor.getInt(srcCursor.getColumnIndex("testId")));
            String sqlgroup = "SELECT * FROM ab_group where layer_id = ? ORDER BY testId ";
            String[] argsgroup = { layer.getLayerId() };
            Cursor groupCursor = db.rawQuery(sqlgroup, argsgroup);
            List<GroupEntity> groupList = new ArrayList<>();
            while (groupCursor.moveToNext()) {
                GroupEntity group = new GroupEntity();
                group.setName(groupCursor.getString(groupCursor.getColumnIndex("name")));
                group.setTestId(groupCursor.getInt(groupCursor.getColumnIndex("testId")));
                String sqlParam = "SELECT * FROM ab_param where testId = ?";
                String[] argsParam = { String.valueOf(group.getTestId()) };
                Cursor paramCursor = db.rawQuery(sqlParam, argsParam);
                List<ParamEntity> paramList = new ArrayList<>();
                while (paramCursor.moveToNext()) {
                    ParamEntity param = new ParamEntity();
                    param.setCode(paramCursor.getString(paramCursor.getColumnIndex("code")));
                    param.setExperimentId(paramCursor.getInt(paramCursor.getColumnIndex("expermentId")));
                    param.setValue(paramCursor.getString(paramCursor.getColumnIndex("val")));
                    paramList.add(param);
                }
                group.setParams(paramList);
                groupList.add(group);
                // Each inner cursor is closed once its rows have been copied, before the outer
                // cursor moves on.
                paramCursor.close();

            }
            layer.setGroups(groupList);
            groupCursor.close();
            layerList.add(layer);

        }
        srcCursor.close();
        return layerList;
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        Logger.INSTANCE.i(TAG, "DBManager --> closeDB");
        db.close();
    }

    public List<LayerEntity> search(String search) {
        String sql = "SELECT * FROM ab_layer where layer_id like ? or layer_name like ? order by layer_name";
        // Wrapping the term in % turns it into a substring match on id or name. Any % or _ inside
        // the term also acts as a LIKE wildcard.
        String[] args = { "%" + search + "%", "%" + search + "%" };
        List<LayerEntity> searchList = queryALL(sql, args);
        return searchList;
    }

    public LayerEntity queryLayer(String layerId) {
        String sql = "SELECT * FROM ab_layer where layer_id = ? ";
        String[] args = { layerId };
        List<LayerEntity> layerList = queryALL(sql, args);
        // Returns null both when no row matches and when more than one row matches.
        if (layerList.size() == 1) {
            return layerList.get(0);
        }
        return null;
    }

    public List<LayerEntity> queryLayerList() {
        String sql = "SELECT * FROM ab_layer ORDER BY layer_id ";

        return queryALL(sql, null);
    }

    /**
     * Returns the number of rows changed, so 0 means the layerId was not found. layer_id is
     * rewritten with its own value.
     */
    public int updateLayer(String layerId, String layerName, int testId) {
        ContentValues cv = new ContentValues();
        cv.put("layer_id", layerId);
        cv.put("layer_name", layerName);
        cv.put("testId", testId);
        String where = "layer_id=?";
        String[] whereValue = { layerId };
        return db.update("ab_layer", cv, where, whereValue);
    }

    /**
     * Each param is matched by group testId plus code. A code with no matching row updates nothing
     * and adds no row. The updates run one by one with no transaction.
     */
    public void updateCustomParam(int testId, List<ParamEntity> list) {
        for (ParamEntity entity : list) {
            ContentValues cv = new ContentValues();
            String where = "testId=? and code=?";
            String[] whereValue = { String.valueOf(testId), entity.getCode() };
            cv.put("code", entity.getCode());
            cv.put("val", entity.getValue());
            db.update("ab_param", cv, where, whereValue);
        }
    }

    /**
     * Returns a flat list for one group, with the same field mapping as queryALL.
     */
    public List<ParamEntity> queryParam(int testId) {
        String sqlParam = "SELECT * FROM ab_param where testId = ?";
        String[] argsParam = { String.valueOf(testId) };
        Cursor paramCursor = db.rawQuery(sqlParam, argsParam);
        List<ParamEntity> paramList = new ArrayList<>();
        while (paramCursor.moveToNext()) {
            ParamEntity param = new ParamEntity();
            param.setCode(paramCursor.getString(paramCursor.getColumnIndex("code")));
            param.setExperimentId(paramCursor.getInt(paramCursor.getColumnIndex("expermentId")));
            param.setValue(paramCursor.getString(paramCursor.getColumnIndex("val")));
            paramList.add(param);
        }
        paramCursor.close();
        return paramList;
    }

    public GroupEntity queryGroup(int testId) {
        String sqlgroup = "SELECT * FROM ab_group where testId = ?";
        String[] argsgroup = { String.valueOf(testId) };
        Cursor groupCursor = db.rawQuery(sqlgroup, argsgroup);
        // The group is created before the loop, so a testId with no row still returns a non-null
        // group with nothing set. If several rows share the testId, each pass overwrites the
        // group, and the last row wins.
        GroupEntity group = new GroupEntity();
        while (groupCursor.moveToNext()) {

            group.setName(groupCursor.getString(groupCursor.getColumnIndex("name")));
            group.setTestId(groupCursor.getInt(groupCursor.getColumnIndex("testId")));
            String sqlParam = "SELECT * FROM ab_param where testId = ?";
            String[] argsParam = { String.valueOf(group.getTestId()) };
            Cursor paramCursor = db.rawQuery(sqlParam, argsParam);
            List<ParamEntity> paramList = new ArrayList<>();
            while (paramCursor.moveToNext()) {
                ParamEntity param = new ParamEntity();
                param.setCode(paramCursor.getString(paramCursor.getColumnIndex("code")));
                param.setExperimentId(paramCursor.getInt(paramCursor.getColumnIndex("expermentId")));
                param.setValue(paramCursor.getString(paramCursor.getColumnIndex("val")));
                paramList.add(param);
            }
            group.setParams(paramList);
            paramCursor.close();

        }
        groupCursor.close();
        return group;
    }
}
