package l4

/** A handle whose [a] lets go of what it holds. */
interface K_2 {
    fun a()
}
