package com.duowan.kindsActivity;

import com.duowan.kindsActivity.abtest.ReflectUtils;
import com.duowan.kindsActivity.sqlite.DBManager;
import com.duowan.kindsActivity.sqlite.DbManager;
import com.duowan.mobile.main.kinds.Kinds;

/** Test helper: a new process's state for each test. */
final class Host {
    private Host() {
    }

    /** Robolectric keeps static state between tests; a new app data folder needs new singletons. */
    static void reset() {
        ReflectUtils.setStaticField(DbManager.class, "instance", null);
        ReflectUtils.setStaticField(DBManager.class, "instance", null);
        Kinds.INSTANCE.getAllKindWrappers().clear();
        System.clearProperty("kinds.abconfig.url");
    }
}
