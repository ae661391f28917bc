/*
 * Turns the ABTest platform's JSON array into LayerEntity objects: parseJson walks each layer,
 * parseGroups builds its groups and parseParams builds each group's parameters. While parsing,
 * each layer's selected group is restored from NewSettingStorageUtil under the key layerId + "_" +
 * layerName, falling back to Constant.SERVER_PARAM. addCustomGroup then runs on the parsed list
 * and appends to every layer one extra group holding all of that layer's codes with empty values.
 */
package com.duowan.kindsActivity.util

import com.duowan.kindsActivity.bean.GroupEntity
import com.duowan.kindsActivity.bean.LayerEntity
import com.duowan.kindsActivity.bean.ParamEntity
import org.json.JSONArray
import org.json.JSONObject

object DataParse {


    private val TAG = "DataParse"

    /**
     * 解析Abtest平台的json
     */
    fun parseJson(json: String): ArrayList<LayerEntity> {
        val modelList = ArrayList<LayerEntity>()
        // JSONArray's constructor throws JSONException when the text is not a JSON array, and the
        // cast below throws if an element is not an object, so malformed input aborts the whole
        // parse.
        val jsonArray = JSONArray(json)
        val len = jsonArray.length()
        for (i in 0 until len) {
            val model = LayerEntity()
            val jsonObj = jsonArray.get(i) as JSONObject
            model.layerName = jsonObj.optString("layerName")
            model.layerId = jsonObj.optString("layerId")
            model.groups = parseGroups(jsonObj)
            //读取SP，判断是否存在自定义的参数
            if (NewSettingStorageUtil.isCustomValueWithKey(model.layerId + "_" + model.layerName)) {
                model.currentGroup = NewSettingStorageUtil.getCurrentGroupWithKey(model.layerId + "_" + model.layerName)
            } else {
                model.currentGroup = Constant.SERVER_PARAM
            }
            modelList.add(model)
        }
        return modelList
    }


    /**
     * 添加自定义的Group
     */
    fun addCustomGroup(data: ArrayList<LayerEntity>) {
        // Custom group ids count down from Int.MAX_VALUE, one per layer: the first layer gets
        // MAX_VALUE and the second MAX_VALUE - 1. Each call appends another group to every layer.
        var groupId = Int.MAX_VALUE
        for (layer in data) {
            val groupEntity = GroupEntity()
            // The set keeps each code once even when several groups share it, and its iteration
            // order decides the order of the custom params.
            val allCodeSet = HashSet<String>()
            groupEntity.name = "自定义参数"
            groupEntity.testId = groupId
            layer.groups.forEach {
                it.params.forEach {
                    allCodeSet.add(it.code)
                }
            }
            val paramList = ArrayList<ParamEntity>()
            allCodeSet.forEach {
                val paramEntity = ParamEntity()
                paramEntity.experimentId = 0
                paramEntity.code = it
                paramEntity.value = ""
                paramList.add(paramEntity)
            }
            groupEntity.params = paramList
            groupId--
            layer.groups.add(groupEntity)

        }
    }

    private fun parseGroups(jsonObj: JSONObject): ArrayList<GroupEntity> {
        val result = ArrayList<GroupEntity>()
        var groups: JSONArray
        try {
            // A missing or non-array "groups" field throws here and is replaced by an empty array,
            // which gives the layer no groups.
            groups = jsonObj.getJSONArray("groups")
        } catch (e: Exception) {
            groups = JSONArray()
        }
        val groupsLength = groups.length()
        for (j in 0 until groupsLength) {
            val group = GroupEntity()
            val groupJson = groups.getJSONObject(j)
            group.name = groupJson.optString("name")
            group.testId = groupJson.optInt("testId")
            val groupsParams = parseParams(groupJson)
            group.params = groupsParams
            result.add(group)
        }
        return result
    }

    private fun parseParams(groupJson: JSONObject): ArrayList<ParamEntity> {
        val result = ArrayList<ParamEntity>()
        var groupsParams: JSONArray
        try {
            // Parameters sit under the group's "val" key, and a missing key yields an empty list.
            // optInt gives 0 when experimentId is absent.
            groupsParams = groupJson.getJSONArray("val")
        } catch (e: Exception) {
            groupsParams = JSONArray()
        }
        val groupsParamsLength = groupsParams.length()
        for (k in 0 until groupsParamsLength) {
            val param = ParamEntity()
            val paramJson = groupsParams.getJSONObject(k)
            param.value = paramJson.optString("val")
            param.code = paramJson.optString("code")
            param.experimentId = paramJson.optInt("experimentId")
            result.add(param)
        }
        return result
    }

}
