/*
 * Holds a layer's id and name, a mutable list of GroupEntity objects and an integer currentGroup,
 * and carries all of it across an Android Parcel. Each nested group is written and read by
 * GroupEntity's own parcel code, so a layer round-trips its whole tree of groups and params.
 */
package com.duowan.kindsActivity.bean

import android.os.Parcel
import android.os.Parcelable

class LayerEntity() : Parcelable {
    var layerId: String = ""
    var groups: MutableList<GroupEntity> = ArrayList()
    var layerName: String = ""
    /**
     * Stays -1 until assigned or read from a Parcel, and nothing here checks it against the size
     * of groups.
     */
    var currentGroup: Int = -1

    override fun toString(): String {
        return StringBuilder().append("layerId: = ").append(layerId).append(" ").append("layerName = ").append(layerName)
                .append(" ").append("groups = ").append(groups).append(" ").append("curentGroup = ")
                .append(currentGroup).append(" ").toString()
    }

    /**
     * Writes layerId, layerName, currentGroup, then groups as a typed list. The Parcel constructor
     * reads them back in this order, so any change must be mirrored there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(layerId)
        dest.writeString(layerName)
        dest.writeInt(currentGroup)
        dest.writeTypedList(groups)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        layerId = parcel.readString()
        layerName = parcel.readString()
        currentGroup = parcel.readInt()
        // The GroupEntity companion serves as the Creator for each element, and the result is a
        // new ArrayList.
        groups = parcel.createTypedArrayList(GroupEntity)
    }

    companion object CREATOR : Parcelable.Creator<LayerEntity> {
        override fun createFromParcel(parcel: Parcel): LayerEntity {
            return LayerEntity(parcel)
        }

        override fun newArray(size: Int): Array<LayerEntity?> {
            return arrayOfNulls(size)
        }
    }

}
