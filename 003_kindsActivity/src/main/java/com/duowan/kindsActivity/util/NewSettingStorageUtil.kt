/*
 * Keeps a settings screen's choices in one private SharedPreferences file. init must run before
 * any other call, or the lateinit fields throw. Integer selections and group indexes are written
 * synchronously with commit, while cached strings and environment values are written in the
 * background with apply.
 */
package com.duowan.kindsActivity.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.duowan.mobile.main.kinds.Logger

@SuppressLint("StaticFieldLeak")
object NewSettingStorageUtil {
    private const val SP_KEY = "SP_NEW_SETTING_FEATURES_ACTIVITY"
    private const val TAG = "NewSettingStorageUtil"
    private lateinit var settingSp: SharedPreferences
    private lateinit var context: Context

    /**
     * Saves the context and opens the preference file that every later call reuses.
     */
    fun init(context: Context) {
        this.context = context
        settingSp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE)
    }

    // 存储选项
    @SuppressLint("ApplySharedPref")
    fun setSelectWithKey(key: String, index: Int) {
        Logger.i(TAG, "[setSelectWithKey] key = $key, index = $index")
        // commit blocks until the write reaches storage; its success result is ignored.
        settingSp.edit().putInt(key, index).commit()
    }

    // 获取groupIndex
    fun getCurrentGroupWithKey(key: String): Int {
        return settingSp.getInt(key, 0)
    }

    // 存储groupIndex
    @SuppressLint("ApplySharedPref")
    fun setCurrentGroupWithKey(
        key: String,
        currentGroup: Int
    ) {
        Logger.i(TAG, "[setCurrentGroupWithKey] key = $key, index = $currentGroup")
        settingSp.edit().putInt(key, currentGroup).commit()
    }

    // 判断是不是自定义设置
    fun isCustomValueWithKey(key: String): Boolean {
        // A key that was never set reads as 0, so only a stored index above 0 counts as custom.
        // For example, 2 gives true, while 0 or a missing key gives false.
        return settingSp.getInt(key, 0) > 0
    }

    // 获取选择的下标
    fun getSelectIndex(key: String): Int {
        return settingSp.getInt(key, 0)
    }

    fun putCacheData(key: String, data: String) {
        settingSp.edit().putString(key, data).apply()
    }

    fun getCacheData(key: String): String {
        // A missing key returns an empty string instead of null.
        return settingSp.getString(key, "") ?: ""
    }

    fun putLastEnviroment(key: String, data: String) {
        settingSp.edit().putString(key, data).apply()
    }

    fun getLastEnviroment(key: String): String {
        return settingSp.getString(key, "") ?: ""
    }

    fun clearSp() {
        // Removes every key in this file, both the integer selections and the cached strings.
        settingSp.edit().clear().apply()
    }
}
