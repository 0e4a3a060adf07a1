/*
 * Lets the user reorder the current store's session items and post the new order to the server.
 * SortScreen fetches the items once into a snapshot-state list and performs every change to it:
 * drag moves, adjacent swaps and jumps to a typed position. SortList only draws the rows and
 * reports taps through onSwap and onJumpTo, while drags arrive through the reorderable state's
 * callback. Each change to the shared list recomposes the LazyColumn, and rows are keyed by
 * product_id so a dragged row keeps its identity as its index changes. On save, the product_ids go
 * out in on-screen order, and only a successful save navigates back.
 */
package com.allavan.ordering.ui.order

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.SessionItem
import com.allavan.ordering.data.models.SortsRequest
import com.allavan.ordering.data.store.SessionManager
import kotlinx.coroutines.launch
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Used for the top bar, the arrow glyphs and the position numbers; internal visibility makes it
 * reachable from elsewhere in the module.
 */
internal val PrimaryBlue = Color(0xFF1989FA)

/**
 * onBack is called by the back arrow and again after a successful save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SortScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Falls back to 0 when no store is selected; no check follows, so that value goes to both the
    // fetch and the save.
    val storeId = SessionManager.currentStore.value?.id ?: 0
    // Starts true so the spinner shows before the first fetch completes; the finally block clears
    // it on success and on failure alike.
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    // A snapshot list, so removeAt, add and indexed set each trigger recomposition. remember keeps
    // it across recompositions but not after the screen leaves composition.
    val list = remember { mutableStateListOf<SessionItem>() }
    val state = rememberLazyListState()
    // Drag callback. It moves by remove-then-insert, e.g. [A,B,C,D] from 0 to 2: removing A gives
    // [B,C,D], and inserting at 2 gives [B,C,A,D]. The column holds only these items, so its
    // indices match list indices.
    val reorderableState = rememberReorderableLazyListState(state) { from, to ->
        val tmp = list.removeAt(from.index)
        list.add(to.index, tmp)
    }

    // Keyed on Unit, so the fetch runs once per entry into composition and is not repeated on
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            val session = EosApiClient.api.currentSession(storeId)
            // A null items field is treated as an empty list, which leads to the empty-state text
            // rather than an error.
            list.addAll(session.items ?: emptyList())
        } catch (e: Exception) {
            // Any exception is shown as a long toast via apiMessage and leaves the list empty, so
            // the empty-state text appears.
            Toast.makeText(context, e.apiMessage(), Toast.LENGTH_LONG).show()
        } finally {
            loading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("排序", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Text("←", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = PrimaryBlue,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                ),
                actions = {
                    TextButton(
                        enabled = !saving && list.isNotEmpty(),
                        onClick = {
                            saving = true
                            scope.launch {
                                // runCatching turns a thrown save error into onFailure, so the
                                // button can be re-enabled instead of the coroutine crashing.
                                runCatching {
                                    // The body carries product_ids in current visual order;
                                    // storeId is passed both as the call argument and inside the
                                    // request.
                                    EosApiClient.api.saveSorts(
                                        storeId,
                                        SortsRequest(storeId, list.map { it.product_id }),
                                    )
                                }.onSuccess {
                                    Toast.makeText(context, "排序已保存到服务端", Toast.LENGTH_SHORT).show()
                                    // saving is not reset here, so the button stays disabled until
                                    // the screen is gone.
                                    onBack()
                                }.onFailure {
                                    Toast.makeText(context, it.apiMessage(), Toast.LENGTH_LONG).show()
                                    // Only failure clears saving, which re-enables the button for
                                    // a retry with the same order.
                                    saving = false
                                }
                            }
                        },
                    ) { Text(if (saving) "保存中" else "确定", color = Color.White, fontWeight = FontWeight.Bold) }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Surface(color = Color(0xFFE8F3FF)) {
                Text(
                    "长按右侧拖动 = 整项搬运；上调/下调 = 相邻两项对调位置",
                    fontSize = 12.sp,
                    color = Color(0xFF6D4C00),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                )
            }
            // A failed load also ends in the empty branch, because the list stays empty once
            // loading is cleared.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (list.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("暂无可排序的品类", color = Color(0xFF999999))
                }
            } else {
                SortList(
                    list,
                    state,
                    reorderableState,
                    onSwap = { from, delta ->
                        val toIdx = from + delta
                        if (toIdx in list.indices) {
                            // Swaps via also: list[toIdx] is read, the block writes the old
                            // list[from] into toIdx, then the outer assignment puts the read value
                            // at from. E.g. from=2, delta=-1 swaps indices 1 and 2; the first
                            // row's up arrow gives toIdx=-1 and does nothing.
                            list[from] = list[toIdx].also { list[toIdx] = list[from] }
                        }
                    },
                    onJumpTo = { from, toPositionOneBased ->
                        // 用户输入 1-based 位置，转 0-based 索引；越界夹紧
                        val target = (toPositionOneBased - 1).coerceIn(0, list.size - 1)
                        if (target != from) {
                            // Removing first shifts later items up, yet the item still lands at
                            // the entered position. E.g. [A,B,C,D,E], from=1, input 4: target=3,
                            // removal gives [A,C,D,E], and inserting gives [A,C,D,B,E], so B is
                            // 4th.
                            val tmp = list.removeAt(from)
                            list.add(target, tmp)
                        }
                    },
                )
            }
        }
    }
}

/**
 * Holds no list state of its own; its only local state drives the position dialog, and all
 * reordering goes through the callbacks.
 */
@Composable
private fun SortList(
    list: List<SessionItem>,
    state: LazyListState,
    reorderableState: ReorderableLazyListState,
    onSwap: (Int, Int) -> Unit,
    onJumpTo: (Int, Int) -> Unit,
) {
    // -1 means the dialog is closed; otherwise it holds the 0-based index of the row whose number
    // was tapped.
    var editingIdx by remember { mutableIntStateOf(-1) }
    // Pre-filled with that row's 1-based position when the number is tapped.
    var editText by remember { mutableStateOf("") }
    val context = LocalContext.current

    // 单列表：每行含「上移/拖动手柄/下移」三个交互空间；按住手柄拖动，点击上下移动相邻项
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
    ) {
        // product_id must be unique among rows, since LazyColumn rejects duplicate keys;
        // ReorderableItem uses the same key to track the drag.
        itemsIndexed(list, key = { _, item -> item.product_id }) { index, item ->
            ReorderableItem(reorderableState, key = item.product_id) { isDragging ->
                val elevation = if (isDragging) 8.dp else 1.dp
                // 行内三级 UI：up | drag handle（编号+名称） | down
                Surface(
                    shadowElevation = elevation,
                    shape = RoundedCornerShape(8.dp),
                    color = if (isDragging) Color(0xFFFFF8E1) else Color.White,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                ) {
                    // SpaceBetween with a weighted middle row pins the arrows to the edges and
                    // gives the drag handle all remaining width.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // 上移：点击与相邻项对调
                        IconButton(onClick = { onSwap(index, -1) }) { Text("↑", color = PrimaryBlue, fontWeight = FontWeight.Bold, fontSize = 16.sp) }
                        // 拖动手柄：按住拖动整项搬运
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxSize()
                                .draggableHandle()
                                .padding(horizontal = 8.dp),
                        ) {
                            // 序号按钮：点击直接编辑，对话框里输入目标序号 → onJumpTo 精确定位
                            TextButton(
                                onClick = { editingIdx = index; editText = (index + 1).toString() },
                                modifier = Modifier.defaultMinSize(minWidth = 36.dp),
                            ) {
                                // Shows index+1, the same 1-based scale the dialog validates
                                // against.
                                Text(
                                    "${index + 1}",
                                    color = PrimaryBlue,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 11.sp,
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            // One line with ellipsis keeps long names inside the fixed 56dp row
                            // height; the weight leaves room for the trailing label.
                            Text(
                                item.name,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            // A static hint on the handle area; it adds no behaviour of its own.
                            Text(
                                "拖动",
                                fontSize = 11.sp,
                                color = Color(0xFF6A7382),
                            )
                        }
                        // 下移：点击与相邻项对调
                        IconButton(onClick = { onSwap(index, 1) }) { Text("↓", color = PrimaryBlue, fontWeight = FontWeight.Bold, fontSize = 16.sp) }
                    }
                }
            }
        }
    }

    // 精确定位 Dialog：用户点击序号 → 弹出对话框输入目标位置 → onJumpTo
    if (editingIdx >= 0) {
        // On confirm, empty, non-numeric, zero or too-large input shows a range toast and moves
        // nothing; valid input calls onJumpTo. Either way the dialog closes. Input is capped at
        // three digits, so at most 999 can be entered.
        AlertDialog(
            onDismissRequest = { editingIdx = -1 },
            confirmButton = {
                TextButton(onClick = {
                    val n = editText.toIntOrNull()
                    if (n != null && n in 1..list.size) onJumpTo(editingIdx, n)
                    else Toast.makeText(context, "请输入 1-${list.size} 之间的序号", Toast.LENGTH_SHORT).show()
                    editingIdx = -1
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { editingIdx = -1 }) { Text("取消") } },
            title = { Text("移到第几个？") },
            text = {
                OutlinedTextField(
                    value = editText,
                    onValueChange = { v -> if (v.length <= 3 && v.all { c -> c.isDigit() }) editText = v },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            },
        )
    }
}
