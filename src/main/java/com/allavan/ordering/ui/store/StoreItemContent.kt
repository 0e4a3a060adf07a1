/*
 * Draws one store card for a lazy list: invoke takes the StoreBrief at the given index, builds its
 * click action, and passes the store to StoreCardContent for the card body. The same operating
 * state goes to the click action and disables the card while it is true.
 */
package com.allavan.ordering.ui.store

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.allavan.ordering.data.models.StoreBrief

import kotlinx.coroutines.CoroutineScope

class StoreItemContent(
    private val items: List<StoreBrief>,
    private val coroutineScope: CoroutineScope,
    private val onEnterStore: () -> Unit,
    private val context: Context,
    private val operating: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list's item count must come from this same list.
        val store = items[index]

        // Operating is not a key, so if a different state object is passed later, an already
        // remembered action keeps the old one.
        val cardOnClick: () -> Unit = remember(coroutineScope, onEnterStore, context, store) {
            StoreCardClickAction(coroutineScope, operating, store, onEnterStore, context)
        }

        Card(
            // The card is not clickable while an operation is in progress.
            modifier = Modifier.fillMaxWidth().clickable(enabled = !operating.value, onClick = cardOnClick),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            content = StoreCardContent(store),
        )
    }
}
