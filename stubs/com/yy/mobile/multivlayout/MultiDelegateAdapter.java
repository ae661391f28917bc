// Stand-in for the multi-vlayout library's MultiDelegateAdapter (not served): one registered adapter per item.
package com.yy.mobile.multivlayout;

import android.content.Context;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiDelegateAdapter extends DelegateAdapter {
    private final Context context;
    private final Map<Class<?>, Class<? extends MultiAdapter>> adapterClasses = new HashMap<>();

    public MultiDelegateAdapter(Context context, VirtualLayoutManager layoutManager) {
        super(layoutManager);
        this.context = context;
    }

    public void register(Class<?> dataClass, Class<? extends MultiAdapter> adapterClass) {
        adapterClasses.put(dataClass, adapterClass);
    }

    @SuppressWarnings("unchecked")
    public void setData(List<?> items) {
        List<DelegateAdapter.Adapter> adapters = new ArrayList<>();
        for (Object item : items) {
            MultiAdapter adapter;
            try {
                adapter = adapterClasses.get(item.getClass()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no adapter for " + item.getClass(), e);
            }
            adapter.setData(item);
            adapter.setContext(context);
            adapters.add(adapter);
        }
        setAdapters(adapters);
        notifyDataSetChanged();
    }
}
