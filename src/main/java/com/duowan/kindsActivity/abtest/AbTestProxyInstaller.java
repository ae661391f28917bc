/*
 * Replaces the private layer manager field inside the A/B test client with a dynamic proxy driven
 * by AbTestProxyHandler, so experiment lookups see local overrides first. It reads the field,
 * wraps its value, and writes the proxy back into the same field.
 */
package com.duowan.kindsActivity.abtest;

import android.content.Context;

import com.duowan.mobile.main.kinds.Logger;
import com.yy.abtest.ABTest;
import com.yy.abtest.core.ABTestClient;

import java.lang.reflect.Proxy;

public class AbTestProxyInstaller {
    private static final String TAG = "YYABTestClientProxyHelper";

    public static void installProxy(Context context) throws ClassNotFoundException {
        Logger.INSTANCE.log(TAG, "set proxy");

        final String PROXY_FIELD_NAME = "mLayerConfigManager";
        Object originInterface = ReflectUtils.getFieldValueFromClass(ABTestClient.class, ABTest.getClient(), PROXY_FIELD_NAME);
        final String AB_TEST_INTERFACE_CLASS_NAME = "com.yy.abtest.egu";
        // A class that cannot be loaded throws ClassNotFoundException before the field is written,
        // leaving the client as it was.
        final Class<?> abTestInterface = Class.forName(AB_TEST_INTERFACE_CLASS_NAME);
        Object clientProxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class<?>[]{abTestInterface},
                new AbTestProxyHandler(originInterface, context));
        ReflectUtils.setFieldValueInClass(ABTestClient.class, ABTest.getClient(), PROXY_FIELD_NAME, clientProxy);
    }
}
