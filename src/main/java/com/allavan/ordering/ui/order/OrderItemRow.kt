package com.allavan.ordering.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.models.SessionItem

/**
 * One product: name and unit, and a quantity field that reports focus gained (onFocus) and lost
 * (onSave). 0 shows as an empty field.
 */
@Composable
internal fun OrderItemRow(
    item: SessionItem,
    quantity: Int,
    enabled: Boolean,
    onQuantityChange: (Int) -> Unit,
    onFocus: () -> Unit,
    onSave: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(item.name, fontSize = 15.sp)
            Text(item.unit, color = Color(0xFF999999), fontSize = 12.sp)
        }
        OutlinedTextField(
            value = if (quantity == 0) "" else quantity.toString(),
            onValueChange = { v -> if (v.length <= 5 && v.all { it.isDigit() }) onQuantityChange(v.toIntOrNull() ?: 0) },
            modifier = Modifier
                .width(96.dp)
                .onFocusChanged { state ->
                    if (state.isFocused && !focused) onFocus()
                    if (!state.isFocused && focused) onSave()
                    focused = state.isFocused
                },
            enabled = enabled,
            placeholder = { Text("0") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
    }
}
