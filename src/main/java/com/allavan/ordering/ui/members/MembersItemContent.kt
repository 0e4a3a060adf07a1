/*
 * Renders one member row of a lazy list as a card showing the display name, role text and action
 * buttons. The buttons do no work themselves: each click only stores the member in one of three
 * MutableState holders, and the caller watches those to start rename, role or remove handling.
 * Role and remove buttons appear only for managers, and the remove button is also hidden for
 * owners.
 */
package com.allavan.ordering.ui.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.models.Member
import com.allavan.ordering.ui.store.roleText

/**
 * Name, then nickname, then an id-based label. Example: a blank name with nickname "Li" shows
 * "Li"; a null name and nickname with id 7 show "成员7".
 */
internal fun Member.displayName(): String =
    listOf(name, nickname).firstOrNull { !it.isNullOrBlank() } ?: "成员$id"

/**
 * items must be the same list the lazy list indexes, because invoke reads items[index] directly
 * and an out-of-range index throws.
 */
class MembersItemContent(
    private val items: List<Member>,
    private val isManager: Boolean,
    private val renameTarget: MutableState<Member?>,
    private val roleTarget: MutableState<Member?>,
    private val removeTarget: MutableState<Member?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
    val member = items[index]
    Card(
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all leftover width, which pushes the buttons to the
            // row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(member.displayName(), fontSize = 15.sp)
                Text(member.role.roleText(), color = Color(0xFF999999), fontSize = 12.sp)
            }
            TextButton(onClick = { renameTarget.value = member }) { Text("改名") }
            if (isManager) {
                TextButton(onClick = { roleTarget.value = member }) { Text("此角色") }
                // The role string must equal "owner" exactly for the remove button to be hidden,
                // so an owner can never be picked for removal from this row.
                if (member.role != "owner") {
                    TextButton(onClick = { removeTarget.value = member }) {
                        Text("删除", color = Color(0xFFD32F2F))
                    }
                }
            }
        }
    }
    }
}
