/*
 * Edits the parameters of one experiment. It reads a parceled ParamEntity list and a test id from
 * the intent extras, then shows them through ParamAdapter or shows a no-data label. Save writes
 * the adapter's changed data for that test id through DbManager.updateParams and closes the screen
 * whether the write succeeds or throws.
 */
package com.duowan.kindsActivity

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.duowan.kindsActivity.adapter.ParamAdapter
import com.duowan.kindsActivity.bean.ParamEntity
import com.duowan.kindsActivity.filter.KindsConstants
import com.duowan.kindsActivity.sqlite.DbManager
import com.duowan.mobile.main.kinds.Logger

class ParamSettingActivity : FragmentActivity() {
    private var mParamList: ListView? = null
    private lateinit var mCancel: ImageView
    private lateinit var mSave: TextView
    private var mData: List<ParamEntity>? = null
    private var mParamAdapter: ParamAdapter? = null
    private var mNoData: TextView? = null

    private var mDBManager: DbManager? = null
    private var mTestId: Int = 0
    companion object {
        val TAG = "ParamSettingActivity";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.kinds_activity_param_setting)

        mDBManager = DbManager.getInstance(applicationContext)
        findViewById<ImageView>(R.id.param_btn_cancel).setOnClickListener{
            finish()
        }

        // initData must run first because initView branches on mData.
        initData()
        initView()

        findViewById<TextView>(R.id.param_btn_save).setOnClickListener {
            // getInt returns 0 when the test id key is missing, so a missing id, like an empty
            // list, makes save do nothing.
            if (mData.isNullOrEmpty() || mTestId < 1 ) return@setOnClickListener
            // Both branches finish the screen, and only the toast text differs.
            try {
                mDBManager?.updateParams(mTestId, mParamAdapter?.getChangeData())
                Toast.makeText(applicationContext, "save success", Toast.LENGTH_SHORT).show()
                finish()
            } catch (e: Exception) {
                Toast.makeText(applicationContext, "save failed", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun initData() {
        mData = intent.extras?.getParcelableArrayList(KindsConstants.EXPERIMENT_PARAM_KEY)
        // The !! throws if the intent carries no extras at all.
        mTestId = intent.extras!!.getInt(KindsConstants.PARAM_TESTID_KEY)
        Logger.info(TAG,"mData = $mData")
    }

    private fun initView() {
        mParamList = findViewById(R.id.param_list)
        mCancel = findViewById<ImageView>(R.id.param_btn_cancel)
        mSave = findViewById<TextView>(R.id.param_btn_save)
        mNoData = findViewById(R.id.no_param)
        // With no parameters, the list is hidden, the empty label is shown, and no adapter is
        // created.
        if (mData.isNullOrEmpty()) {
            mParamList?.visibility = ListView.GONE
            mNoData?.visibility = TextView.VISIBLE
            return
        }
        // mData is non-null here because the empty check above returned otherwise.
        mParamAdapter = ParamAdapter(mData!!,this)
        mParamList?.adapter = mParamAdapter
        mParamAdapter?.notifyDataSetChanged()
        mParamList?.visibility = ListView.VISIBLE
        mNoData?.visibility = TextView.GONE
    }

}
