/*
 * Shows the layers that the database returns for a search key passed in the launching intent.
 * onCreate runs the query once. A null or empty result shows the no-data label and hides the list.
 * Otherwise initView builds a list whose MultiDelegateAdapter renders each LayerEntity through
 * LayerEntityAdapter. Both paths wire the back button to close the screen.
 */
package com.duowan.kindsActivity

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.duowan.kindsActivity.adapter.LayerEntityAdapter
import com.duowan.kindsActivity.bean.LayerEntity
import com.duowan.kindsActivity.filter.KindsConstants
import com.duowan.kindsActivity.sqlite.DbManager
import com.yy.mobile.multivlayout.MultiDelegateAdapter

class SearchResultActivity : FragmentActivity() {

    /**
     * Assigned only in initView, so it stays uninitialised when the search finds nothing.
     */
    private lateinit var delegateAdapter: MultiDelegateAdapter
    private var recyclerView: RecyclerView? = null

    private var data: MutableList<LayerEntity>? = null
    private var key = ""
    private var dbManager: DbManager? = null

    private var noData: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kinds_activity_search_result)
        dbManager = DbManager.getInstance(this.applicationContext)
        noData = findViewById(R.id.no_search_data)
        recyclerView = findViewById(R.id.activity_setting_container)
        // The launching intent must carry SEARCH_KEY, because the value is stored into a non-null
        // String.
        key = intent.getStringExtra(KindsConstants.SEARCH_KEY)
        data = dbManager?.searchLayers(key)

        if (data.isNullOrEmpty()) {
            noData?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            // The back button is still wired before the early return, so the empty screen can be
            // closed.
            initData()
            return
        }
        initView()
        noData?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        initData()

    }

    private fun initView() {
        // Looks the container up by id again instead of reusing the recyclerView field.
        findViewById<RecyclerView>(R.id.activity_setting_container).run {
            val virtualLayoutManager = VirtualLayoutManager(context)
            delegateAdapter = MultiDelegateAdapter(context, virtualLayoutManager).apply {
                register(LayerEntity::class.java, LayerEntityAdapter::class.java)
            }
            data?.let { delegateAdapter.setData(it) }
            layoutManager = virtualLayoutManager
            adapter = delegateAdapter
        }

    }

    private fun initData() {
        // Closing the activity is the only action on this screen.
        findViewById<ImageView>(R.id.setting_feature_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        const val TAG = "SearchResultActivity"
    }
}
