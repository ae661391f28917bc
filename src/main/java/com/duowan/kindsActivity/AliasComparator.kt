/*
 * Orders items by their wrapper alias; every item must be a SelectInfo, or the cast throws
 * ClassCastException.
 */
package com.duowan.kindsActivity

import com.duowan.kindsActivity.bean.SelectInfo
import java.util.Comparator

internal class AliasComparator<T> : Comparator<T> {

    override fun compare(first: T, second: T): Int = compareValues((first as SelectInfo).wrapper.alias(), (second as SelectInfo).wrapper.alias())
}
