/*
 * Wraps another KindStorage so that custom values from SettingStorage can override reads. Int and
 * String reads check a per-instance HashMap first, then a custom value, then the wrapped storage,
 * and cache whatever they get. Boolean reads are not cached. Writes and isSynced go straight to
 * the wrapped storage and leave the caches alone, so a key read before a write keeps returning the
 * old value on this instance. Construction initialises both setting stores and may clear them
 * along with the database tables.
 */
package com.duowan.kindsActivity

import android.content.Context
import com.duowan.kindsActivity.filter.KindsConstants
import com.duowan.kindsActivity.filter.NewSettingStorage
import com.duowan.kindsActivity.filter.SettingStorage
import com.duowan.kindsActivity.sqlite.DbManager
import com.duowan.mobile.main.kinds.KindStorage
import com.duowan.mobile.main.kinds.Logger

class SettingCachedStorage constructor(context: Context, storage: KindStorage) : DelegatingKindStorage(storage) {

    /**
     * Keyed by name only, so the defaultValue and extra of the first read decide the cached result
     * for later calls.
     */
    private val stringCache = HashMap<String, String>()
    private val intCache = HashMap<String, Int>()

    override fun getInt(key: String, defaultValue: Int, extra: String): Int {
        if (intCache.containsKey(key)) {
            Logger.info(TAG, "[getInt] key = $key get the abTestCacheForInt")
            return intCache[key]!!
        }

        // A custom value is cast to Int, so a custom value of another type throws
        // ClassCastException.
        intCache[key] = if (SettingStorage.isCustomValue(key)) SettingStorage.getCustomValue(key) as Int else storage.getInt(key, defaultValue, extra)
        return intCache[key]!!
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // Resolved again on every call, so a changed custom boolean is seen immediately.
        return if (SettingStorage.isCustomValue(key)) SettingStorage.getCustomValue(key) as Boolean else storage.getBoolean(key, defaultValue)
    }

    override fun getString(key: String, defaultValue: String?): String {
        if (stringCache.containsKey(key)) {
            Logger.info(TAG, "[getInt] key = $key get the abTestCacheForInt")
            return stringCache[key]!!
        }
        stringCache[key] = if (SettingStorage.isCustomValue(key)) SettingStorage.getCustomValue(key) as String else storage.getString(key, defaultValue)
        return stringCache[key]!!
    }

    override fun isSynced(): Boolean {
        return storage.isSynced
    }

    override fun setInt(key: String, value: Int) {
        storage.setInt(key, value)
    }

    override fun setBoolean(key: String?, value: Boolean) {
        storage.setBoolean(key, value)
    }

    override fun setString(key: String, value: String?) {
        storage.setString(key, value)
    }

    companion object {
        const val TAG = "SettingActivityStorage"
    }


    init {
        SettingStorage.init(context)
        NewSettingStorage.init(context)
        // Clear stored settings and tables when the last recorded environment was not release
        val type = NewSettingStorage.readString(KindsConstants.ENVIRONMENT_TYPE_KEY)
        // Any stored type other than RELEASE_ENVIRONMENT clears the settings and resets the
        // tables.
        if (type != KindsConstants.RELEASE_ENVIRONMENT) {
            NewSettingStorage.clearAll()
            DbManager.getInstance(context).resetTables()
        }
        // Saved after the check, so later constructions in the release environment skip the
        // clearing.
        NewSettingStorage.saveString(KindsConstants.ENVIRONMENT_TYPE_KEY, KindsConstants.RELEASE_ENVIRONMENT)
    }
}
