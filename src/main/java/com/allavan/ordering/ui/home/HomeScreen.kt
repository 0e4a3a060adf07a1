/*
 * Renders the home screen of the ordering app: a store card with batch status and invite code, a
 * navigation list, and a card of recent finished orders, plus dialogs for logging out and changing
 * the password. Data comes from refreshData, which fetches store info, the current session and
 * order history in sequence and writes the results into the screen's remembered state. That
 * function runs whenever the current store id changes and again on each tap of the top-bar refresh
 * button. resolveSessionStatus turns the session into the label and colour of the status badge,
 * and HomeItem draws each row of the navigation list.
 */
package com.allavan.ordering.ui.home

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.models.ChangePasswordRequest
import com.allavan.ordering.data.models.HistoryRow
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.StoreInfo
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.ui.history.HistoryRowContent
import com.allavan.ordering.ui.store.logout
import kotlinx.coroutines.launch

// ── 颜色 ──────────────────────────────────────────────
internal val PrimaryBlue   = Color(0xFF1989FA)

// The store gives this member an invite code.
private val StoreInfo.hasPassword: Boolean get() = !invite_code.isNullOrBlank()

/**
 * 主界面（home 页）
 * 门店信息卡片 → 导航列表 → 最近订单
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onOrder: () -> Unit,
    onHistory: () -> Unit,
    onMembers: () -> Unit,
    onSort: () -> Unit,
    onSwitchStore: () -> Unit,
    onLogout: () -> Unit,
    onItemSelected: (Int) -> Unit = {}
) {
    // The store is read through SessionManager.currentStore on every use, not copied, so each read
    // sees whatever store is current at that moment.
    val storeState = SessionManager.currentStore
    val ctx        = LocalContext.current
    val clipboard  = LocalClipboardManager.current
    val scope      = rememberCoroutineScope()
    var showLogout         by remember { mutableStateOf(false) }
    var showChangePwd      by remember { mutableStateOf(false) }

    // session info（用于显示批次状态 + 免登录按钮）
    var currentSession  by remember { mutableStateOf<SessionInfo?>(null) }
    // Starts empty and stays empty until a refresh succeeds, so the recent-orders card is absent
    // on first composition.
    var recentOrders    by remember { mutableStateOf<List<HistoryRow>>(emptyList()) }
    // Drives the top-bar icon only; it does not block a second tap, so two refreshes can be in
    // flight at once.
    var isRefreshing    by remember { mutableStateOf(false) }

    // 重新拉取门店信息、当前批次和最近订单
    fun refreshData() {
        // With no current store, nothing is fetched and session and recent orders keep their last
        // values.
        val id = storeState.value?.id ?: return
        // The work runs in the composition's remembered scope, not in the LaunchedEffect's own
        // scope, so an earlier refresh keeps running after the store id changes. The id check
        // below guards the store write against that case.
        scope.launch {
            isRefreshing = true
            try {
                // 刷新门店信息
                val freshStore = EosApiClient.api.storeInfo(id)
                // The store is replaced before the other two calls, unless it was left while this
                // call ran. If a later call throws, the store is fresh while the session and recent
                // orders keep their previous values.
                if (storeState.value?.id == id) SessionManager.enter(freshStore)
                // 刷新会话状态
                val sessionResp = EosApiClient.api.currentSession(id)
                // A null session here is what makes the status badge read 无批次 and hides the 免登录
                // row.
                currentSession = sessionResp.session
                // 最近订单（排除未结束的，取前10条）
                val histResp = EosApiClient.api.orderHistory(id)
                // Open orders are dropped before the cut, so with 15 rows of which 3 are open, 12
                // remain and the first 10 of them are kept in server order.
                recentOrders = histResp.list.filter { it.status != "open" }.take(10)
            } catch (_: Exception) {}
            // Reached after both success and a swallowed exception, so the spinner always stops;
            // any failure leaves no message for the user.
            isRefreshing = false
        }
    }

    // 门店切换时刷新数据
    LaunchedEffect(storeState.value?.id) { refreshData() }

    // Captured once per composition, so the scaffold below draws from one store snapshot.
    val store = storeState.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(store?.name ?: "下单助手", fontSize = 16.sp, maxLines = 1) },
                actions = {
                    // 手动刷新
                    IconButton(onClick = { refreshData() }) {
                        // The spinner replaces the icon inside the same button, so the button
                        // stays tappable while loading.
                        if (isRefreshing) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = Color.White
                            )
                        } else {
                            Icon(Icons.Default.Refresh, contentDescription = "刷新", tint = Color.White)
                        }
                    }
                    if (storeState.value?.hasPassword == true) {
                        // Shown only for stores with an invite code; the same exit action also
                        // appears in the store card.
                        TextButton(onClick = { scope.launch { SessionManager.exit() } }) {
                            Text("退出社群", color = Color.White, fontSize = 13.sp)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = PrimaryBlue,
                    titleContentColor = Color.White
                )
            )
        }
    ) { padding ->
        val (sessionText, sessionColor) = resolveSessionStatus(currentSession)

        // resolveSessionStatus compares against the clock at the time of composition, so a
        // deadline that passes while the screen is idle changes the badge only on the next
        // recomposition, such as after a refresh.
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .background(Color(0xFFF2F2F7))
        ) {
            Spacer(Modifier.height(8.dp))

            // ── 门店信息卡 ─────────────────────────────
            if (store != null) {
                // The whole card, including the switch-store button, is omitted while no store is
                // current.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(store.name, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        // 批次状态标签
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = sessionColor.copy(alpha = 0.12f)
                        ) {
                            Text(
                                sessionText,
                                color = sessionColor,
                                fontSize = 11.sp,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                            )
                        }
                        // Only stores with a non-blank invite code show the code chip and the exit
                        // button.
                        if (store.hasPassword) {
                            Spacer(Modifier.height(8.dp))
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier
                                    .border(0.5.dp, PrimaryBlue, RoundedCornerShape(4.dp))
                                    // 点击复制邀请码
                                    .clickable {
                                        // hasPassword has already ruled out a null or blank code,
                                        // so toString yields the code text itself.
                                        clipboard.setText(AnnotatedString(store.invite_code.toString()))
                                        Toast.makeText(ctx, "已复制", Toast.LENGTH_SHORT).show()
                                    }
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                            ) {
                                Text(
                                    "邀请码 ${store.invite_code}　4位数字密码",
                                    color = PrimaryBlue,
                                    fontSize = 12.sp
                                )
                            }
                        }

                        Spacer(Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround
                        ) {
                            // The three buttons are spread with SpaceAround, so dropping the exit
                            // button re-centres the other two.
                            TextButton(onClick = { onSwitchStore() }) {
                                Text("切换社群", color = PrimaryBlue, fontSize = 13.sp)
                            }
                            TextButton(onClick = { onOrder() }) {
                                Text("店内下单", color = PrimaryBlue, fontSize = 13.sp)
                            }
                            if (store.hasPassword) {
                                TextButton(onClick = { scope.launch { SessionManager.exit() } }) {
                                    Text("退出社群", color = Color.Red, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))


            // ── 主导航列表 ─────────────────────────────
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column {
                    // Owner items (history and member management) appear only when the store has
                    // an invite code; for other stores the list starts at 商品排序.
                    if (store?.hasPassword == true) {
                        HomeItem(
                            title = "历史订单（未登录显示最近10条）",
                            tag = "老板",
                            onClick = onHistory
                        )
                        HomeItem("成员管理", "", onClick = onMembers)
                    }
                    HomeItem("商品排序", "", onClick = onSort)
                    HomeItem("价格表", "", onClick = { })
                    // The value column shows the store id, or nothing while no store is current.
                    HomeItem(
                        "查看订货表",
                        if (store != null) "ID:${store.id}" else "",
                        valueColor = PrimaryBlue,
                        onClick = onOrder
                    )
                    // 免登录（老板按钮，显示条件同前）
                    if (store?.hasPassword == true &&
                        currentSession != null) {
                        // Needs both an invite code and a live session; it leads to the same
                        // history route as the first row.
                        HomeItem(
                            title = "免登录（老板）",
                            valueColor = PrimaryBlue,
                            onClick = onHistory
                        )
                    }
                    if (store?.hasPassword == true) {
                        // Shown under the same invite-code condition; tapping it only sets the
                        // flag that composes the dialog below.
                        HomeItem("修改密码", "", onClick = { showChangePwd = true })
                    }
                    // Logging out is never immediate; this row only opens the confirmation dialog.
                    HomeItem("退出登录", "", onClick = { showLogout = true })
                }
            }

            Spacer(Modifier.height(12.dp))

            // ── 最近订单记录 ──────────────────────────────────
            if (recentOrders.isNotEmpty()) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                        Text(
                            "最近订单记录（显示最近10条）",
                            color = PrimaryBlue,
                            fontSize = 12.sp
                        )
                        Spacer(Modifier.height(8.dp))
                        recentOrders.forEachIndexed { idx, order ->
                            if (idx > 0) HorizontalDivider(color = Color(0xFFF0F0F0))
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // HistoryRowContent is called here to build the column's content
                                // lambda; it is not itself placed as a composable.
                                Column(modifier = Modifier.weight(1f), content = HistoryRowContent(order))
                                // The 修改 button opens the order screen through onOrder without
                                // passing the chosen order.
                                TextButton(onClick = { onOrder() }) {
                                    Text("修改", fontSize = 12.sp, color = PrimaryBlue)
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
            }

            Spacer(Modifier.height(24.dp))
        }
    }

    // 退出登录确认
    if (showLogout) {
        // On confirm, logout is launched in this screen's scope and calls onLogout once it has
        // finished.
        AlertDialog(
            onDismissRequest = { showLogout = false },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { logout(onLogout) }
                    showLogout = false
                }) { Text("确定", color = Color.Red) }
            },
            dismissButton = {
                TextButton(onClick = { showLogout = false }) { Text("取消") }
            },
            title = { Text("退出登录") },
            text = { Text("确定要退出登录吗？") }
        )
    }

    // 修改老板密码（6-20位）
    if (showChangePwd) {
        // Because these remembers sit inside the if, their state is dropped when the dialog
        // closes, so each opening starts with an empty field.
        var newPwd by remember { mutableStateOf("") }
        var saving by remember { mutableStateOf(false) }
        // While a save is running, tapping outside or pressing back does not close the dialog.
        AlertDialog(
            onDismissRequest = { if (!saving) showChangePwd = false },
            title = { Text("修改密码") },
            text = {
                OutlinedTextField(
                    value = newPwd,
                    onValueChange = { newPwd = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                    label = { Text("新密码") },
                    visualTransformation = androidx.compose.ui.text.input.PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !saving && newPwd.isNotBlank(),
                    onClick = {
                        if (newPwd.length < 6 || newPwd.length > 20) {
                            // The length check counts characters, including spaces: 5 characters
                            // stops here with this toast, 21 characters stops here too, and 6 to
                            // 20 characters goes on to the request. Blank input never reaches this
                            // point because the button is disabled.
                            Toast.makeText(ctx, "密码长度需6-20位", Toast.LENGTH_SHORT).show()
                            return@TextButton
                        }
                        scope.launch {
                            // Setting this flag disables the field, both buttons and outside
                            // dismissal until the request ends.
                            saving = true
                            try {
                                val resp = EosApiClient.api.changePassword(ChangePasswordRequest(newPwd))
                                // A missing ok value counts as failure, the same as false.
                                if (resp.ok == true) {
                                    Toast.makeText(ctx, "修改成功", Toast.LENGTH_SHORT).show()
                                    showChangePwd = false
                                } else {
                                    // On a non-ok reply a plain failure text is shown, and the
                                    // dialog stays open for another try.
                                    Toast.makeText(ctx, "修改失败", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                // Any thrown exception, not only a network one, ends up in this
                                // message, and the dialog stays open.
                                Toast.makeText(ctx, "操作失败，请检查网络", Toast.LENGTH_SHORT).show()
                            } finally {
                                // Runs on every path, so a failed attempt leaves the dialog
                                // editable again.
                                saving = false
                            }
                        }
                    }
                ) {
                    // The label reflects the flag, so users see 保存中… for the whole request.
                    Text(if (saving) "保存中…" else "确认修改", color = PrimaryBlue)
                }
            },
            dismissButton = {
                TextButton(enabled = !saving, onClick = { showChangePwd = false }) {
                    Text("取消", color = Color.Gray)
                }
            }
        )
    }
}

/**
 * Draws one clickable navigation row: the title takes the remaining width, then an optional tag
 * chip, an optional value text and a trailing arrow. An empty value and a null tag each drop their
 * element together with its spacer.
 */
@Composable
private fun HomeItem(
    title: String,
    value: String = "",
    tag: String? = null,
    tagColor: Color = PrimaryBlue,
    valueColor: Color = Color(0xFF999999),
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(title, fontSize = 15.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        if (tag != null) {
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = if (tagColor == PrimaryBlue) Color(0xFFE8F3FF) else Color(0xFFFFF3E0)
            ) {
                Text(
                    tag,
                    color = tagColor,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
            Spacer(Modifier.width(8.dp))
        }
        // Rows that pass "" show only the title and the arrow.
        if (value.isNotEmpty()) {
            Text(value, color = valueColor, fontSize = 13.sp)
            Spacer(Modifier.width(4.dp))
        }
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = Color(0xFFCCCCCC)
        )
    }
}

/**
 * Cases are checked in order, so a session whose status is closed shows 已截止 even when its deadline
 * lies ahead. A session with no deadline is treated as ongoing. Otherwise the deadline text is
 * parsed, and it counts as closed only if the parsed time is before now.
 */
internal fun resolveSessionStatus(session: com.allavan.ordering.data.models.SessionInfo?): Pair<String, Color> = when {
    session == null -> "无批次" to Color(0xFF999999)
    session.status == "closed" -> "已截止" to Color(0xFFD32F2F)
    session.deadline == null -> "进行中" to PrimaryBlue
    else -> {
        // 截止时间已过则视为已截止；解析失败按进行中处理
        val isClosed = try {
            // The text is read in the device's default time zone, so the same deadline string can
            // flip at different moments on devices set to different zones.
            val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
            // A text missing the time part, for example only the date, makes parse throw, and the
            // catch then reports it as ongoing.
            val dl = fmt.parse(session.deadline)
            // dl cannot be null when parse returns normally, so this null check only guards the
            // type.
            dl != null && dl.before(java.util.Date())
        } catch (_: Exception) { false }
        // The closed branch reuses the same red as the explicit closed status, so both cases look
        // identical to the user.
        if (isClosed) "已截止" to Color(0xFFD32F2F) else "进行中" to PrimaryBlue
    }
}
