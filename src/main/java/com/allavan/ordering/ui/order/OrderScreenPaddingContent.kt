/*
 * Renders the body of an ordering screen from state that its caller owns and passes in. The
 * constructor takes the screen's state holders, and invoke reads them during composition, so
 * changes to loading, session, storeEnabled or order cause a recompose. While loading it shows
 * only a spinner. With no session it shows an empty-state notice. Otherwise it builds one lazy
 * list of status banners followed by product rows grouped by category. Each row is handed to
 * OrderItemContent, together with the shared quantities map, the dirty map, pendingFocus, scope,
 * saveJob and saveState, so every row edits the same state.
 */
package com.allavan.ordering.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.allavan.ordering.data.models.OrderBrief
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.SessionItem

import java.util.HashMap
import java.util.HashSet

/**
 * Because invoke is an operator taking PaddingValues, an instance can be passed wherever a
 * composable that takes padding is expected. The submitted and readonly flags are plain values
 * fixed at construction, unlike the MutableState fields, so a change to them takes a new instance.
 */
internal class OrderScreenPaddingContent(
    private val submitted: Boolean,
    private val onOrderDetail: (Int?) -> Unit,
    private val grouped: List<Pair<String, List<SessionItem>>>,
    private val readonly: Boolean,
    private val dirty: HashMap<Int, Int>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val pendingFocus: HashSet<Int>,
    private val storeId: Int,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val session: androidx.compose.runtime.MutableState<SessionInfo?>,
    private val storeEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val order: androidx.compose.runtime.MutableState<OrderBrief?>,
    private val quantities: SnapshotStateMap<Int, Int>,
    private val saveJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>,
    private val saveState: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {

        // The caller's padding is applied before any content, so the spinner, the notice and the
        // list all sit inside it.
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Loading is checked before the session, so a stale session never shows while a reload
            // is running.
            if (loading.value) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                // The early return leaves the Column with only the spinner, and nothing below this
                // line is composed.
                return@Column
            }
            // Reached only once loading is false. A null session ends the body with the notice and
            // no list.
            if (session.value == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("当前没有开放的订货批次", color = Color(0xFF999999))
                }
                return@Column
            }
                        // The list entries run in a fixed order: cutoff notice, submitted banner,
                        // store-disabled banner, detail button, then the category groups.
                        LazyColumn(Modifier.fillMaxSize()) {
                            // The session is read again here because the lambda runs in the list
                            // scope. A null deadline simply omits the cutoff notice.
                            val deadlineText = session.value?.deadline
                            if (deadlineText != null) {
                                item(content = orderScreenCutoffNotice(deadlineText))
                            }
                            // Shown whenever submitted was true at construction; it does not
                            // depend on whether an order object is loaded.
                            if (submitted) item {
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 8.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(Color(0xFFE8F5E9))
                                        .padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text("✅", fontSize = 18.sp)
                                    Spacer(Modifier.width(8.dp))
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            "已成功提交订单",
                                            color = Color(0xFF2E7D32),
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                        Text(
                                            "可继续编辑修改，系统将自动保存并更新订单",
                                            color = Color(0xFF4CAF50),
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }
                            // The banner only informs the user and does not hide the rows below.
                            // Each row also receives storeEnabled.
                            if (!storeEnabled.value) item {
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 8.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(Color(0xFFFFEBEE))
                                        .padding(12.dp)
                                ) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text("🚫", fontSize = 16.sp)
                                        Spacer(Modifier.width(6.dp))
                                        Text(
                                            "您所属的门店本轮暂不可订货，如有疑问请联系管理员",
                                            color = Color(0xFFC62828),
                                            fontSize = 13.sp
                                        )
                                    }
                                }
                            }
                            // Both conditions must hold. With submitted true but no order loaded,
                            // the success banner appears without the detail button.
                            if (submitted && order.value != null) item {
                                Button(
                                    onClick = { order.value?.id.let(onOrderDetail) },
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(
                                            horizontal = 16.dp,
                                            vertical = 8.dp
                                        ),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(
                                            0xFF4CAF50
                                        )
                                    )
                                ) { Text("查看订单详情") }
                            }
                            // Groups appear in the order of the grouped list, each as a title
                            // entry followed by its rows.
                            for ((category, items) in grouped) {
                                item(content = orderScreenCategoryTitle(category))
                                // Rows are keyed by product_id so that row state follows the
                                // product when the list changes. Lazy list keys must be unique
                                // across the whole list, so a product_id repeated in two groups
                                // would fail at runtime. For example, items of size 3 produce
                                // indices 0, 1 and 2, with keys items[0..2].product_id.
                                items(items.size, key = { i: Int -> items[i].product_id }) { i: Int ->
                                    // OrderItemContent joins the quantity change, focus and the
                                    // debounced save of each row.
                                    OrderItemContent(items, i, quantities, readonly, dirty, scope, pendingFocus, storeId, storeEnabled, saveJob, session, saveState)
                                }
                            }
                        }
        }
    }
}
