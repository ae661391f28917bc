/*
 * Handles calls on a wrapped layer config object. For a getExperiment call whose layer id is
 * flagged as holding a custom value, it answers with an Experiment built from the group stored in
 * the local database. Every other call, and any layer without a usable stored group, is passed by
 * reflection to the wrapped object, unchanged.
 */
package com.duowan.kindsActivity.proxy;

import android.content.Context;

import com.duowan.kindsActivity.bean.GroupEntity;
import com.duowan.kindsActivity.bean.LayerEntity;
import com.duowan.kindsActivity.bean.ParamEntity;
import com.duowan.kindsActivity.sqlite.DBManager;
import com.duowan.kindsActivity.util.NewSettingStorageUtil;
import com.duowan.mobile.main.kinds.Logger;
import com.yy.abtest.model.Experiment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

class YYABTestClientProxy implements InvocationHandler {
    private static final String TAG = "YYABTestClientProxy";
    /**
     * The wrapped object answers every call that is not served from local data.
     */
    private Object target;
    private Context mContext;
    private DBManager mDBManager;

    /**
     * @param target  被代理的IExptLayerConfig对象
     */
    public YYABTestClientProxy(Object target, Context mContext) {
        super();
        this.target = target;
        this.mContext = mContext;
        mDBManager = DBManager.getInstance(mContext);
    }

    /**
     * 拦截getExperiment调用，若该layer设置了自定义分组则返回本地数据库中的分组配置
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        //args[0] 是getExperiment传入的layer id
        if ("getExperiment".equals(method.getName()) && NewSettingStorageUtil.INSTANCE.isCustomValueWithKey((String)args[0])) {
            //通过数据库拿到测试值
            LayerEntity layerEntity = mDBManager.queryLayer((String) args[0]);
            // There is no stored row for this layer, so the real config's result is used.
            if (layerEntity == null) {
                return method.invoke(target,args);
            } else {
                int groupIndex = layerEntity.getCurrentGroup();
                // A group index of zero or below means no local group was chosen.
                if (groupIndex <= 0) {
                    return method.invoke(target,args);
                } else {
                    GroupEntity entity = mDBManager.queryGroup(layerEntity.getCurrentGroup());
                    // A test id of zero or below gives nothing to report, so the call falls back
                    // to the real config.
                    if (entity.getTestId() > 0){
                        List<ParamEntity> paramEntities = entity.getParams();
                        JSONObject object = new JSONObject();//拼成一个json类型的数据
                        // Each param becomes one JSON key; if two params share a code,
                        // JSONObject.put keeps the later value.
                        for (ParamEntity param:paramEntities) {
                            object.put(param.getCode(),param.getValue());
                        }
                        Logger.INSTANCE.i(TAG,object.toString());
                        // The layer id comes from the stored row, and the group's test id is
                        // passed as a string.
                        return new Experiment(layerEntity.getLayerId(),String.valueOf(entity.getTestId()),object);
                    } else {
                        return method.invoke(target,args);
                    }
                }
            }
        } else{
            //通过反射执行原对象中的方法
            return method.invoke(target,args);
        }
    }
}
