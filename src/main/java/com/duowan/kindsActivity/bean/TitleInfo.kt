/*
 * Title-text entry, and its equals and hashCode ignore the inherited type.
 */
package com.duowan.kindsActivity.bean

data class TitleInfo(val titleName: String) : BaseInfo() {

    constructor(titleName: String, type: Int) : this(titleName) {
        this.type = type
    }
}
