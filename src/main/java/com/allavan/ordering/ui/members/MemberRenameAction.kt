/*
 * A click handler that marks one member as the rename target by writing it into shared state,
 * where observers react.
 */
package com.allavan.ordering.ui.members

import androidx.compose.runtime.MutableState
import com.allavan.ordering.data.models.Member

/**
 * 重命名动作：设置改名目标。
 */
internal class MemberRenameAction internal constructor(
    private val target: Member,
    private val renameTarget: MutableState<Member?>,
) : () -> Unit {
    override fun invoke() {
        renameTarget.value = target
    }
}
