/*
 * Supplies the rows of a list or spinner from a list of GroupEntity, each row showing the entity's
 * name; a row view is inflated once and then reused, with its TextView kept in a holder stored in
 * the view's tag.
 */
package com.duowan.kindsActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.kindsActivity.R;
import com.duowan.kindsActivity.bean.GroupEntity;

import java.util.List;

class GroupAdapter extends BaseAdapter {
    private static final String TAG = "GroupAdapter";
    private List<GroupEntity> data;
    private Context context;

    public GroupAdapter(List<GroupEntity> data, Context context){
        this.data = data;
        this.context = context;
    }
    @Override
    public int getCount() {
        // The list must be non-null, and the count follows its size at each call.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpinnerVH spinnerVH = null;
        if (convertView == null) {
            // With a null parent, the parent's layout params are not applied to the inflated root.
            convertView = LayoutInflater.from(context).inflate(R.layout.kinds_spinner_item, null);
            spinnerVH = new SpinnerVH();
            spinnerVH.mTextView = convertView.findViewById(R.id.group_item_name);
            convertView.setTag(spinnerVH);
        } else {
            // A reused view carries the holder set when it was inflated, so findViewById runs only
            // once per inflated row.
            spinnerVH = (SpinnerVH) convertView.getTag();
        }
        spinnerVH.mTextView.setText(data.get(position).getName());
        return convertView;
    }
    private class SpinnerVH{
        private TextView mTextView;
    }
}
