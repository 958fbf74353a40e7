package i4

/** The sequence of [a]'s seed, then each value [b] makes of the one before, until null. */
class c_2(@JvmField val a: () -> Any?, @JvmField val b: (Any) -> Any?) : Sequence<Any> {
    override fun iterator(): Iterator<Any> = b_2(this)
}
