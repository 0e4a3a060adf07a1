/*
 * Builds the home screen's white card of three stacked action rows, split by light dividers and
 * built from the shared HomeItem row. The first row calls the store-switch callback inside a
 * coroutine on the supplied scope. The other two only set a MutableState flag to true, so whoever
 * owns those states shows and closes the dialogs.
 */
package com.allavan.ordering.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeScreenCardItem(
    private val scope: CoroutineScope,
    private val onSwitchStore: () -> Unit,
    private val showChangePwdDialog: MutableState<Boolean>,
    private val showLogoutDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                HomeItem(
                    text = "切换门店",
                    onClick = {
                        scope.launch {
                            onSwitchStore()
                        }
                    }
                )

                HorizontalDivider(color = Color(0xFFF2F2F2))

                HomeItem(
                    text = "修改密码",
                    onClick = {
                        showChangePwdDialog.value = true
                    }
                )

                HorizontalDivider(color = Color(0xFFF2F2F2))
                HomeItem(
                    text = "退出登录",
                    textColor = Color(0xFFD32F2F),
                    onClick = {
                        showLogoutDialog.value = true
                    }
                )
            }
        }
    }
    }
}

/**
 * A plain clickable row with one line of text.
 */
@Composable
internal fun HomeItem(text: String, textColor: Color = Color(0xFF323233), onClick: () -> Unit) {
    // clickable sits before padding and after fillMaxWidth, so the whole padded full-width row
    // reacts to taps, not just the text.
    Text(
        text,
        color = textColor,
        fontSize = 15.sp,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp)
    )
}
