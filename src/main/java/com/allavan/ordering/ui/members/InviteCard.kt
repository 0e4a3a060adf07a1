/*
 * Renders a white rounded card that shows the store's invite code, with a copy button and, for
 * managers only, a refresh button. The card reads inviteCode.value while composing, so any write
 * to that shared MutableState redraws the code. Copy puts the current value on the clipboard and
 * shows a toast. Refresh launches refreshInvite in the caller's scope, and refreshInvite writes
 * the new code back into the same state. The clipboard, context, scope and state all come from the
 * caller, so the card keeps no state of its own.
 */
package com.allavan.ordering.ui.members

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.ui.home.PrimaryBlue
import com.allavan.ordering.ui.store.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object InviteCard {

    /**
     * The returned lambda reads inviteCode.value when it is clicked, not when it is built, so a
     * code refreshed after composition is the one that gets copied.
     */
    internal object CopyInviteAction {
        fun call(
            inviteCode: MutableState<String>,
            context: Context,
            clipboard: ClipboardManager,
        ): () -> Unit = {
            clipboard.setText(AnnotatedString(inviteCode.value))
            toast(context, "邀请码已复制")
        }
    }

    /**
     * The click handler only launches a coroutine and returns at once. If the given scope is
     * cancelled, any refresh still pending is cancelled with it.
     */
    internal object RefreshInviteAction {
        fun call(
            scope: CoroutineScope,
            storeId: Int,
            context: Context,
            inviteCode: MutableState<String>,
        ): () -> Unit = {
            scope.launch {
                // refreshInvite catches its own exceptions, so a failed request shows a toast
                // instead of reaching the scope.
                refreshInvite(
                    storeId = storeId,
                    context = context,
                    inviteCode = inviteCode,
                )
            }
        }
    }

    /**
     * The invoke operator lets callers write InviteCard(...) as if it were a composable function.
     */
    @Composable
    operator fun invoke(
        clipboard: ClipboardManager,
        context: Context,
        isManager: Boolean,
        scope: CoroutineScope,
        storeId: Int,
        inviteCode: MutableState<String>,
    ) {
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("邀请店员", color = Color(0xFF999999), fontSize = 14.sp)
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the code all the width the buttons leave, so the buttons
                    // sit at the right end of the row.
                    Text(
                        inviteCode.value,
                        modifier = Modifier.weight(1f),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = PrimaryBlue,
                    )
                    // A new handler lambda is built on each recomposition, so it always captures
                    // the current context and clipboard.
                    TextButton(onClick = CopyInviteAction.call(inviteCode, context, clipboard)) {
                        Text("复制邀请码", fontSize = 13.sp)
                    }
                    // Only managers may regenerate the invite code
                    if (isManager) {
                        TextButton(onClick = RefreshInviteAction.call(scope, storeId, context, inviteCode)) {
                            Text("刷新", fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}
