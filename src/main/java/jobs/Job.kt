package jobs

/** A job, as a node's parent. */
interface Job
