package l4

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A job: its state is [z_2.j], a single node, or a node list [o0_2]. */
open class l0_2 : a0_2 {
    @Volatile
    @JvmField
    var state: Any? = z_2.j

    companion object {
        @JvmField
        val V: AtomicReferenceFieldUpdater<l0_2, Any> =
            AtomicReferenceFieldUpdater.newUpdater(l0_2::class.java, Any::class.java, "state")
    }
}
