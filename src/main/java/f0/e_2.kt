@file:JvmName("e_2")

package f0

/**
 * Every empty result shares this one instance, so callers must not rely on getting a fresh array.
 */
@JvmField
val a: Array<Any?> = arrayOfNulls<Any?>(0)

/**
 * Returns a new array with the elements of this collection. The result is sized
 * to the number of elements the iterator actually returned; an empty collection
 * yields the shared empty array.
 */
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return a
    val iterator = collection.iterator()
    // The iterator can yield fewer elements than size reported, down to none.
    if (!iterator.hasNext()) return a
    var array = arrayOfNulls<Any?>(size)
    var index = 0
    while (true) {
        array[index++] = iterator.next()
        if (index >= array.size) {
            if (!iterator.hasNext()) return array
            // Grow by about half, capped just below Int.MAX_VALUE.
            var newSize = (index * 3 + 1) ushr 1
            // When index*3+1 overflows, the result stops exceeding index, so the cap takes over.
            if (newSize <= index) {
                newSize = 2147483645
                if (index >= 2147483645) throw OutOfMemoryError()
            }
            array = array.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // Trimmed to the count actually returned when the iterator ends early.
            array = array.copyOf(index)
            return array
        }
    }
}

/**
 * Returns an array containing the elements of the given collection, using the provided [destination] array if its size is sufficient or creating a new array of the same component type otherwise.
 *
 * If [destination] is used and has room left after the last element, that slot is set to `null`;
 * if the collection turns out to be empty, the first slot of [destination] (if any) is set to `null`.
 */
fun b(collection: Collection<*>, destination: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // An empty result is marked by nulling the first slot of the supplied array.
        if (destination.isNotEmpty()) destination[0] = null
        return destination
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (destination.isNotEmpty()) destination[0] = null
        return destination
    }

    // The new array keeps the supplied array's runtime component type.
    @Suppress("UNCHECKED_CAST")
    var array: Array<Any?> =
        if (size <= destination.size) destination
        else java.lang.reflect.Array.newInstance(destination.javaClass.componentType, size) as Array<Any?>
    var index = 0
    while (true) {
        array[index++] = iterator.next()

        if (index >= array.size) {
            if (!iterator.hasNext()) return array
            // Grow by about half, capped just below Int.MAX_VALUE.
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                newSize = 2147483645
                if (index >= 2147483645) throw OutOfMemoryError()
            }
            array = array.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            if (array === destination) {
                // A null after the last element marks where the collection's elements end.
                destination[index] = null
                return destination
            } else {
                // A grown or freshly allocated array is trimmed to the elements returned.
                return array.copyOf(index)
            }
        }
    }
}
