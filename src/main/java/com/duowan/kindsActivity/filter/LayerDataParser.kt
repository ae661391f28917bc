/*
 * Turns a JSON array response into LayerEntity objects, each holding its groups and each group its
 * params. After building each layer, it restores that layer's selected group from
 * NewSettingStorage under the key "layerId_layerName". addCustomGroups is a separate pass over the
 * parsed list. It appends one extra group per layer that lists every distinct param code with an
 * empty value. Because that group goes at the end, the indices of the parsed groups stay the same.
 */
package com.duowan.kindsActivity.filter

import com.duowan.kindsActivity.bean.GroupEntity
import com.duowan.kindsActivity.bean.LayerEntity
import com.duowan.kindsActivity.bean.ParamEntity
import org.json.JSONArray
import org.json.JSONObject

object LayerDataParser {
    private const val TAG = "DataParse"

    fun parseLayers(responseStr: String): ArrayList<LayerEntity> {
        val layers = ArrayList<LayerEntity>()
        // The JSONArray constructor throws JSONException if the text is not an array, and nothing
        // here catches it.
        val jsonArray = JSONArray(responseStr)
        val length = jsonArray.length()

        for (i in 0 until length) {
            val layer = LayerEntity()
            // Throws ClassCastException if an element is not an object, which aborts the whole
            // parse.
            val jAbTest = jsonArray.get(i) as JSONObject
            layer.layerName = jAbTest.optString("layerName")
            layer.layerId = jAbTest.optString("layerId")

            // A missing or non-array "groups" field gives an empty group list instead of failing
            // the layer.
            val jGroupArray =
                try { jAbTest.getJSONArray("groups") } catch (e: Exception) { JSONArray() }
            val groups = ArrayList<GroupEntity>()
            val groupLength = jGroupArray.length()

            for (i1 in 0 until groupLength) {
                val group = GroupEntity()
                val jGroup = jGroupArray.getJSONObject(i1)
                group.name = jGroup.optString("name")
                // optInt yields 0 when testId is absent or not numeric.
                group.testId = jGroup.optInt("testId")

                // Params come from the group's "val" array, and each param's own value is also
                // read from a "val" field.
                val jParamArray = try { jGroup.getJSONArray("val") } catch (e: Exception) { JSONArray() }
                val params = ArrayList<ParamEntity>()
                val paramLength = jParamArray.length()

                for (i2 in 0 until paramLength) {
                    val jParam = jParamArray.getJSONObject(i2)
                    val param = ParamEntity()
                    param.value = jParam.optString("val")
                    param.code = jParam.optString("code")
                    param.experimentId = jParam.optInt("experimentId")
                    params.add(param)
                }

                group.params = params
                groups.add(group)
            }
            layer.groups = groups

            // Example: layerId "12" and layerName "home" give the key "12_home". A stored 2 makes
            // currentGroup 2. A stored 0, or no entry, gives NO_GROUP_INDEX, so index 0 is never
            // restored from storage.
            if (NewSettingStorage.isCustomValue(layer.layerId + "_" + layer.layerName)) {
                layer.currentGroup = NewSettingStorage.getSelectIndex(layer.layerId + "_" + layer.layerName)
            } else {
                layer.currentGroup = KindsConstants.NO_GROUP_INDEX
            }
            layers.add(layer)
        }
        return layers
    }

    fun addCustomGroups(layers: ArrayList<LayerEntity>) {
        // Custom test ids count down by one per layer: the first layer gets Integer.MAX_VALUE, the
        // second MAX_VALUE - 1, so no two custom groups share an id.
        var customTestId = Integer.MAX_VALUE
        for (layer in layers) {
            val customGroup = GroupEntity()
            // The set removes codes repeated across groups, and its iteration order, not JSON
            // order, decides the param order.
            val paramSet = HashSet<String>()
            customGroup.name = "自定义参数"
            customGroup.testId = customTestId
            for (group in layer.groups) {
                for (param in group.params) {
                    paramSet.add(param.code)
                }
            }
            val params = ArrayList<ParamEntity>()
            for (code in paramSet) {
                val param = ParamEntity()
                param.experimentId = 0
                param.code = code
                param.value = ""
                params.add(param)
            }
            customGroup.params = params
            customTestId--
            layer.groups.add(customGroup)
        }
    }
}
