/*
 * Shows one layer as a single row: a title and a spinner listing a fixed first entry followed by
 * the layer's group names. The spinner opens at the index NewSettingStorage holds for the layer
 * id, and each pick writes that index back. Picking a group also saves the group's testId as the
 * current group and passes it to DbManager.updateLayer, so storage and database stay in step.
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
import com.duowan.kindsActivity.bean.LayerEntity
import com.duowan.kindsActivity.filter.NewSettingStorage
import com.duowan.kindsActivity.sqlite.DbManager
import com.duowan.mobile.main.kinds.Logger
import com.yy.mobile.multivlayout.MultiAdapter
import org.angmarch.views.NiceSpinner

class LayerEntityAdapter : MultiAdapter<LayerEntity, RecyclerView.ViewHolder>() {
    companion object {
        private const val TAG = "LayerEntityAdapter"
    }
    /**
     * There is always one row, because the whole layer entity binds to a single view.
     */
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LayerEntityVH(LayoutInflater.from(context).inflate(R.layout.kinds_layer_entity_item, null))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LayerEntityVH) {
            holder.itemView.findViewById<TextView>(R.id.layer_title).text = data.layerName
            val groupSpinner = holder.itemView.findViewById<NiceSpinner>(R.id.layer_group)
            Logger.info(TAG, "${data.groups}")
            val valuesList = mutableListOf<String>()
            // This entry shifts every group down by one, so spinner index i maps to groups[i - 1].
            valuesList.add("获取服务器配置")
            data.groups.forEach {
                valuesList.add(it.name)
            }
            groupSpinner.attachDataSource(valuesList)

            groupSpinner.setSelectedIndex(NewSettingStorage.getStoredIndex(data.layerId))

            groupSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    Logger.info(TAG, "[setSelectWithKey] key = ${data.layerId}, index = $position")
                    // The raw position is stored, including 0, so the next bind restores the exact
                    // row.
                    NewSettingStorage.setSelectIndex(data.layerId, position)
                    // Index 0 is the server configuration entry; groups start at index 1
                    if (position > 0) {
                        // For example, position 2 selects groups[1]. Its testId is stored under
                        // the key "<layerId>_<layerName>" and written to the database for this
                        // layer id.
                        NewSettingStorage.setCurrentGroup("${data.layerId}_${data.layerName}", data.groups[position - 1].testId)
                        val context = holder.itemView.context
                        val dbManager = DbManager.getInstance(context.applicationContext)
                        dbManager.updateLayer(data.layerId, data.layerName, data.groups[position-1].testId)
                    }
                }
            })
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val layoutHelper = ColumnLayoutHelper()
        // Only the top and bottom margins are set, to 2 each, which spaces stacked rows apart.
        layoutHelper.setMargin(0,2,0,2)
        return layoutHelper
    }

    override fun setItemViewType(position: Int): Int = 0

    class LayerEntityVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
