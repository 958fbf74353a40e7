package q4

/** The removed marker: a removed node's next link, holding the node that followed it. */
class p_2(@JvmField val a: LockFreeLinkedListNode)
