/*
 * Persists per-layer group selections, cached data and the last environment in one private
 * SharedPreferences file. init must run before any other call, because every method reads the
 * lateinit settingSp and would otherwise throw. Writes use apply(), which updates memory at once
 * and saves to disk in the background.
 */
package com.duowan.kindsActivity.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.duowan.mobile.main.kinds.Logger

/**
 * 新版设定SP存取
 */
@SuppressLint("StaticFieldLeak")
object NewSettingStorageUtil {

    private const val SP_KEY = "SP_NEW_SETTING_FEATURES_ACTIVITY"

    /**
     * TAG
     */
    private const val TAG = "NewSettingStorageUtil"


    private lateinit var settingSp: SharedPreferences
    private lateinit var context: Context

    /**
     * 类似于构造函数，初始化
     */
    fun init(context: Context) {
        this.context = context
        settingSp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE)
    }

    /**
     * 设置下标
     * @param key 键值对中的key，为layerId和layerName的组合
     * @param index 索引
     */
    fun setSelectWithKey(key: String, index: Int) {
        Logger.i(TAG, "[setSelectWithKey] key = $key, index = $index")
        settingSp.edit().putInt(key, index).apply()
    }

    /**
     * 获取当前选中的下标
     * @param key 对应Layer的组合key
     */
    fun getCurrentGroupWithKey(key: String): Int {
        // Returns 0 when the key was never stored, which is the same value isCustomValueWithKey
        // reads as not custom.
        return settingSp.getInt(key, 0)
    }

    /**
     * 设置参数
     * @param key 对应Layer的组合key
     */
    fun setCurrentGroupWithKey(key: String, currentGroup: Int) {
        Logger.i(TAG, "[setCurrentGroupWithKey] key = $key, index = $currentGroup")
        settingSp.edit().putInt(key, currentGroup).apply()
    }

    /**
     * 是否含有自定义的参数
     * 判断存在与否，getInt时返回0，则不存在
     */
    fun isCustomValueWithKey(key: String): Boolean {
        // Only values above 0 count as custom, so a stored 0, Constant.SERVER_PARAM (-1) or
        // Constant.CUSTOM_PARAM (-2) all report false.
        val result = settingSp.getInt(key, 0) > 0
        Logger.d(TAG, "[isCustomValueWithKey] key = $key, result = $result")
        return result
    }

    /**
     * 获取下标
     */
    fun getSelectIndex(key: String): Int {
        return settingSp.getInt(key, 0)
    }

    /**
     * 保存cacheData内容
     */
    fun putCacheData(key: String, data: String) {
        settingSp.edit().putString(key, data).apply()
    }


    /**
     * 获取cacheData内容
     */
    fun getCacheData(key: String): String {
        // The default is a non-null "", so a missing entry comes back as "" rather than null.
        return settingSp.getString(key, "")!!
    }

    /**
     * 保存上一次环境
     */
    fun putLastEnviroment(key: String, data: String) {
        settingSp.edit().putString(key, data).apply()
    }


    /**
     * 获取上一次环境
     */
    fun getLastEnviroment(key: String): String {
        return settingSp.getString(key, "")!!
    }

    /**
     * 清空所有数据
     */
    fun clearSp() {
        // Removes every key in the file, including cached data and the last environment, not only
        // the group selections.
        settingSp.edit().clear().apply()
    }
}
