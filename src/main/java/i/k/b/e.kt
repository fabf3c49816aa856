/*
 * Copies a collection into an array for the Java toArray contract, using the reported size only as
 * a first guess and coping with collections that change while being iterated. a allocates its own
 * array; b reuses the caller's array when it is large enough, and otherwise allocates one of the
 * same component type.
 */
@file:JvmName("e")

package i.k.b

@JvmField
val a: Array<Any?> = arrayOfNulls<Any?>(0)

fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return a
    val it = collection.iterator()
    if (!it.hasNext()) return a
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grows the array by about half: with i = 10, (31 ushr 1) = 15. If the result
            // overflows to not exceed i, it jumps to Int.MAX_VALUE - 2 or throws.
            val newSize = (i * 3 + 1) ushr 1
            result = result.copyOf(if (newSize > i) newSize else
                if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else
                    throw OutOfMemoryError())
        } else
            if (!it.hasNext()) return result.copyOf(i)
    }
}

fun b(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext())
                return result
            val newSize = (i * 3 + 1) ushr 1
            result = result.copyOf(if (newSize > i) newSize else
                if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else
                    throw OutOfMemoryError())
        } else if (!it.hasNext()) {
            // When filling the caller's array, a null after the last element marks the end instead
            // of trimming.
            if (result === array) array[i] = null
            else result = result.copyOf(i)
            return result
        }
    }
}
