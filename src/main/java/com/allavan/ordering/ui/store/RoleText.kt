package com.allavan.ordering.ui.store

/**
 * Chinese label of a member role; a null or unknown role reads as staff.
 */
fun String?.roleText(): String = when (this) {
    "owner" -> "店主"
    "manager" -> "店长"
    else -> "店员"
}

/** "我的角色：<role>", with " · name" added for a non-blank name. */
fun myRoleText(role: String?, name: String?): String =
    "我的角色：${role.roleText()}${name?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()}"
