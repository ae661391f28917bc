/*
 * Lists parameter entries as rows, each with a code label and an editable value, and writes edits
 * straight into the entity objects of the list given to the constructor. Rows reuse views through
 * a holder kept in the view's tag. Each bind swaps the text watcher, so an edit updates only the
 * entry at the row's current position. getChangeData returns that same edited list, or an empty
 * list if none was given.
 */
package com.duowan.kindsActivity.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView
import com.duowan.kindsActivity.R
import com.duowan.kindsActivity.bean.ParamEntity

class ParamAdapter() : BaseAdapter() {

    /**
     * This is null only when the no-argument constructor is used, and every accessor then treats
     * the adapter as empty.
     */
    private var mData: List<ParamEntity>? = null

    private var mContext: Context? = null

    constructor(data: List<ParamEntity>, context: Context) : this() {
        mData = data
        mContext = context
    }

    fun getChangeData() : List<ParamEntity> {
        return mData ?: emptyList()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val paramVH: ParamVH
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.kinds_param_item, null)
            paramVH = ParamVH()
            paramVH.nameView = view.findViewById(R.id.param_name)
            paramVH.valueEdit = view.findViewById(R.id.param_edit_val)
            view?.tag = paramVH
        } else {
            paramVH = view.tag as ParamVH
        }
        // A recycled view still carries the watcher of its previous position
        paramVH.watcher?.let { paramVH.valueEdit?.removeTextChangedListener(it) }
        paramVH.nameView?.text = mData?.get(position)?.code
        // The text is set before the new watcher is added, so filling the field does not write
        // back into the data.
        paramVH.valueEdit?.setText(mData?.get(position)?.value?.toCharArray(), 0, mData?.get(position)?.value?.length ?: 0)
        val watcher = object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // An emptied field is not stored, so the entry keeps its last non-empty value.
                if (s != null && "" != s.toString()) {
                    mData?.get(position)?.value = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        paramVH.watcher = watcher
        paramVH.valueEdit?.addTextChangedListener(watcher)
        return view!!
    }

    override fun getItem(position: Int): Any? {
        return mData?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mData?.size ?: 0
    }

    private inner class ParamVH {

        var nameView: TextView? = null

        var valueEdit: EditText? = null

        /**
         * The watcher is kept so that the next bind of this recycled view can remove it.
         */
        var watcher: TextWatcher? = null

    }

}
