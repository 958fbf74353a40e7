package l4

import q4.LockFreeLinkedListNode
import q4.p_2

/**
 * A node in a job's list. [a] removes it from its [job].
 */
public abstract class d0_2 : LockFreeLinkedListNode(), K_2, X_2 {
    public lateinit var job: l0_2

    public abstract fun k(): Boolean

    abstract fun l(cause: Throwable?)

    override fun b(): Boolean = true

    override fun d(): o0_2? = null

    override fun a() {
        val owner = job
        // After each lost compareAndSet, control returns here to re-read the job's state and
        // handle whatever it has become.
        while (true) {
            val stateUpdater = l0_2.V
            val state = stateUpdater.get(owner)
            if (state !is d0_2) {
                // The job keeps a list of nodes: unlink this node from it.
                if (state is X_2 && state.d() != null) {
                    while (true) {
                        val nextUpdater = LockFreeLinkedListNode.V
                        val next = nextUpdater.get(this)
                        // The next pointer already holds a removal marker, so this node is already
                        // unlinked.
                        if (next is p_2) return // already removed
                        if (next === this) return
                        val nextNode = next as LockFreeLinkedListNode
                        val removedUpdater = LockFreeLinkedListNode.X
                        var removed = removedUpdater.get(nextNode) as p_2?
                        if (removed == null) {
                            removed = p_2(nextNode)
                            removedUpdater.set(nextNode, removed)
                        }
                        // Retries only while the next pointer is unchanged. If another thread
                        // changed it, the outer loop reads it again.
                        do {
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                nextNode.f()
                                return
                            }
                        } while (nextUpdater.get(this) === next)
                    }
                }
                return
            }
            // The job's state is a single node: if it is this one, reset it to the empty state.
            if (state !== this) return
            val empty = z_2.j
            do {
                // Succeeds only while the state is still this node, so a concurrent change is
                // never overwritten.
                if (stateUpdater.compareAndSet(owner, state, empty)) return
            } while (stateUpdater.get(owner) === state)
        }
    }

    override fun toString() = "${javaClass.simpleName}@${z_2.k(this)}[job@${z_2.k(job)}]"

    open val parent: a0_2 get() = job
}
