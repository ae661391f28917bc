// Stand-in for the feature-kinds library's Logger (not served): writes to android.util.Log.
package com.duowan.mobile.main.kinds

import android.util.Log

object Logger {
    /** Lets Kotlin callers write Logger.INSTANCE.x(..) as Java callers do. */
    val INSTANCE: Logger get() = this

    fun info(tag: String, msg: String) { Log.i(tag, msg) }

    fun i(tag: String, msg: String) { Log.i(tag, msg) }

    fun log(tag: String, msg: String) { Log.i(tag, msg) }

    fun debug(tag: String, msg: String) { Log.d(tag, msg) }

    fun d(tag: String, msg: String) { Log.d(tag, msg) }

    fun e(tag: String, e: Throwable) { Log.e(tag, e.toString(), e) }
}
