/*
 * EmptyState and JobNode implement it, and both are always active and list-less.
 */
package jobs

/**
 * A job state that is not final: [isActive] whether it is active, [list] its node list, if it has
 * one.
 */
interface Incomplete {
    fun isActive(): Boolean

    fun list(): NodeList?
}
