/*
 * Sign-in state and user details as one value; data-class equality compares all four fields.
 */
package com.fenlevia.ecotron.app.data

data class UserInfo(
    val isLoggedIn: Boolean,
    val uMobile: String,
    val userRole: String,
    val userId: String,
)
