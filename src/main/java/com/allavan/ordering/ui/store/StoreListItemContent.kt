/*
 * Renders a card where the user types a store name, creates the store and then enters it. The
 * caller owns the name and busy flag as MutableState, so typing writes into storeName and a click
 * toggles operating. The button is enabled only when no request is running, the name has
 * non-whitespace text and fewer than six stores exist. A click launches a coroutine in the
 * caller's scope that calls the API with the trimmed name and passes the new id to enterStore
 * together with onEnterStore and context.
 */
package com.allavan.ordering.ui.store

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.models.CreateStoreRequest
import com.allavan.ordering.ui.home.PrimaryBlue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun StoreListItemContent(
    ownedCount: Int,
    scope: CoroutineScope,
    context: Context,
    onEnterStore: () -> Unit,
    storeName: MutableState<String>,
    operating: MutableState<Boolean>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("创建门店", fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.weight(1f))
                // The counter turns red once ownedCount reaches 6 and stays gray below that, so 5
                // shows gray and 6 shows red.
                Text("已创建 ${ownedCount}/6", fontSize = 12.sp, color = if (ownedCount >= 6) Color(0xFFD32F2F) else Color(0xFF999999))
            }
            Spacer(Modifier.height(12.dp))

            OutlinedTextField(
                value = storeName.value,
                onValueChange = { storeName.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("输入门店名称") },
                singleLine = true,
            )

            Spacer(Modifier.height(12.dp))

            // Recomputed on every recomposition from the state reads, so a change to operating or
            // storeName redraws the button with a fresh enabled value; for example, a name of two
            // spaces is blank and gives false even with ownedCount 2.
            val canCreate = !operating.value && storeName.value.isNotBlank() && ownedCount < 6

            Button(
                onClick = {
                    if (storeName.value.isBlank()) return@Button
                    operating.value = true
                    scope.launch {
                        // An exception from creating or entering becomes a short toast showing
                        // its message, or a generic failure text when the message is null.
                        runCatching {
                            // The name is trimmed only for the request, so " Main " in the field
                            // is sent as "Main" while the field keeps its spaces.
                            val created = EosApiClient.api.createStore(CreateStoreRequest(storeName.value.trim()))
                            // Runs only if createStore returned normally, using the id from its
                            // response.
                            enterStore(onEnterStore, context, created.id)
                        }.onFailure { error ->
                            android.widget.Toast.makeText(
                                context,
                                error.localizedMessage ?: "创建失败",
                                android.widget.Toast.LENGTH_SHORT,
                            ).show()
                        }
                        // Reached on success and on failure alike, because runCatching catches
                        // everything thrown by those calls. This re-enables the button either
                        // way.
                        operating.value = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canCreate,
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
            ) {
                // The label changes at the limit, while canCreate already disables the button
                // there.
                Text(if (ownedCount >= 6) "已达创建上限" else "创建并进入")
            }
        }
    }
}
