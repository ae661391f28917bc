/*
 * Holds a named group with an integer testId and its list of ParamEntity objects, and carries it
 * across an Android Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order of name, testId, then params. CREATOR rebuilds a group from a Parcel through that
 * constructor.
 */
package com.duowan.kindsActivity.bean

import android.os.Parcel
import android.os.Parcelable

class GroupEntity() : Parcelable {
    var name: String = ""
    var testId: Int = 0//实验id
    var params: List<ParamEntity> = ArrayList()

    override fun toString(): String {
        return StringBuilder().append("name = ").append(name).append(" ").append("testId = ").append(testId)
                .append(" ").append("params = ").append(params).append(" ").toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(testId)
        dest.writeTypedList(params)

    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        testId = parcel.readInt()
        // The ParamEntity companion serves as the Creator that rebuilds each element of the list.
        params = parcel.createTypedArrayList(ParamEntity)
    }

    companion object CREATOR : Parcelable.Creator<GroupEntity> {
        override fun createFromParcel(parcel: Parcel): GroupEntity {
            return GroupEntity(parcel)
        }

        override fun newArray(size: Int): Array<GroupEntity?> {
            return arrayOfNulls(size)
        }
    }

    constructor(name: String, testId: Int, params: List<ParamEntity>) : this() {
        this.name = name
        this.testId = testId
        this.params = params
    }

}
