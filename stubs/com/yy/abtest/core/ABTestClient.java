// Stand-in for the AB-test SDK's client (not served): answers each layer's experiment from those it holds.
package com.yy.abtest.core;

import com.yy.abtest.egu;
import com.yy.abtest.model.Experiment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ABTestClient {
    private final Map<String, Experiment> experiments = new ConcurrentHashMap<>();

    private egu mLayerConfigManager = experiments::get;

    /** Takes the place of the SDK's own fetch: the experiment that the layer's config answers. */
    public void putExperiment(Experiment experiment) {
        experiments.put(experiment.layerId, experiment);
    }

    public Experiment getExperiment(String layerId) {
        return mLayerConfigManager.getExperiment(layerId);
    }
}
