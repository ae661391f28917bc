/*
 * Wraps one private SharedPreferences file. init must run before any other call, or the lateinit
 * settingSp throws UninitializedPropertyAccessException. Int entries hold group indices per key,
 * and string entries hold free text. Writes use apply(), so later reads see the value at once
 * while the disk write happens in the background.
 */
package com.duowan.kindsActivity.filter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.duowan.mobile.main.kinds.Logger

/**
 * Suppressed because this singleton keeps a Context in a static field.
 */
@SuppressLint("StaticFieldLeak")
object NewSettingStorage {

    private const val TAG = "NewSettingStorageUtil"

    private const val PREFERENCES_NAME = "SP_NEW_SETTING_FEATURES_ACTIVITY"

    private lateinit var settingSp: SharedPreferences

    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context
        settingSp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    fun setSelectIndex(key: String, index: Int) {
        Logger.INSTANCE.info(TAG, "[setSelectWithKey] key = $key, index = $index")
        settingSp.edit().putInt(key, index).apply()
    }

    fun getSelectIndex(key: String): Int {
        return settingSp.getInt(key, 0)
    }

    fun setCurrentGroup(key: String, index: Int) {
        Logger.INSTANCE.info(TAG, "[setCurrentGroupWithKey] key = $key, index = $index")
        // Writes to the same int entries as setSelectIndex, so both setters overwrite each other
        // for the same key.
        settingSp.edit().putInt(key, index).apply()
    }

    fun isCustomValue(key: String): Boolean {
        // A stored 0, a negative value or a missing key all give false.
        val isCustomValue = settingSp.getInt(key, 0) > 0
        Logger.INSTANCE.debug(TAG, "[isCustomValueWithKey] key = $key, result = $isCustomValue")
        return isCustomValue
    }

    fun getStoredIndex(key: String): Int{
        return settingSp.getInt(key,0)
    }

    fun putStringValue(key: String, value: String) {
        settingSp.edit().putString(key, value).apply()
    }

    fun loadString(key: String) : String {
        // The "" default means a missing key returns an empty string.
        return settingSp.getString(key, "")!!
    }

    fun saveString(key: String, value: String) {
        settingSp.edit().putString(key, value).apply()
    }

    fun readString(key: String): String {
        return settingSp.getString(key, "")!!
    }

    fun clearAll() {
        // Removes both ints and strings, so afterwards isCustomValue is false for every key.
        settingSp.edit().clear().apply()
    }

}
