/*
 * Shows the stored experiment layers and refreshes them from the server. A private HandlerThread
 * runs database and parsing work, and a main-thread handler feeds results to the list adapter. On
 * start, the db thread opens the database, sends the locally stored layers to the UI, and then
 * requests the remote config. The OkHttp callback passes the reply body back to the db thread,
 * which parses it, replaces the table contents, queries again and posts the result to the UI one
 * second later. The search action opens a result screen, and onDestroy clears both message queues
 * and stops the db looper.
 */
package com.duowan.kindsActivity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.alibaba.android.vlayout.VirtualLayoutManager
import com.duowan.kindsActivity.adapter.LayerEntityAdapter
import com.duowan.kindsActivity.bean.LayerEntity
import com.duowan.kindsActivity.filter.KindsConstants
import com.duowan.kindsActivity.filter.LayerDataParser
import com.duowan.kindsActivity.filter.NewSettingStorage
import com.duowan.kindsActivity.sqlite.DbManager
import com.duowan.mobile.main.kinds.KindsManager
import com.duowan.mobile.main.kinds.Logger
import com.yy.mobile.multivlayout.MultiDelegateAdapter

import java.io.IOException
import java.lang.ref.WeakReference

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class NewSettingFeatureActivity : FragmentActivity() {
    private var abData: MutableList<LayerEntity> = mutableListOf()
    private var dbManager: DbManager? = null
    private var search: EditText? = null
    private var progress: ProgressBar? = null

    /**
     * Handler() with no looper binds to the thread constructing the activity, the main thread, so
     * handleMessage runs where views may be touched.
     */
    private val mUIHandler = UiHandler(this)
    private var mDbHandler: Handler? = null
    private lateinit var delegateAdapter: MultiDelegateAdapter
    /**
     * Holds the activity weakly so queued or delayed messages do not keep a finished activity
     * reachable, and drops a message once the activity has been collected.
     */
    private class UiHandler(activity: NewSettingFeatureActivity) : Handler() {
        private val activityRef = WeakReference<NewSettingFeatureActivity>(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if ( activity == null ) return
            if (msg.what == QUERY_ALL_UI) {
                activity.progress?.visibility = ProgressBar.GONE
                activity.delegateAdapter.setData(msg.obj as ArrayList<LayerEntity>)
            }
        }
    }

    /**
     * A "kinds.abconfig.url" system property wins. Otherwise KindsManager.isTestEnv() picks the
     * test or the production endpoint.
     */
    private fun getBaseURL(): String {
        return System.getProperty("kinds.abconfig.url") ?: if (KindsManager.isTestEnv()) "https://test-ab.example/api/abconfig" else "https://ab.example/api/abconfig"
    }

    /**
     * Builds a new client per call and appends the app id as the appid query parameter. A failed
     * request is only logged, so the list keeps showing whatever the local query produced.
     */
    private fun getAbTestData(appId: String) {
        val okHttpClient = OkHttpClient()
        val request = Request.Builder().get().url(getBaseURL()+"?appid="+appId).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.info(TAG, "request data failure")
            }
            // Runs on an OkHttp worker thread. The raw body of a successful reply is handed to the
            // db thread so parsing and table writes stay serialized with the queries there.
            override fun onResponse(call: Call, response: Response) {
                // A reply outside the 2xx range, e.g. HTTP 500, has its body closed and goes
                // through onFailure, so it is only logged.
                if (!response.isSuccessful) {
                    response.close()
                    return onFailure(call, IOException("HTTP " + response.code()))
                }
                // string() reads the whole body into memory and closes it.
                val data = response.body()!!.string()
                Logger.info(TAG, "appid = $appId,res = $data")
                sendToDbThread(data)
            }
        })
    }

    /**
     * The reply is dropped silently while mDbHandler is still null, because of the safe call.
     */
    fun sendToDbThread(res: String) {
        val msg = Message.obtain()
        msg.what = DATA_FROM_REMOTE_WORK
        msg.obj = res
        mDbHandler?.sendMessage(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kinds_activity_new_setting)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        progress = findViewById(R.id.progress_bar)
        search = findViewById(R.id.edit_search)
        initView()
        initData()
        initListener()
    }

    /**
     * The three messages at the end are handled in send order on one looper. DB_INIT therefore
     * sets dbManager before QUERY_ALL_LOCAL reads it, and the server fetch is issued only after
     * the local list has been queried.
     */
    private fun initData() {
        // threadCount lives in the companion, so each opened instance gets a distinct thread name,
        // e.g. abtest_db_thread-0, then abtest_db_thread-1.
        val thread = HandlerThread("abtest_db_thread-${threadCount++}")
        thread.start()
        mDbHandler = Handler(thread.looper, Handler.Callback { msg ->
            if (msg.what == QUERY_ALL_LOCAL) {
                val uiMsg = Message.obtain()
                uiMsg.what = QUERY_ALL_UI
                // If dbManager is still null, the UI message carries null.
                uiMsg.obj = dbManager?.getAllLayers()
                mUIHandler.sendMessage(uiMsg)
            } else if (msg.what == QUERY_FROM_SERVER) {
                getAbTestData(KindsManager.appId)
            } else if (msg.what == DB_INIT) {
                dbManager = DbManager.getInstance(this.applicationContext)
            } else if (msg.what == DATA_FROM_REMOTE_WORK) {
                abData = LayerDataParser.parseLayers(msg.obj as String)
                // The raw reply text is also kept in storage under ALL_ABTEST_DATA_KEY, next to
                // the parsed rows.
                NewSettingStorage.putStringValue(KindsConstants.ALL_ABTEST_DATA_KEY, msg.obj as String)
                // Clearing before inserting leaves the tables holding only the latest server
                // layers.
                dbManager?.resetTables()
                dbManager?.insertLayers(abData)
                Logger.info(TAG, "abdata:=$abData")
                val uiMsg = Message.obtain()
                uiMsg.obj = dbManager?.getAllLayers()
                uiMsg.what = QUERY_ALL_UI
                // Posted 1000 ms later. onDestroy removes it if the screen closes first.
                mUIHandler.sendMessageDelayed  (uiMsg,1000)

            }
            // Returning true marks every message as handled, including unknown ids.
            true
        })
        mDbHandler?.sendEmptyMessage(DB_INIT)
        mDbHandler?.sendEmptyMessage(QUERY_ALL_LOCAL)
        mDbHandler?.sendEmptyMessage(QUERY_FROM_SERVER)
    }

    /**
     * Runs before initData so the lateinit delegateAdapter exists before any QUERY_ALL_UI message
     * reaches UiHandler.
     */
    private fun initView() {
        progress?.visibility = ProgressBar.VISIBLE
        val recyclerView = findViewById<RecyclerView>(R.id.activity_setting_container)
        val virtualLayoutManager = VirtualLayoutManager(recyclerView.context)
        delegateAdapter = MultiDelegateAdapter(recyclerView.context, virtualLayoutManager)
        delegateAdapter.register(LayerEntity::class.java, LayerEntityAdapter::class.java)
        recyclerView.layoutManager = virtualLayoutManager
        recyclerView.adapter = delegateAdapter
        findViewById<ImageView>(R.id.setting_feature_back).setOnClickListener{
            finish()
        }
    }

    private fun initListener() {
        // Returns true only for the IME search action, so other editor actions keep their default
        // handling.
        search?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // goto search result activity
                // Trimming makes whitespace-only input count as empty.
                val key = search?.text.toString().trim()
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(applicationContext, "请输入搜索信息", Toast.LENGTH_SHORT).show()
                } else {
                    goToSearchResult(key)
                }
                true
            } else {
                false
            }
        }
    }

    private fun goToSearchResult(key:String) {
        val intent = Intent(this, SearchResultActivity::class.java)
        intent.putExtra(KindsConstants.SEARCH_KEY,key)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending UI messages, including the delayed QUERY_ALL_UI.
        mUIHandler.removeCallbacksAndMessages(null)
        mDbHandler?.removeCallbacksAndMessages(null)
        // Quitting the looper ends the db thread and discards anything still queued on it.
        mDbHandler?.looper?.quit()
    }

    companion object {
        // message id
        private const val DB_INIT = 1
        /**
         * Only QUERY_ALL_UI goes to the UI handler. The other ids are handled on the db thread.
         */
        private const val QUERY_ALL_UI = 2
        private const val QUERY_ALL_LOCAL = 3
        private const val QUERY_FROM_SERVER = 4
        private const val DATA_FROM_REMOTE_WORK = 5

        const val TAG = "NewSettingFeatureActivity"
        /**
         * Shared by all instances and never reset, so it only grows.
         */
        private var threadCount = 0;
    }
}
