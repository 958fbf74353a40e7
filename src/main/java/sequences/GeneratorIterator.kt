/*
 * Walks a GeneratorSequence lazily: hasNext and next compute a value only when none is waiting.
 * The first value comes from the seed and each later one from the last value handed out, so
 * hasNext itself may call the generator functions.
 */
package sequences

class GeneratorIterator<T : Any>(@JvmField val sequence: GeneratorSequence) : Iterator<T> {
    @JvmField
    var nextItem: Any? = null
    @JvmField
    var nextState = -2 // -2: first value not computed, -1: next value not computed, 0: done, 1: value ready

    /**
     * A null value ends iteration: nextState becomes 0 and is never reset, so nothing more is
     * computed.
     */
    fun calcNext() {
        // The !! holds because state -1 is set only after next returned a non-null item, which
        // nextItem still holds.
        nextItem = if (nextState == -2) sequence.getInitialValue() else sequence.getNextValue(nextItem!!)
        nextState = if (nextItem == null) 0 else 1
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (nextState < 0) {
            calcNext()
        }
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem as T
        // The following value is computed lazily, on the next hasNext or next call.
        nextState = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (nextState < 0) {
            calcNext()
        }
        return nextState == 1
    }
}
