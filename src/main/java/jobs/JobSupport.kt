/*
 * Keeps a job's state in one volatile field, starting at EmptyState.ACTIVE, which the shared STATE
 * updater can read and swap atomically.
 */
package jobs

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A job: its state is [EmptyState.ACTIVE], a single node, or a node list [NodeList]. */
open class JobSupport : Job {
    @Volatile
    @JvmField
    var state: Any? = EmptyState.ACTIVE

    companion object {
        @JvmField
        val STATE: AtomicReferenceFieldUpdater<JobSupport, Any> =
            AtomicReferenceFieldUpdater.newUpdater(JobSupport::class.java, Any::class.java, "state")
    }
}
