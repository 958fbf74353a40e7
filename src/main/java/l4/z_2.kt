package l4

/** The empty active job state, [j]. */
class z_2 private constructor() : X_2 {
    override fun b(): Boolean = true

    override fun d(): o0_2? = null

    companion object {
        @JvmField
        val j = z_2()

        /** The identity hash of [x], in hex. */
        @JvmStatic
        fun k(x: Any): String = Integer.toHexString(System.identityHashCode(x))
    }
}
