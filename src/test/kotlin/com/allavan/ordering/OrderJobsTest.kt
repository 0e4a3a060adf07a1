package com.allavan.ordering

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.allavan.ordering.data.models.DraftItem
import com.allavan.ordering.data.models.DraftRequest
import com.allavan.ordering.data.store.DraftStore
import java.io.File
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class OrderJobsTest : AppTest() {

    /** Signs in, creates and enters a store; returns its id. */
    private fun myStore(name: String): Int {
        // account() signs in the new account, so the store created next is owned by it, and
        // entering it makes the app open on that store's home.
        account()
        return store(name).also { enter(it) }
    }

    /** Opens [n] rounds that close at the next look at the store's rounds. */
    private fun rounds(storeId: Int, n: Int) = runBlocking {
        Backend.server.roundSeconds = 0
        // Restoring WEEK in finally means a failed call cannot leave zero-length rounds for later
        // calls or tests.
        try { repeat(n) { api.currentSession(storeId) } } finally { Backend.server.roundSeconds = WEEK }
    }

    private fun draft(storeId: Int, vararg q: Pair<Int, Int>) = runBlocking {
        // currentSession returns the open round, and its id ties the draft to that round.
        val sid = api.currentSession(storeId).session!!.id
        api.saveDraft(DraftRequest(storeId, sid, q.map { DraftItem(it.first, it.second) }))
    }

    private fun orderStatus(storeId: Int) = runBlocking { api.currentSession(storeId).order?.status }

    private fun see(vararg texts: String) = texts.forEach { waitText(it) }

    /**
     * onNodeWithText demands exactly one match, so a text shown twice fails here instead of being
     * compared.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /** True when the texts are shown from top to bottom in this order. */
    private fun inOrder(vararg texts: String) = texts.map(::top).zipWithNext().all { (a, b) -> a < b }

    private fun back() = rule.onNodeWithContentDescription("返回").performClick()

    private fun started(): Intent {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // The chooser may start only after the click has returned, so wait for it.
        rule.waitUntil(10_000) { app.peekNextStartedActivity() != null }
        val chooser = app.nextStartedActivity
        // The app wraps its real intent in a chooser, and the caller gets the inner intent from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun homeShowsRoundStatusMenuAndRecentRoundsAndRefreshes() {
        val id = myStore("首页店")
        rounds(id, 1)
        Backend.server.roundSeconds = 2 // the round the app opens at launch ends 2 s later
        try {
            launch()
            see("第1期订货")
        } finally { Backend.server.roundSeconds = WEEK }
        // The round opened at launch began before this mark. Waiting until 2.1 s past it therefore
        // puts the clock beyond that round's 2 s end before refreshing.
        val shown = System.currentTimeMillis()
        see("首页店", "进行中", "店内下单", "历史订单", "成员管理", "商品排序", "查看订货表", "最近订单记录", "已截止")
        rule.waitUntil(5_000) { System.currentTimeMillis() > shown + 2_100 }
        rule.onNodeWithContentDescription("刷新").performClick()
        see("第2期订货")
    }

    @Test
    fun quantitiesAreSavedWhenTheFieldLosesFocus() {
        val id = myStore("下单店")
        val scenario = launch()
        click("店内下单")
        see("大白菜", "苹果")
        assertTrue(inOrder("蔬菜", "大白菜", "西红柿", "土豆", "水果", "苹果"))
        // The first two text fields belong to the first two rows, 大白菜 and 西红柿, whose order is
        // asserted just above.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("3") // 大白菜
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("5") // 西红柿
        // Saves are held back while a field is focused, so clearing focus is what lets 已保存 appear.
        scenario.onActivity { it.window.decorView.findFocus()?.clearFocus() } // focus leaves
        see("已保存")
        val resp = runBlocking { api.currentSession(id) }
        val q = resp.items!!.associate { it.product_id to it.quantity }
        assertEquals(3, q[101]); assertEquals(5, q[102])
        assertEquals(mapOf(101 to 3, 102 to 5), DraftStore.load(resp.session!!.id, id))
        // The list's keys are product ids; 901 lies below the first screen, so scrolling to its
        // key brings it into the composition.
        rule.onNode(hasScrollToIndexAction()).performScrollToKey(901) // 一次性手套, no category
        see("一次性手套")
        assertTrue(inOrder("干货", "木耳", "其他", "一次性手套"))
    }

    @Test
    fun submitOpenAndWithdrawTheOrder() {
        val id = myStore("提交店")
        // Saved before launch, so the order the app submits already holds two items.
        draft(id, 101 to 3, 201 to 2)
        launch()
        click("店内下单")
        click("提交订单")
        see("已成功提交订单")
        assertEquals("submitted", orderStatus(id))
        click("查看订单详情")
        see("订单详情", "3 斤")
        back()
        click("撤回订单")
        waitToast("已撤回")
        // The reload after withdrawing must finish before the test ends (it writes Compose state).
        rule.waitUntil(10_000) { rule.onAllNodesWithText("提交订单").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("draft", orderStatus(id))
    }

    @Test
    fun historyPagesAndOpensAnOrder() {
        val id = myStore("历史店")
        // This makes 31 zero-length rounds. draft's own currentSession call then closes round 31
        // and opens 第32期 under the restored week length, so history holds 32 rounds.
        rounds(id, 31)
        draft(id, 101 to 3)
        launch()
        click("历史订单（未登录显示最近10条）")
        see("第32期订货", "草稿", "未下单")
        // Page 1 holds 30 rounds, 第32期 down to 第3期, so index 30 lies just past them, and reaching
        // it loads page 2.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(30) // the end of page 1
        see("第2期订货") // page 2 holds 第2期 and 第1期
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        // Only the current round has a draft, so the single 草稿 row opens round 32's order.
        click("草稿")
        see("订单详情", "大白菜", "3 斤")
    }

    @Test
    fun orderDetailExportsExcelAndSharesText() {
        val id = myStore("导出店")
        draft(id, 101 to 3, 201 to 2)
        launch()
        click("历史订单（未登录显示最近10条）")
        click("草稿")
        see("苹果")
        click("导出 Excel (待生成文件路径)")
        val send = started()
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The shared file is found by its name in the app's cache directory.
        val file = File(app.cacheDir, uri.lastPathSegment!!)
        assertTrue(file.name.endsWith(".xlsx") && file.exists())
        // An .xlsx is a zip archive, and cell text sits in xl/sharedStrings.xml, so that
        // document's text holds every product name written.
        val cells = ZipFile(file).use { z ->
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(z.getInputStream(z.getEntry("xl/sharedStrings.xml"))).documentElement.textContent
        }
        assertTrue(cells, "大白菜" in cells && "苹果" in cells)
        click("分享汇总给门店 (待生成)")
        val text = started().getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, "【蔬菜】" in text && "大白菜：3斤" in text)
    }

    // Robolectric issue #8460: a Compose dialog holding a text field never settles when the
    // window is wider than 320dp, so this one test runs on a narrower screen.
    @Test @Config(qualifiers = "w320dp-h900dp")
    fun sortMovesJumpsAndSaves() {
        val id = myStore("排序店")
        launch()
        click("商品排序")
        see("一次性手套")
        // The first ↑ belongs to the top row, 大白菜, so it changes nothing; the first ↓ then moves
        // 大白菜 below 西红柿.
        rule.onAllNodes(hasText("↑"))[0].performClick()
        assertTrue(inOrder("大白菜", "西红柿", "土豆"))
        rule.onAllNodes(hasText("↓"))[0].performClick()
        assertTrue(inOrder("西红柿", "大白菜", "土豆"))
        // "1" is the position number of the top row, now 西红柿, and tapping it opens the move
        // dialog.
        click("1")
        see("移到第几个？")
        rule.onNode(hasSetTextAction()).performTextReplacement("99")
        rule.onNode(hasText("确定") and hasAnyAncestor(isDialog())).performClick()
        // 99 is outside 1-8, so the dialog refuses it and the order stays as it was.
        waitToast("请输入 1-8 之间的序号") // 8 products in the catalogue
        assertTrue(inOrder("西红柿", "大白菜", "土豆"))
        click("1")
        rule.onNode(hasSetTextAction()).performTextReplacement("3")
        rule.onNode(hasText("确定") and hasAnyAncestor(isDialog())).performClick()
        // Moving the first row to position 3 shifts the two below it up: 西红柿, 大白菜, 土豆 becomes 大白菜,
        // 土豆, 西红柿.
        assertTrue(inOrder("大白菜", "土豆", "西红柿"))
        click("确定")
        waitToast("排序已保存到服务端")
        waitText("店内下单")
        val sorts = runBlocking { api.currentSession(id).items!!.associate { it.name to it.my_sort } }
        assertEquals(listOf(1, 2, 3), listOf("大白菜", "土豆", "西红柿").map { sorts[it] })
        click("店内下单")
        see("西红柿")
        assertTrue(inOrder("大白菜", "土豆", "西红柿"))
    }

    /**
     * A week in seconds, the round length that is always restored.
     */
    private companion object { const val WEEK = 7 * 24 * 3600L }
}
