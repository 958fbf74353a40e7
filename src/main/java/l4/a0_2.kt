package l4

/** A job, as a node's parent. */
interface a0_2
