// Stand-in for the AB-test SDK's layer-config interface (not served), loaded by this name by the installers.
package com.yy.abtest;

import com.yy.abtest.model.Experiment;

public interface egu {
    Experiment getExperiment(String layerId);
}
