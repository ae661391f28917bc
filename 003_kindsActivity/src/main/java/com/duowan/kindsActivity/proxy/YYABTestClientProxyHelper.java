/*
 * Replaces the A/B test SDK's layer config manager with a dynamic proxy so that experiment data
 * can be simulated. The current mLayerConfigManager value is read from the YYABTestClient held by
 * YYABTestSDK. It is wrapped in a YYABTestClientProxy and written back into the same field.
 */
package com.duowan.kindsActivity.proxy;

import android.content.Context;

import com.duowan.mobile.main.kinds.Logger;
import com.yy.abtest.YYABTestSDK;
import com.yy.abtest.core.YYABTestClient;

import java.lang.reflect.Proxy;

/**
 * 动态设置 YYABTestSDK 中YYABTestClient 中的 mLayerConfigManager 从而实现模拟数据的效果
 */

public class YYABTestClientProxyHelper {
    private final static String TAG = "YYABTestClientProxyHelper";

    /**
     * 切换YYABTestClient 的proxy 目的是替换 mLayerConfigManager对象 从而实现ABTest 数据初始化
     * @param context 需要全局上下文，否则会内存泄漏
     * @throws ClassNotFoundException 异常
     */
    public static void proxyABTestClientInstance(Context context) throws ClassNotFoundException {

        Logger.INSTANCE.i(TAG,"set proxy");
        Object layerConfigManager = RefInvoke.getFieldObject(YYABTestClient.class,YYABTestSDK.getInstance(),"mLayerConfigManager");
        Class mClass = Class.forName("com.yy.abtest.IExptLayerConfig");
        // The original manager and the context both go to the handler, and the proxy implements
        // only the IExptLayerConfig interface loaded by name above.
        Object proxy = Proxy.newProxyInstance(context.getClassLoader(),new Class[]{mClass},new YYABTestClientProxy(layerConfigManager,context));
        RefInvoke.setFieldObject(YYABTestClient.class,YYABTestSDK.getInstance(),"mLayerConfigManager",proxy);
    }
}
