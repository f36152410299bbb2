package unnamed

import kotlin.reflect.KClass

/**
 * Casts [value] to [T] if it is an instance of [T] or returns null if [value] isn't a [T].
 */
public fun <T : Any> KClass<T>.safeCast(value: Any?): T? =
    if (isInstance(value)) value as T else null
