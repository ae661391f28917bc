/*
 * Replaces the mLayerConfigManager field of the current ABTestClient with a dynamic proxy for an
 * interface loaded by name. The proxy's handler keeps the original manager, so calls still reach
 * it unless the handler answers them locally. Calls made before this runs go straight to the
 * original manager.
 */
package com.duowan.kindsActivity.proxy;

import android.content.Context;

import com.duowan.kindsActivity.abtest.ReflectUtils;
import com.duowan.mobile.main.kinds.Logger;
import com.yy.abtest.ABTest;
import com.yy.abtest.core.ABTestClient;

import java.lang.reflect.Proxy;

public class YYABTestClientProxyHelper {
    private static final String TAG = "YYABTestClientProxyHelper";

    public static void proxyABTestClientInstance(Context context) throws ClassNotFoundException {
        Logger.INSTANCE.i(TAG,"set proxy");
        //通过反射拿到mLayerConfigManager对象
        Object layerConfigManager = ReflectUtils.getFieldValueFromClass(ABTestClient.class,ABTest.getClient(),"mLayerConfigManager");
        //通过反射拿到IExptLayerConfig 的字节码
        Class<?> layerConfigInterface = Class.forName("com.yy.abtest.egu");
        //生成代理对象，InvocationHandler中持有真实的对象
        Object proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),new Class[] {layerConfigInterface},new YYABTestClientProxy(layerConfigManager,context));

        //通过反射用代理对象替换mLayerConfigManager
        ReflectUtils.setFieldValueInClass(ABTestClient.class,ABTest.getClient(),"mLayerConfigManager",proxy);
    }
}
