// Stand-in for the feature-kinds library's KindsManager (not served): the host's app id and environment.
package com.duowan.mobile.main.kinds

object KindsManager {
    var appId: String = ""

    var testEnv: Boolean = false

    fun isTestEnv(): Boolean = testEnv
}
