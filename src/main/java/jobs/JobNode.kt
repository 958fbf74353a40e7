/*
 * A node that is either a job's whole state or an entry in its lock-free list, so disposing it
 * must handle both forms. dispose reads the job's state. A lone node that is this one is replaced
 * by the empty state. A state with a list has this node marked removed. Any other state leaves
 * nothing to do.
 */
package jobs

import lockfree.LockFreeLinkedListNode
import lockfree.Removed

/**
 * A node in a job's list. [dispose] removes it from its [job].
 */
public abstract class JobNode : LockFreeLinkedListNode(), DisposableHandle, Incomplete {
    /**
     * Must be set before dispose or toString, because reading a lateinit property earlier throws.
     */
    public lateinit var job: JobSupport

    public abstract fun k(): Boolean

    abstract fun l(cause: Throwable?)

    override fun isActive(): Boolean = true

    override fun list(): NodeList? = null

    override fun dispose() {
        val owner = job
        // After each lost compareAndSet, control returns here to re-read the job's state and
        // handle whatever it has become.
        while (true) {
            val stateUpdater = JobSupport.STATE
            val state = stateUpdater.get(owner)
            if (state !is JobNode) {
                // The job keeps a list of nodes: unlink this node from it.
                if (state is Incomplete && state.list() != null) {
                    // Each pass re-reads this node's next pointer.
                    while (true) {
                        val nextUpdater = LockFreeLinkedListNode.NEXT
                        val next = nextUpdater.get(this)
                        // The next pointer already holds a removal marker, so this node is already
                        // unlinked.
                        if (next is Removed) return // already removed
                        // A next pointer that refers to this node itself ends the removal without
                        // changes.
                        if (next === this) return
                        val nextNode = next as LockFreeLinkedListNode
                        val removedUpdater = LockFreeLinkedListNode.REMOVED_REF
                        // The marker for nextNode is cached on it, so every node unlinked ahead of
                        // it reuses the same Removed object.
                        var removed = removedUpdater.get(nextNode) as Removed?
                        if (removed == null) {
                            removed = Removed(nextNode)
                            removedUpdater.set(nextNode, removed)
                        }
                        // Retries only while the next pointer is unchanged. If another thread
                        // changed it, the outer loop reads it again.
                        do {
                            // Swapping next for the marker is the step that removes this node;
                            // correctPrev then runs on the successor.
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                nextNode.correctPrev()
                                return
                            }
                        } while (nextUpdater.get(this) === next)
                    }
                }
                return
            }
            // The job's state is a single node: if it is this one, reset it to the empty state.
            if (state !== this) return
            val empty = EmptyState.ACTIVE
            do {
                // Succeeds only while the state is still this node, so a concurrent change is
                // never overwritten.
                if (stateUpdater.compareAndSet(owner, state, empty)) return
            } while (stateUpdater.get(owner) === state)
        }
    }

    override fun toString() =
        "${javaClass.simpleName}@${EmptyState.hexIdentity(this)}[job@${EmptyState.hexIdentity(job)}]"

    open val parent: Job get() = job
}
