/*
 * Shows the user's role and name in the current store as a small grey caption in a lazy list. A
 * null store passes null for both values, and myRoleText decides what text that case produces.
 */
package com.allavan.ordering.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.models.StoreInfo
import com.allavan.ordering.ui.store.myRoleText

class HomeScreenStoreRole(
    private val store: StoreInfo?
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
        Text(
            text = myRoleText(store?.my_role, store?.my_name),
            modifier = Modifier.padding(top = 4.dp),
            color = Color(0xFF999999),
            fontSize = 12.sp
        )
    }
    }
}
