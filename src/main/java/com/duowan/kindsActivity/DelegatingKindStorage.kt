/*
 * Base for KindStorage implementations that hold another KindStorage and forward calls to it.
 */
package com.duowan.kindsActivity

import com.duowan.mobile.main.kinds.KindStorage

abstract class DelegatingKindStorage constructor(val storage: KindStorage) : KindStorage
