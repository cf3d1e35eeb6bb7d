package indi.shinado.piping.pipes.impl.action.mylocation

/**
 * A zero-argument function that does nothing, usable as a () -> Unit.
 */
internal object NoOpActionFour : Function0<Unit> {
    fun doNothing() {}

    override fun invoke() = doNothing()

}
