/*
 * Holds an integer experimentId with a string code and value, and carries them across an Android
 * Parcel. writeToParcel and the Parcel constructor both use the order experimentId, code, value,
 * so reordering only one side would make fields be read from the wrong positions. CREATOR is also
 * the element Creator that GroupEntity passes when it reads its params list.
 */
package com.duowan.kindsActivity.bean

import android.os.Parcel
import android.os.Parcelable

class ParamEntity() : Parcelable {
    var experimentId: Int = 0
    var code: String = ""
    var value: String = ""


    override fun toString(): String {
        return StringBuilder().append("experimentId = ").append(experimentId).append(" ").append("code = ").append(code)
                .append(" ").append("value = ").append(value).append(" ").toString()
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(experimentId)
        dest.writeString(code)
        dest.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        experimentId = parcel.readInt()
        code = parcel.readString()
        value = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<ParamEntity> {
        override fun createFromParcel(parcel: Parcel): ParamEntity {
            return ParamEntity(parcel)
        }

        override fun newArray(size: Int): Array<ParamEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Builds a parameter directly from values without going through a Parcel.
     */
    constructor(experimentId: Int, code: String, value: String) : this() {
        this.experimentId = experimentId
        this.code = code
        this.value = value
    }
}
