package l4

/** A job state that is not final: [b] whether it is active, [d] its node list, if it has one. */
interface X_2 {
    fun b(): Boolean

    fun d(): o0_2?
}
