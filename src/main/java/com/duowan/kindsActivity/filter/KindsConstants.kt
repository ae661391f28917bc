/*
 * Holds shared string keys and integer sentinels for the filter package; the parser stores
 * NO_GROUP_INDEX as a layer's current group when storage holds no positive selection for it.
 */
package com.duowan.kindsActivity.filter

object KindsConstants {

    const val ALL_ABTEST_DATA_KEY: String = "ALL_ABTEST_DATA"

    const val CACHE_DATA_KEY: String = "CACHE_DATA"

    const val NO_GROUP_INDEX: Int = -1

    /**
     * A separate negative value, so it can never be mistaken for NO_GROUP_INDEX (-1).
     */
    const val INVALID_INDEX: Int = -2

    const val SEARCH_RESULT_KEY : String = "SEARCH_RESULT"

    const val SEARCH_KEY : String = "SEARCH"

    const val PARAM_TESTID_KEY : String = "PARAM_TESTID"

    const val EXPERIMENT_PARAM_KEY : String = "EXPERIMENT_PARAM"

    const val PARAM_BUNDLE_KEY : String = "PARAM_BUNDLE"

    const val ENVIRONMENT_TYPE_KEY : String = "ENVIROMENT_TYPE"

    const val RELEASE_ENVIRONMENT : String = "RELEASE"

    const val DEBUG_ENVIRONMENT : String = "DEBUG"
}
