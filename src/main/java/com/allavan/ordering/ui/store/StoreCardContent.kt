package com.allavan.ordering.ui.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.models.StoreBrief

/**
 * The store card's content: name, district when given, then my role and my name in this store.
 */
fun StoreCardContent(store: StoreBrief): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(16.dp)) {
        Text(store.name, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        if (!store.district.isNullOrBlank()) {
            Text(store.district, color = Color(0xFF999999), fontSize = 12.sp)
        }
        Text(
            myRoleText(store.role, store.member_name),
            color = Color(0xFF999999),
            fontSize = 12.sp
        )
    }
}
