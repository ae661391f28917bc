/*
 * Shows one section title as a single row, taking its text from data.titleName and its view type
 * from data.type.
 */
package com.duowan.kindsActivity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.ColumnLayoutHelper
import com.duowan.kindsActivity.R
import com.duowan.kindsActivity.bean.TitleInfo
import com.yy.mobile.multivlayout.MultiAdapter

class TitleAdapter : MultiAdapter<TitleInfo, RecyclerView.ViewHolder>(){

    override fun getItemCount(): Int {
        return 1
    }

    override fun setItemViewType(position: Int): Int {
        return data.type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TitleVH(LayoutInflater.from(context).inflate(R.layout.kinds_item_setting_title, null))
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // No margins are set here, unlike the select and layer rows, which add 2 above and below.
        return ColumnLayoutHelper()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // No holder type check is needed, because onCreateViewHolder here only ever creates
        // TitleVH holders.
        holder.itemView.findViewById<TextView>(R.id.setting_title_name).text = data.titleName
    }

    class TitleVH(itemView: View) : RecyclerView.ViewHolder(itemView)

}
