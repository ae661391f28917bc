/*
 * Intercepts calls made through a dynamic proxy on the A/B test client's layer manager, and for
 * getExperiment can replace the library's answer with a group stored locally. When
 * NewSettingStorage marks the layer id as custom, the handler reads that layer from the DbManager
 * singleton and takes its selected group id. It then loads that group's params and builds an
 * Experiment from them. Every other method, and every case without a usable stored selection, is
 * forwarded unchanged to the wrapped target by reflection.
 */
package com.duowan.kindsActivity.abtest;

import android.content.Context;

import com.duowan.kindsActivity.bean.GroupEntity;
import com.duowan.kindsActivity.bean.LayerEntity;
import com.duowan.kindsActivity.bean.ParamEntity;
import com.duowan.kindsActivity.filter.NewSettingStorage;
import com.duowan.kindsActivity.sqlite.DbManager;
import com.duowan.mobile.main.kinds.Logger;
import com.yy.abtest.model.Experiment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 调用代理类
 * 反回正确的分组与参数
 */
final class AbTestProxyHandler implements InvocationHandler {
    /**
     * The original object the proxy replaced; every call not answered from the database is passed
     * on to it.
     */
    private Object target;
    private Context context;
    private DbManager dbManager;

    public AbTestProxyHandler(Object target, Context context) {
        this.target = target;
        this.context = context;
        // DbManager is a process-wide singleton, so this handler shares one open database with all
        // other code that uses it.
        this.dbManager = DbManager.getInstance(this.context);
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Calls are matched by method name alone, so any overload with this name is intercepted
        // and its first argument is cast to a String layer id.
        final String METHOD_NAME = "getExperiment";
        if (METHOD_NAME.equals(method.getName())) {
            String layerId = (String) args[0];
            //ISSUE:在自定义开关打开的情况下，从数据库内获取当前key对应的分组；默认返回设置中对应分组下的设置
            // Whether it is a custom SWITCH.
            if (NewSettingStorage.INSTANCE.isCustomValue(layerId)) {
                // getLayerById returns null unless exactly one row matches, so an unknown layer
                // falls back to the library's own result.
                LayerEntity layer = dbManager.getLayerById(layerId);
                if (layer == null) {
                    return method.invoke(target, args);
                } else {
                    // A current group of zero or less means no group was chosen locally; a layer
                    // stored with testId 0, for example, yields the library's result.
                    if (layer.getCurrentGroup() <= 0) {
                        return method.invoke(target, args);
                    } else {
                        //ISSUE:取当前key下面，选中的分组；分组内的参数将重新设置，如果分组未设置,则放回默认的值
                        GroupEntity groupEntity = dbManager.getGroupByTestId(layer.getCurrentGroup());
                        // getGroupByTestId returns an object even when no row matches, so a
                        // positive id is required here before its params are used.
                        if (groupEntity.getTestId() > 0) {
                            List<ParamEntity> paramEntityList = groupEntity.getParams();
                            JSONObject params = new JSONObject();
                            ParamEntity tempParam = null;
                            // Each param becomes one JSON entry keyed by its code; a later param
                            // with the same code overwrites the earlier one, because
                            // JSONObject.put replaces an existing key.
                            for (int i = 0; i < paramEntityList.size(); i++) {
                                tempParam = paramEntityList.get(i);
                                params.put(tempParam.getCode(), tempParam.getValue());
                            }
                            Logger.INSTANCE.log("YYABTestClientProxy", params.toString());
                            // The stored group id becomes the Experiment's group string; testId
                            // 42, for example, is passed as "42", together with the layer id and
                            // the built params.
                            return new Experiment(layer.getLayerId(), String.valueOf(groupEntity.getTestId()), params);
                        } else {
                            return method.invoke(target, args);
                        }
                    }
                }
            } else {
                return method.invoke(target, args);
            }
        }

        // Any method other than getExperiment reaches the wrapped object with its original
        // arguments.
        return method.invoke(target, args);
    }


}
