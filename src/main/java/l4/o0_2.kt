package l4

import q4.LockFreeLinkedListNode

/** The head of a job's node list, itself an active job state. */
class o0_2 : LockFreeLinkedListNode(), X_2 {
    override fun b(): Boolean = true

    override fun d(): o0_2 = this
}
