/*
 * Shows a card where the user joins a store with an invite code and an optional display name, then
 * opens that store. The three MutableState holders belong to the caller, so the typed text and the
 * busy flag are shared with it and outlive this object. Tapping the button calls runJoin, which
 * sets the busy flag and starts the request on the given scope. On success it shows a toast,
 * clears the code and calls enterStore with the returned id. On failure it shows the error
 * message, and in both cases it clears the busy flag at the end.
 */
package com.allavan.ordering.ui.store

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.R
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.JoinStoreRequest
import com.allavan.ordering.ui.home.PrimaryBlue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The three states are read and written here, while the caller creates and keeps them.
 */
internal class StoreListCardItem(
    private val scope: CoroutineScope,
    private val context: Context,
    private val onEnterStore: () -> Unit,
    private val inviteCodeState: MutableState<String>,
    private val myNameState: MutableState<String>,
    private val operatingState: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.White
            ),
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "\u52a0\u5165\u95e8\u5e97",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(12.dp))
                // Each keystroke is stored in upper case, so typing "ab12" keeps "AB12";
                // surrounding spaces stay until the request trims them.
                OutlinedTextField(
                    inviteCodeState.value,
                    { s -> inviteCodeState.value = s.uppercase() },
                    Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = { Text(stringResource(R.string.store_invite_placeholder)) }
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    myNameState.value,
                    { s -> myNameState.value = s },
                    Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = { Text(stringResource(R.string.store_my_name_placeholder)) }
                )
                Spacer(Modifier.height(12.dp))
                // The button is enabled only when no request is running and the code holds a
                // non-space character, so "  " leaves it disabled.
                val canJoin =
                    !operatingState.value &&
                        inviteCodeState.value.isNotBlank()

                fun runJoin() {
                    // Repeats the blank check so that no request is sent with an empty code, even
                    // if the button state is out of date.
                    if (inviteCodeState.value.isBlank()) return
                    // Set before the launch so the next recomposition disables the button and a
                    // second tap cannot start a parallel join.
                    operatingState.value = true
                    scope.launch {
                        try {
                            // Both fields are trimmed, and a blank name is sent as null rather
                            // than as an empty string.
                            val resp = EosApiClient.api.joinStore(
                                JoinStoreRequest(
                                    invite_code = inviteCodeState.value.trim(),
                                    name = myNameState.value.trim().ifBlank { null }
                                )
                            )
                            // The toast picks one of two messages: the first when the response
                            // reports the user was already a member, the second when already is
                            // false or null.
                            toast(
                                context,
                                if (resp.already == true) {
                                    "\u5df2\u52a0\u5165\u8be5\u95e8\u5e97"
                                } else {
                                    "\u52a0\u5165\u6210\u529f"
                                }
                            )
                            // Cleared before navigating, so the field is empty if the user comes
                            // back to this card.
                            inviteCodeState.value = ""
                            enterStore(
                                onEnterStore,
                                context,
                                resp.id
                            )
                        } catch (e: Exception) {
                            // Any exception, network failures included, ends here and shows its
                            // API message; the typed code stays so the user can retry.
                            toast(context, e.apiMessage())
                        } finally {
                            // Runs after both success and failure, so the button becomes usable
                            // again.
                            operatingState.value = false
                        }
                    }
                }
                Button(
                    onClick = ::runJoin,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canJoin,
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
                    content = { Text(stringResource(R.string.store_join_action)) }
                )
            }
        }
    }
}
