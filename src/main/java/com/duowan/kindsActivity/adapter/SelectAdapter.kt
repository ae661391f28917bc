/*
 * Shows one setting as a single row, with its alias and a spinner listing a fixed first entry
 * followed by the name of each feature instance in data.wrapper. The spinner opens at the index
 * SettingStorage holds for the wrapper's storage key. The adapter itself listens for picks and
 * saves the chosen position under that key.
 */
package com.duowan.kindsActivity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.ColumnLayoutHelper
import com.duowan.kindsActivity.R
import com.duowan.kindsActivity.bean.SelectInfo
import com.duowan.kindsActivity.filter.SettingStorage
import com.yy.mobile.multivlayout.MultiAdapter
import org.angmarch.views.NiceSpinner

class SelectAdapter : MultiAdapter<SelectInfo, RecyclerView.ViewHolder>(), AdapterView.OnItemSelectedListener{
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The raw position is stored, so 0 means the fixed first entry and n means
        // allFeaturesInstance[n - 1].
        SettingStorage.setSelectIndex(data.wrapper.storageKey(),position)
    }

    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectVH) {
            holder.itemView.findViewById<TextView>(R.id.setting_select_nick).text = data.wrapper.alias()

            val valuesList = mutableListOf<String>()
            valuesList.add("获取服务器配置项")
            data.wrapper.allFeaturesInstance.forEach {
                valuesList.add(it.name)
            }
            val groupSpinner = holder.itemView.findViewById<NiceSpinner>(R.id.setting_select_spinner)
            groupSpinner.attachDataSource(valuesList)

            // This reads the same storage key that onItemSelected writes, so the last pick is
            // shown again.
            groupSpinner.setSelectedIndex(SettingStorage.getSelectIndex(data.wrapper.storageKey()))

            groupSpinner.setOnItemSelectedListener(this)
        }
    }

    override fun setItemViewType(position: Int): Int {
        // The view type comes from the bound data's type rather than from a constant.
        return data.type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectVH(LayoutInflater.from(context).inflate(R.layout.kinds_item_setting_select, null))
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val layoutHelper = ColumnLayoutHelper()
        layoutHelper.setMargin(0,2,0,2)
        return layoutHelper
    }

    class SelectVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
