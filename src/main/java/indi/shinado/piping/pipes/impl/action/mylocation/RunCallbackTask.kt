package indi.shinado.piping.pipes.impl.action.mylocation

/**
 * Wraps a () -> Unit so it can go wherever a Runnable is expected.
 */
internal class RunCallbackTask(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback()
    }
}
