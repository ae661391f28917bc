/*
 * Wraps a KindStorage so that reads can be overridden by custom values held in SettingStorage.
 * Construction initialises SettingStorage and NewSettingStorageUtil. Unless the last recorded
 * environment is release, it then clears NewSettingStorageUtil's preferences and the DBManager
 * tables, and finally records release. Int and string reads are memoised per key in two maps on
 * first lookup, while boolean reads check SettingStorage every time. Setters and isSynced pass
 * straight to the wrapped storage.
 */
package com.duowan.kindsActivity

import android.content.Context

import com.duowan.kindsActivity.filter.SettingStorage
import com.duowan.kindsActivity.sqlite.DBManager
import com.duowan.kindsActivity.util.Constant
import com.duowan.kindsActivity.util.NewSettingStorageUtil
import com.duowan.mobile.main.kinds.KindStorage
import com.duowan.mobile.main.kinds.Logger

import java.util.HashMap

/**
 * Reads prefer a custom value set in SettingStorage over the wrapped storage; writes always go
 * straight to the wrapped storage.
 */
class SettingActivityStorage(context: Context, storage: KindStorage) : DecoratorKindStorage(storage) {

    companion object {
        const val TAG = "SettingActivityStorage"
    }

    /**
     * Keyed by key alone, so once a key is cached, later calls' defaultValue and paramId are
     * ignored; entries are never removed.
     */
    private val abTestCacheForString = HashMap<String,String>()
    private val abTestCacheForInt = HashMap<String,Int>()

    init {
        SettingStorage.init(context)
        NewSettingStorageUtil.init(context)
        val lastEnviroment = NewSettingStorageUtil.getLastEnviroment(Constant.ENVIROMENT_TYPE)
        // Any environment other than release invalidates stored settings
        if (lastEnviroment != Constant.RELEASE) {
            NewSettingStorageUtil.clearSp()
            DBManager.getInstance(context).deleteAllTable()
        }
        // Recording release here lets the next construction skip the wipe.
        NewSettingStorageUtil.putLastEnviroment(Constant.ENVIROMENT_TYPE, Constant.RELEASE)
    }

    override fun getInt(key: String, defaultValue: Int, paramId: String): Int {

        val config: Int
        if(abTestCacheForInt.containsKey(key)){
            Logger.i(TAG, "[getInt] key = $key get the abTestCacheForInt")
            config = abTestCacheForInt[key]!!
        }else {
            // Example: the first getInt("k", 5, "a") with no custom value caches whatever storage
            // returns. A custom value that is not an Int throws ClassCastException here.
            abTestCacheForInt[key] = if (SettingStorage.isCustomValue(key)) {
                SettingStorage.getCustomValue(key) as Int
            } else {
                storage.getInt(key, defaultValue, paramId)
            }
            config = abTestCacheForInt[key]!!
        }
        return config
    }

    override fun getString(key: String, defaultValue: String?): String {

        val config : String
        if(abTestCacheForString.containsKey(key)){
            Logger.i(TAG, "[getInt] key = $key get the abTestCacheForInt")
            config = abTestCacheForString[key]!!
        }else {
            abTestCacheForString[key] = if (SettingStorage.isCustomValue(key)) {
                SettingStorage.getCustomValue(key) as String
            } else {
                storage.getString(key, defaultValue)
            }
            config = abTestCacheForString[key]!!
        }
        return config
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {

        return if (SettingStorage.isCustomValue(key)) {
            SettingStorage.getCustomValue(key) as Boolean
        } else {
            storage.getBoolean(key, defaultValue)
        }
    }

    /**
     * Writes leave both caches untouched, so a key already read keeps returning its cached value
     * from this instance.
     */
    override fun setInt(key: String, value: Int) {
        storage.setInt(key, value)
    }

    override fun setString(key: String, value: String?) {
        storage.setString(key, value)
    }

    override fun setBoolean(key: String?, value: Boolean) {
        storage.setBoolean(key, value)
    }

    override fun isSynced(): Boolean {
        return storage.isSynced
    }
}
