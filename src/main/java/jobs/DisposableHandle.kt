/*
 * A single-method interface; JobNode implements it to unlink itself.
 */
package jobs

/** A handle whose [dispose] lets go of what it holds. */
interface DisposableHandle {
    fun dispose()
}
