/*
 * Holds the shared keys and the two negative group markers used by the ABTest screens. DataParse
 * gives a layer SERVER_PARAM when no stored group exists. NewSettingStorageUtil only treats stored
 * values above zero as custom, so both markers read back as not custom.
 */
package com.duowan.kindsActivity.util

object Constant {

    /**
     * 实验参数，用于和UI交互
     */
    const val PARAM = "EXPERIMENT_PARAM"

    /**
     * 传递参数的Bundle
     */
    const val BUNDLE = "PARAM_BUNDLE"

    /**
     * AbTest
     */
    const val ALL_ABTEST_DATA = "ALL_ABTEST_DATA"

    /**
     * 从CacheData读取数据的key
     */
    const val CACHE_DATA = "CACHE_DATA"

    /**
     * 实验参数
     */
    const val SERVER_PARAM = -1

    /**
     * 自定义参数
     */
    const val CUSTOM_PARAM = -2

    /**
     * 查询结果
     */
    const val SEARCH_RESULT = "SEARCH_RESULT"

    /**
     * 查询参数
     */
    const val SEARCH_DATA = "SEARCH"

    /**
     * testID
     */
    const val PARAM_TESTID = "PARAM_TESTID"

    /**
     * 当前环境
     */
    const val ENVIROMENT_TYPE = "ENVIROMENT_TYPE"

    /**
     * release环境
     */
    const val RELEASE = "RELEASE"

    /**
     * debug环境
     */
    const val DEBUG = "DEBUG"
}
