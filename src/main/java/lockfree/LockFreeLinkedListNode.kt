/*
 * Holds a node's links in volatile fields that the NEXT and REMOVED_REF updaters change
 * atomically, and both links start at the node itself. correctPrev steps back over removed nodes
 * and relinks the nearest live one to this node.
 */
package lockfree

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * A node of a doubly linked list whose links change by compareAndSet. A node not in a list links
 * to itself; a removed node's next link holds a [Removed] marker around its old next node.
 */
open class LockFreeLinkedListNode {
    @Volatile
    @JvmField
    var next: Any = this

    /** The marker that wraps this node, made once, when the node before it is removed. */
    @Volatile
    @JvmField
    var removedRef: Any? = null

    @Volatile
    @JvmField
    var prev: LockFreeLinkedListNode = this

    /**
     * Mends the links around the removed nodes before this one: the nearest live node before it
     * and this node point at each other. Answers that live node.
     */
    fun correctPrev(): LockFreeLinkedListNode {
        var live = prev
        // A node whose next is a Removed marker is itself removed, so the walk steps back until it
        // meets one that is not.
        while (live.next is Removed) live = live.prev
        val link = live.next
        // A single compareAndSet from the link just read; if another thread changed live.next
        // meanwhile it fails, and that thread's link stays.
        if (link !== this) NEXT.compareAndSet(live, link, this)
        prev = live
        return live
    }

    companion object {
        @JvmField
        val NEXT: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, Any::class.java, "next")

        @JvmField
        val REMOVED_REF: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Any> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, Any::class.java, "removedRef")
    }
}
