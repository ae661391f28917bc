/*
 * Stores a selection index per key in a private SharedPreferences file and maps a stored index
 * back to a value through the KindWrapper whose storageKey matches that key. init saves the
 * context and opens the preferences, and every other method reads or writes settingSp. A stored
 * value above 0 marks a custom choice, and getCustomValue shifts it down by one before the lookup.
 */
package com.duowan.kindsActivity.filter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.duowan.mobile.main.kinds.Kinds
import com.duowan.mobile.main.kinds.Logger
import com.duowan.mobile.main.kinds.wrapper.KindWrapper

@SuppressLint("StaticFieldLeak")
object SettingStorage {

    private const val TAG = "SettingStorageUtil"

    private const val PREFERENCES_NAME = "SP_SETTING_FEATURES_ACTIVITY"

    private lateinit var settingSp: SharedPreferences

    private var appContext: Context? = null

    /**
     * Must run before any other method, or the lateinit settingSp throws.
     */
    fun init(context: Context) {
        appContext = context
        settingSp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    fun setSelectIndex(key: String, index: Int) {
        Logger.INSTANCE.info(TAG, "[setSelectWithKey] key = $key, index = $index")
        // apply() writes to disk in the background, but later reads in this process already see
        // the new index.
        settingSp.edit().putInt(key, index).apply()
    }

    fun getSelectIndex(key: String): Int {
        // A key that was never set reads as 0.
        return settingSp.getInt(key, 0)
    }

    /**
     * Call only when isCustomValue(key) is true. With nothing stored the index becomes -1.
     */
    fun getCustomValue(key: String): Any {
        // A stored 3 gives index 2 for getValueByIndex, and first throws NoSuchElementException
        // when no wrapper has this storage key.
        val customIndex = settingSp.getInt(key, 0) - 1
        // Stored indexes are 1-based; 0 means no custom value was chosen
        val customValue =
            (Kinds.INSTANCE.getAllKindWrappers().first { (it as KindWrapper<*, *>).storageKey() == key } as KindWrapper<*, *>)
                .getValueByIndex(customIndex)
                ?: throw RuntimeException("if you change param [value] of @StringKindValue or @StringKindValue, please clean your app data!")
        Logger.INSTANCE.debug(TAG, "[getCustomValueWithKey] key = $key, index = $customIndex, valueByIndex = $customValue")
        return customValue
    }

    fun isCustomValue(key: String): Boolean {
        // A stored 0 or a negative value counts as not custom.
        val isCustomValue = settingSp.getInt(key, 0) > 0
        Logger.INSTANCE.debug(TAG, "[isCustomValueWithKey] key = $key, result = $isCustomValue")
        return isCustomValue
    }

}
