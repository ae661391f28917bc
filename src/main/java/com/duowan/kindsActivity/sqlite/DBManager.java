/*
 * Stores A/B test layers, their groups and each group's parameters in three SQLite tables, and
 * reads them back as nested entity objects. One process-wide instance holds a single writable
 * database that its constructor opens, and every method uses that shared handle. Groups link to
 * layers by layer_id, while parameters link to groups by the group's testId. A layer row's own
 * testId column holds its currently selected group.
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
    private final static String TAG = "DatabaseHelper";

    private DatabaseHelper helper;

    private SQLiteDatabase db;

    /**
     * volatile lets the double-checked lock in getInstance hand a fully built DBManager to other
     * threads.
     */
    private static volatile DBManager instance;

    /**
     * Only the first call's context builds the helper; contexts passed on later calls are ignored
     * once the instance exists.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager(context);
                }
            }
        }

        return instance;
    }

    private DBManager(Context context) {
        Logger.INSTANCE.i(TAG,"DBManager --> Constructor");
        helper = new DatabaseHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        // 所以要确保context已初始化，我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    /**
     * 开启事务 插入数据
     * @param layerEntities 实体集
     */
    public void insert(List<LayerEntity> layerEntities) {
        Logger.INSTANCE.i(TAG,"DBManager --> add");
        db.beginTransaction(); // 开始事务
        // Any exception from the inserts is logged and swallowed, not rethrown. Because
        // setTransactionSuccessful is then skipped, endTransaction rolls back the whole batch, so
        // the tables stay as they were and the caller is not told.
        try {
            insertInternal(layerEntities);
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            Logger.INSTANCE.e(TAG,e);
        } finally {
            db.endTransaction(); // 处理完成
        }
    }

    /**
     * 插入数据
     * @param layerEntities
     */
    private void insertInternal(List<LayerEntity> layerEntities) {
        // Parameter _id values start again from 1 on every call and run on across all layers and
        // groups in the list; for example, two groups with 2 and 3 parameters get ids 1-2 and 3-5.
        int paramId = 1;
        for (LayerEntity layerEntity : layerEntities) {
            ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待插入的数据
            cv.put("layer_id",layerEntity.getLayerId()); // 添加要插入的数据
            cv.put("layer_name",layerEntity.getLayerName());
            cv.put("testId",layerEntity.getCurrentGroup());
            // SQLiteDatabase.insert returns -1 for a rejected row instead of throwing, so a failed
            // row neither stops the loop nor rolls back the transaction.
            db.insert("ab_layer",null,cv); // 执行插入操作
            List<GroupEntity> groupEntities = layerEntity.getGroups();
            for (GroupEntity groupEntity : groupEntities) {
                ContentValues cv1 = new ContentValues(); // 实例化一个ContentValues用来装载待插入的数据
                cv1.put("testId", groupEntity.getTestId());
                cv1.put("name",groupEntity.getName());
                // Each group carries its parent's layer_id, which is how queryALL finds it again.
                cv1.put("layer_id",layerEntity.getLayerId());
                db.insert("ab_group",null,cv1); // 执行插入操作
                List<ParamEntity> paramEntities = groupEntity.getParams();
                for (ParamEntity paramEntity : paramEntities) {
                    ContentValues cv2 = new ContentValues();
                    cv2.put("_id",paramId++);
                    cv2.put("expermentId",paramEntity.getExperimentId());
                    cv2.put("code",paramEntity.getCode());
                    cv2.put("val",paramEntity.getValue());
                    // Parameters are keyed only by the group's testId, and reads fetch them by
                    // that value alone.
                    cv2.put("testId",groupEntity.getTestId());
                    db.insert("ab_param",null,cv2);
                }
            }
        }

    }

    /**
     * 删除所有的层级场景信息
     */
    public void deleteAllTable() {
        // Unlike insert, this does not catch exceptions: they reach the caller after
        // endTransaction rolls back.
        db.beginTransaction();
        try {
            deleteAllTableInternal();
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚
        } finally {
            db.endTransaction(); // 处理完成
        }
    }

    /**
     * 删除所有的层级场景信息
     */
    private void deleteAllTableInternal() {
        // Rows are removed children first: parameters, then groups, then layers.
        db.delete("ab_param",null,null);
        db.delete("ab_group",null,null);
        db.delete("ab_layer",null,null);
    }

    /**
     * 重置数据库
     * @param layerEntities 数据实体集
     */
    public void resetData(List<LayerEntity> layerEntities) {
        // Clearing and reinserting share one transaction, so the tables end up holding either the
        // old data or the complete new set. On an exception nothing changes, and the exception
        // reaches the caller.
        db.beginTransaction(); // 开始事务
        try {
            deleteAllTableInternal();
            insertInternal(layerEntities);
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); // 处理完成
        }
    }

    /**
     * 查询所有符合条件的数据
     * @param sql sql语句
     * @param selectionArgs 查询参数
     * @return 符合条件的数据
     */
    public List<LayerEntity> queryALL(String sql,String[] selectionArgs) {
        Logger.INSTANCE.i(TAG,"DBManager --> query");
        List<LayerEntity> entities = new ArrayList<>();
        // The sql must return the layer_id, layer_name and testId columns of ab_layer, because
        // each row is read by those column names.
        Cursor layerCursor = db.rawQuery(sql,selectionArgs);
        while (layerCursor.moveToNext()) {
            LayerEntity layerEntity = new LayerEntity();
            layerEntity.setLayerId(layerCursor.getString(layerCursor.getColumnIndex("layer_id")));
            layerEntity.setLayerName(layerCursor.getString(layerCursor.getColumnIndex("layer_name")));
            layerEntity.setCurrentGroup(layerCursor.getInt(layerCursor.getColumnIndex("testId")));
            // The method runs one extra query per layer for its groups, ordered by testId, and one
            // per group for its parameters. For example, 2 layers with 3 groups each cost 1 + 2 +
            // 6 = 9 queries.
            Cursor groupCursor = db.rawQuery("SELECT * FROM ab_group where layer_id = ? ORDER BY testId ",new String[]{layerEntity.getLayerId()});
            List<GroupEntity> groupEntities = new ArrayList<>();
            while (groupCursor.moveToNext()) {
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setName(groupCursor.getString(groupCursor.getColumnIndex("name")));
                groupEntity.setTestId(groupCursor.getInt(groupCursor.getColumnIndex("testId")));
                Cursor paramCursor = db.rawQuery("SELECT * FROM ab_param where testId = ?",new String[]{String.valueOf(groupEntity.getTestId())});
                List<ParamEntity> paramEntities = new ArrayList<>();
                while (paramCursor.moveToNext()) {
                    ParamEntity paramEntity = new ParamEntity();
                    paramEntity.setCode(paramCursor.getString(paramCursor.getColumnIndex("code")));
                    paramEntity.setExperimentId(paramCursor.getInt(paramCursor.getColumnIndex("expermentId")));
                    paramEntity.setValue(paramCursor.getString(paramCursor.getColumnIndex("val")));
                    paramEntities.add(paramEntity);
                }
                groupEntity.setParams(paramEntities);
                groupEntities.add(groupEntity);
                paramCursor.close();
            }
            layerEntity.setGroups(groupEntities);
            groupCursor.close();
            entities.add(layerEntity);
        }
        layerCursor.close();
        return entities;
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // 释放数据库资源
        Logger.INSTANCE.i(TAG,"DBManager --> closeDB");
        // getInstance keeps returning this same instance with its closed handle, so call this only
        // when no further database access is needed.
        db.close();
    }

    /**
     * 模糊搜索
     * @param key 模糊搜索的关键词
     * @return 符合条件的实体数据集
     */
    public List<LayerEntity> search(String key) {
        String sql = "SELECT * FROM ab_layer where layer_id like ? or layer_name like ? order by layer_name";
        // The key is wrapped in % on both sides, so it matches any layer whose id or name contains
        // it. A % or _ inside the key acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII
        // case by default.
        return queryALL(sql,new String[]{"%" + key + "%","%" + key + "%"});
    }

    public LayerEntity queryLayer(String layerId) {
        String sql = "SELECT * FROM ab_layer where layer_id = ? ";
        List<LayerEntity> searchResult = queryALL(sql,new String[]{layerId});
        // Returns null both when no layer matches and when more than one row has the id.
        if (searchResult.size() == 1) {
            return searchResult.get(0);
        } else {
            return null;
        }
    }

    public List<LayerEntity> queryLayerList() {
        String sql = "SELECT * FROM ab_layer ORDER BY layer_id ";
        return queryALL(sql,null);
    }

    /**
     * layer_id is written back with the same value it is matched on, so only the name and the
     * selected testId change. Returns the number of rows updated, which is 0 for an unknown id;
     * groups and parameters are untouched.
     */
    public int updateLayer(String layerId,String layerName,int testId) {
        ContentValues cv = new ContentValues();
        cv.put("layer_id",layerId);
        cv.put("layer_name",layerName);
        cv.put("testId",testId);
        String whereClause = "layer_id=?";
        String[] whereArgs = {layerId};
        // update语句的参数二必须为ContentValues类型
        return db.update("ab_layer",cv,whereClause,whereArgs);
    }

    /**
     * Each parameter is updated separately, outside any transaction, and matched by group testId
     * and code. A code with no existing row updates nothing and is not inserted, and expermentId
     * is never changed.
     */
    public void updateCustomParam(int testId, List<ParamEntity> paramEntities) {
        for (ParamEntity paramEntity : paramEntities
                ) {
            ContentValues cv = new ContentValues();
            String whereClause = "testId=? and code=?";
            String[] whereArgs = {String.valueOf(testId), paramEntity.getCode()};
            cv.put("code", paramEntity.getCode());
            cv.put("val", paramEntity.getValue());
            db.update("ab_param", cv,whereClause,whereArgs);
        }

    }

    /**
     * Returns an empty list when the group has no parameters.
     */
    public List<ParamEntity> queryParam(int testId) {
        Cursor paramCursorLocal = db.rawQuery("SELECT * FROM ab_param where testId = ?",new String[]{String.valueOf(testId)});
        List<ParamEntity> paramEntities = new ArrayList<>();
        while (paramCursorLocal.moveToNext()) {
            ParamEntity paramEntity = new ParamEntity();
            paramEntity.setCode(paramCursorLocal.getString(paramCursorLocal.getColumnIndex("code")));
            paramEntity.setExperimentId(paramCursorLocal.getInt(paramCursorLocal.getColumnIndex("expermentId")));
            paramEntity.setValue(paramCursorLocal.getString(paramCursorLocal.getColumnIndex("val")));
            paramEntities.add(paramEntity);
        }
        paramCursorLocal.close();
        return paramEntities;
    }

    /**
     * Never returns null: if no group matches, the entity is returned with none of its setters
     * called. If several rows share the testId, the last row read wins.
     */
    public GroupEntity queryGroup(int testId) {
        Cursor groupCursorLocal = db.rawQuery("SELECT * FROM ab_group where testId = ?",new String[]{String.valueOf(testId)});
        GroupEntity groupEntity = new GroupEntity();
        while (groupCursorLocal.moveToNext()) {
            groupEntity.setName(groupCursorLocal.getString(groupCursorLocal.getColumnIndex("name")));
            groupEntity.setTestId(groupCursorLocal.getInt(groupCursorLocal.getColumnIndex("testId")));
            Cursor paramCursorLocal = db.rawQuery("SELECT * FROM ab_param where testId = ?",new String[]{String.valueOf(groupEntity.getTestId())});
            List<ParamEntity> paramEntities = new ArrayList<>();
            while (paramCursorLocal.moveToNext()) {
                ParamEntity paramEntity = new ParamEntity();
                paramEntity.setCode(paramCursorLocal.getString(paramCursorLocal.getColumnIndex("code")));
                paramEntity.setExperimentId(paramCursorLocal.getInt(paramCursorLocal.getColumnIndex("expermentId")));
                paramEntity.setValue(paramCursorLocal.getString(paramCursorLocal.getColumnIndex("val")));
                paramEntities.add(paramEntity);
            }
            groupEntity.setParams(paramEntities);
            paramCursorLocal.close();
        }
        groupCursorLocal.close();
        return groupEntity;
    }
}
