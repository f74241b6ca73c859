/*
 * Defines dotted topic strings for the success and failure of user login and registration.
 */
package com.dorribex.core.eventbus

object EventName {
    const val USER_LOGIN_FAILED = "user.login.failed"
    const val USER_LOGIN_SUCCESS = "user.login.success"
    const val USER_REGISTER_SUCCESS = "user.register.success"
    const val USER_REGISTER_FAILED = "user.register.failed"
}
