package i4

class b_2<T : Any>(@JvmField val X: c_2) : Iterator<T> {
    @JvmField
    var V: Any? = null
    @JvmField
    var W = -2 // -2: first value not computed, -1: next value not computed, 0: done, 1: value ready

    /**
     * A null value ends iteration: W becomes 0 and is never reset, so nothing more is computed.
     */
    fun a() {
        V = if (W == -2) X.a() else X.b(V!!)
        W = if (V == null) 0 else 1
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (W < 0) {
            a()
        }
        if (W == 0) throw NoSuchElementException()
        val result = V as T
        // The following value is computed lazily, on the next hasNext or next call.
        W = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (W < 0) {
            a()
        }
        return W == 1
    }
}
