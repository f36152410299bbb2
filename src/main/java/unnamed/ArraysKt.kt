/*
 * Creates arrays whose runtime element type matches a reference array, via reflection, and rejects
 * end indexes beyond a size.
 */
package unnamed

public fun <T> newTypedArray(reference: Array<out T>, size: Int): Array<T> {
    val newInstance = java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size)

    @Suppress("UNCHECKED_CAST")
    val result = newInstance as Array<T>
    return result
}

public fun checkToIndex(toIndex: Int, size: Int) {
    // toIndex equal to size passes, since it is an exclusive end.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
