/*
 * Abstract KindStorage that keeps another KindStorage in the public storage property.
 */
package com.duowan.kindsActivity

import com.duowan.mobile.main.kinds.KindStorage

/**
 * Nothing is forwarded to storage automatically, so subclasses must implement KindStorage's
 * members.
 */
abstract class DecoratorKindStorage(val storage: KindStorage) : KindStorage {

}
