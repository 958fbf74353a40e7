/*
 * A shared, list-less job state that always reports active. JobNode.dispose installs it, and
 * hexIdentity names objects in toString.
 */
package jobs

/** The empty active job state, [ACTIVE]. */
class EmptyState private constructor() : Incomplete {
    override fun isActive(): Boolean = true

    override fun list(): NodeList? = null

    companion object {
        @JvmField
        val ACTIVE = EmptyState()

        /** The identity hash of [x], in hex. */
        @JvmStatic
        fun hexIdentity(x: Any): String = Integer.toHexString(System.identityHashCode(x))
    }
}
