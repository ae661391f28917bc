/*
 * Gives its subclasses a shared mutable integer type, defaulting to zero.
 */
package com.duowan.kindsActivity.bean

abstract class BaseInfo(var type: Int = 0)
