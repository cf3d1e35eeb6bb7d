package indi.shinado.piping.pipes.impl.action.mylocation

import indi.shinado.piping.account.UserInfo

/**
 * A function taking a nullable UserInfo that ignores it, including null, and returns Unit.
 */
internal object UserInfoNoOpAction : Function1<UserInfo?, Unit> {
    fun handleUserInfo(no: UserInfo?) {}

    override fun invoke(no: UserInfo?) = handleUserInfo(no)

}
