/*
 * Decides, from a fixed set of messaging-app package names, whether a notification can be answered
 * through chat.
 */
package indi.shinado.piping.pipes.impl.talk

/**
 * Tells which notifications can be answered through chat: those of the messaging apps.
 */
object ChatableHelper {

    private val messagingApps = setOf(
        "com.whatsapp",
        "com.facebook.orca",
        "org.telegram.messenger",
        "com.tencent.mm",
        "jp.naver.line.android",
        "com.viber.voip",
        "com.kakao.talk",
        "com.google.android.apps.messaging",
        "com.android.mms"
    )

    /**
     * The executable is the package of the app that posted the notification.
     */
    fun chatable(executable: String?): Boolean {
        // An exact, case-sensitive match on the whole string, so null or a "package,activity"
        // executable gives false.
        return executable != null && messagingApps.contains(executable)
    }
}
