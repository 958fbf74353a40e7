/*
 * A list head that always reports active and answers itself as its list.
 */
package jobs

import lockfree.LockFreeLinkedListNode

/** The head of a job's node list, itself an active job state. */
class NodeList : LockFreeLinkedListNode(), Incomplete {
    override fun isActive(): Boolean = true

    override fun list(): NodeList = this
}
