package lockfree

/** The removed marker: a removed node's next link, holding the node that followed it. */
class Removed(@JvmField val ref: LockFreeLinkedListNode)
