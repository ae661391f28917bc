// Stand-in for the multi-vlayout library's MultiAdapter (not served): a vlayout sub-adapter for one item.
package com.yy.mobile.multivlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;

public abstract class MultiAdapter<T, VH extends RecyclerView.ViewHolder> extends DelegateAdapter.Adapter<VH> {
    private T data;
    private Context context;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract int setItemViewType(int position);

    @Override
    public int getItemViewType(int position) {
        return setItemViewType(position);
    }
}
