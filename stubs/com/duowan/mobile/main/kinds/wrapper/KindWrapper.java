// Stand-in for the feature-kinds library's KindWrapper (not served): a kind's storage key, alias, features
// and the value of each feature.
package com.duowan.mobile.main.kinds.wrapper;

import com.duowan.mobile.main.kinds.Kind;

import java.util.List;

public class KindWrapper<K extends Kind, V> {
    private final String storageKey;
    private final String alias;
    private final List<K> features;
    private final List<V> values;

    /** values.get(i) is the value of features.get(i). */
    public KindWrapper(String storageKey, String alias, List<K> features, List<V> values) {
        this.storageKey = storageKey;
        this.alias = alias;
        this.features = features;
        this.values = values;
    }

    public String storageKey() {
        return storageKey;
    }

    public String alias() {
        return alias;
    }

    public List<K> getAllFeaturesInstance() {
        return features;
    }

    /** The value of feature index, or null when there is no such feature. */
    public V getValueByIndex(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }
}
