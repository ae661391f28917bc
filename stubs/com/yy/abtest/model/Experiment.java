// Stand-in for the AB-test SDK's experiment (not served): a layer's group and its params.
package com.yy.abtest.model;

import org.json.JSONObject;

public class Experiment {
    public final String layerId;
    public final String groupId;
    public final JSONObject params;

    public Experiment(String layerId, String groupId, JSONObject params) {
        this.layerId = layerId;
        this.groupId = groupId;
        this.params = params;
    }
}
