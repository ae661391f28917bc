/*
 * Shows a list of layer entities, loading them through a dedicated handler thread that first opens
 * the database and posts the stored rows, then fetches fresh JSON from a config endpoint. A
 * successful reply returns to that same thread. There it is parsed, cached as raw text, written
 * over the tables, and the new rows are posted to the UI handler one second later. The UI handler
 * hides the progress bar and passes the list to the adapter. A search field opens a separate
 * screen with the trimmed query. initView must run before initData, because the UI handler reads
 * delegateAdapter.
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
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.vlayout.VirtualLayoutManager
import com.duowan.kindsActivity.adapter.LayerEntityAdapter
import com.duowan.kindsActivity.bean.LayerEntity
import com.duowan.kindsActivity.sqlite.DBManager
import com.duowan.kindsActivity.util.DataParse
import com.duowan.kindsActivity.util.NewSettingStorageUtil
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
    private var search: EditText? = null
    private var progress: ProgressBar? = null
    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that builds the activity. Every QUERY_ALL_UI result is delivered
     * through this handler.
     */
    private val mUIHandler: Handler = MyHandler(this)
    /**
     * Stays null until initData creates the worker thread. Its looper is quit in onDestroy.
     */
    private var mDbHandler: Handler? = null
    /**
     * Written only on the database thread, when a remote reply is parsed.
     */
    private var abData: List<LayerEntity> = mutableListOf<LayerEntity>()
    private var dbManager: DBManager? = null

    private lateinit var delegateAdapter: MultiDelegateAdapter

    /**
     * A getter rather than a stored value, so the debug flag is read again for each request.
     */
    private val baseURL: String
        get() {
            return if (KindsManager.mDebugEnv) "https://staging-config.example/api/abconfig"
            else "https://config.example/api/abconfig"
    }

    private fun getAbTestData(appId: String) {
        val client = OkHttpClient()
        val url = "$baseURL?appid=$appId"
        Logger.i(TAG,"[getAbTestData] url = $url")
        val request = Request.Builder()
                .get()
                .url(url)
                .build()
        val call = client.newCall(request)
        // The request is asynchronous. On failure nothing is posted to either handler, so the
        // screen keeps whatever the local query already delivered.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e(TAG, "request data failure",e)
            }

            // This runs on an OkHttp worker thread, so parsing and storage of a successful reply
            // are passed on through a message.
            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    // A non-2xx reply is closed and routed into onFailure with its status code;
                    // for example, a 404 is logged as "HTTP 404".
                    return onFailure(call, IOException("HTTP " + response.code()))
                }
                val res = response.body()!!.string()
                Logger.i(TAG, "appid = $appId,res = $res")
                sendToDbThread(res!!)
            }
        })

    }

    fun sendToDbThread(res: String) {
        val msg = Message.obtain()
        msg.what = DATA_FROM_REMOTE_WORK
        msg.obj = res
        // If this is called before initData has created the handler, the reply is simply not
        // forwarded.
        if (mDbHandler != null) {
            mDbHandler!!.sendMessage(msg)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kinds_activity_new_setting)
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        progress = findViewById<ProgressBar>(R.id.progress_bar)
        search = findViewById<EditText>(R.id.edit_search)
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        // threadCount is shared by every instance, so each new activity names its thread with the
        // next number; for example, the second activity created gets "abtest_db_thread-1".
        mDbHandler = Handler(HandlerThread("abtest_db_thread-" + threadCount++)
                .apply {
                    this.start()
                }.looper, object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                // Messages run one at a time on this thread. The safe calls on dbManager yield a
                // null result if DB_INIT has not yet assigned it.
                if (msg.what == QUERY_ALL_LOCAL) {
                    var retMsg = Message.obtain()
                    retMsg.what = QUERY_ALL_UI
                    retMsg.obj = dbManager?.queryLayerList()
                    mUIHandler.sendMessage(retMsg)

                } else if (msg.what == QUERY_FROM_SERVER) {
                    // Only starts the request. Its result comes back later through sendToDbThread
                    // as DATA_FROM_REMOTE_WORK.
                    getAbTestData(KindsManager.mAppId)
                } else if (msg.what == DB_INIT) {
                    dbManager = DBManager.getInstance(applicationContext)
                } else if (msg.what == DATA_FROM_REMOTE_WORK) {
                    abData = DataParse.parseJson(msg.obj as String)
                    NewSettingStorageUtil.putCacheData("ALL_ABTEST_DATA", msg.obj as String)
                    // Clearing the tables before inserting means they hold only the rows from the
                    // latest reply.
                    dbManager?.deleteAllTable()
                    dbManager?.insert(abData)
                    Logger.i(TAG, "abdata:=$abData")
                    val uiMsg = Message.obtain()
                    uiMsg.obj = dbManager?.queryLayerList()
                    uiMsg.what = QUERY_ALL_UI
                    // The refreshed list reaches the UI 1000 ms after storage finishes.
                    mUIHandler.sendMessageDelayed(uiMsg, 1000)
                }
                return true
            }
        })
        // These three messages are queued in order on one looper, so the database is opened before
        // the local read, and both happen before the remote fetch starts.
        if (mDbHandler != null) {
            mDbHandler!!.sendEmptyMessage(DB_INIT)
        }
        if (mDbHandler != null) {
            mDbHandler!!.sendEmptyMessage(QUERY_ALL_LOCAL)
        }
        if (mDbHandler != null) {
            mDbHandler!!.sendEmptyMessage(QUERY_FROM_SERVER)
        }

    }


    private fun initView() {
        if (progress != null) {
            progress!!.visibility = View.VISIBLE
        }
        val view = findViewById<RecyclerView>(R.id.activity_setting_container)
        val virtualLayoutManager = VirtualLayoutManager(view.context)
        delegateAdapter = MultiDelegateAdapter(view.context, virtualLayoutManager).apply {
            register(LayerEntity::class.java, LayerEntityAdapter::class.java)
        }
        view.layoutManager = virtualLayoutManager
        view.adapter = delegateAdapter
        findViewById<ImageView>(R.id.setting_feature_back).setOnClickListener { finish() }
    }


    //侦听函数响应
    private fun initListener() {
        if (search != null) {
            search!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only editor action id 3 is handled here. Returning false for any other
                    // action leaves it to the default handling.
                    if (actionId == 3) {
                        val s = search?.text.toString()
                        val key = s.trim()
                        // Input made only of spaces trims to empty, so it shows a toast and
                        // consumes the event instead of searching.
                        if (TextUtils.isEmpty(key)) {
                            Toast.makeText(applicationContext, "请输入搜索信息", Toast.LENGTH_SHORT).show()
                            return true
                        }
                        goToSearchResult(key)
                        return true
                    }
                    return false
                }
            })

        }
    }

    private fun goToSearchResult(key: String) {
        val it = Intent(this@NewSettingFeatureActivity, SearchResultActivity::class.java)
        it.putExtra("SEARCH", key)
        startActivity(it)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears pending UI messages, including a delayed QUERY_ALL_UI, so none arrive after
        // destruction.
        mUIHandler.removeCallbacksAndMessages(null)
        if (mDbHandler != null) {
            mDbHandler!!.removeCallbacksAndMessages(null)
        }

        if (mDbHandler != null && mDbHandler!!.looper != null) {
            // Quitting the looper ends the worker thread. A network reply that arrives afterwards
            // is posted to a handler whose looper has stopped, so it is not processed.
            mDbHandler!!.looper.quit()

        }
    }

    companion object {
        /**
         * Holds the activity only weakly, so queued messages do not keep it alive. A message that
         * arrives after the activity has been collected is ignored.
         */
        private class MyHandler(activity: NewSettingFeatureActivity) : Handler() {
            private val mActivity  = WeakReference<NewSettingFeatureActivity?>(activity as NewSettingFeatureActivity)
            override fun handleMessage(msg: Message) {
                val myActivity = mActivity.get() ?: return
                if (msg.what == QUERY_ALL_UI) {
                    if (myActivity.progress != null) {
                        myActivity.progress!!.visibility = View.GONE
                    }
                    // Expects obj to be the list returned by queryLayerList, cast to ArrayList of
                    // LayerEntity.
                    myActivity.delegateAdapter.setData(msg.obj as ArrayList<LayerEntity>)
                }

            }
        }

        private const val DB_INIT = 1
        private const val QUERY_ALL_UI = 2
        private const val QUERY_ALL_LOCAL = 3
        private const val QUERY_FROM_SERVER = 4
        private const val DATA_FROM_REMOTE_WORK = 5

        /**
         * Lives in the companion, so the count keeps growing for as long as the process runs and
         * is never reset.
         */
        private var threadCount: Int = 0
        const val TAG:String = "NewSettingFeatureActivity"

    }
}
