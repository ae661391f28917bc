// Stand-in for the feature-kinds library's Kinds (not served): holds the wrappers that the host registers.
package com.duowan.mobile.main.kinds;

import com.duowan.mobile.main.kinds.wrapper.KindWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Kinds {
    public static final Kinds INSTANCE = new Kinds();

    private final List<KindWrapper<?, ?>> wrappers = new CopyOnWriteArrayList<>();

    public void register(KindWrapper<?, ?> wrapper) {
        wrappers.add(wrapper);
    }

    public List<KindWrapper<?, ?>> getAllKindWrappers() {
        return wrappers;
    }
}
