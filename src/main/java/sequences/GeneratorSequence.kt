/*
 * Each iterator call makes a new iterator, so every pass calls getInitialValue again and
 * recomputes from the seed.
 */
package sequences

/**
 * The sequence of [getInitialValue]'s seed, then each value [getNextValue] makes of the one before,
 * until null.
 */
class GeneratorSequence(
    @JvmField val getInitialValue: () -> Any?,
    @JvmField val getNextValue: (Any) -> Any?,
) : Sequence<Any> {
    override fun iterator(): Iterator<Any> = GeneratorIterator(this)
}
