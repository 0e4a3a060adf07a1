/*
 * Covers the store list, creating, joining, switching and leaving stores, and member management
 * through the launched app. Each test first builds its accounts and stores through the API.
 * Because account() signs in the account it creates, the order of calls decides who the app runs
 * as. Results are checked on screen and again through the API, SessionManager or TokenStore.
 */
package com.allavan.ordering

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.allavan.ordering.data.models.JoinStoreRequest
import com.allavan.ordering.data.models.StoreInfo
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.data.store.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.robolectric.annotation.Config
import retrofit2.HttpException

class StoreJobsTest : AppTest() {

    /** A store owned by a new account (signed in afterwards by the caller), as its owner sees it. */
    private fun othersStore(name: String): StoreInfo {
        // Signs in as 老板, so the store is created and read as its owner; that view carries the
        // invite_code other accounts join with.
        account("老板")
        return runBlocking { api.storeInfo(store(name)) }
    }

    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun waitCount(text: String, n: Int) = rule.waitUntil(10_000) { count(text) == n }

    /**
     * index picks among equal labels, one per member row, in screen order.
     */
    private fun tap(text: String, index: Int) {
        rule.onAllNodesWithText(text)[index].performClick()
        rule.waitForIdle()
    }

    @Test
    fun storeListShowsOwnedAndJoinedStoresWithRoles() {
        val other = othersStore("乙家店")
        account("甲")
        store("甲家店")
        // The signed-in 甲 joins 乙家店 as staff under the name 小甲, which the list then shows with the
        // role.
        runBlocking { api.joinStore(JoinStoreRequest(other.invite_code!!, "小甲")) }
        launch()
        waitText("我的角色：店员 · 小甲")
        rule.onNodeWithText("甲家店").assertIsDisplayed()
        rule.onNodeWithText("乙家店").assertIsDisplayed()
        rule.onNodeWithText("我的角色：店主").assertIsDisplayed()
    }

    @Test
    fun createStoreEntersItsHome() {
        account("丙")
        launch()
        waitText("输入门店名称")
        type("输入门店名称", "丙新店")
        click("创建并进入")
        waitText("切换社群")
        // The store name may be shown more than once, so the first match is taken.
        rule.onAllNodesWithText("丙新店")[0].assertIsDisplayed()
        val mine = runBlocking { api.myStores() }
        assertEquals(listOf("丙新店" to "owner"), mine.map { it.name to it.role })
    }

    @Test
    fun createButtonIsDisabledAtSixOwnedStores() {
        account("丁")
        // Six owned stores fill the quota, so the button is relabelled and disabled even once a
        // name is typed.
        repeat(6) { store("丁店$it") }
        launch()
        waitText("已创建 6/6")
        type("输入门店名称", "丁店6")
        rule.onNodeWithText("已达创建上限").assertIsNotEnabled()
    }

    @Test
    fun joinWithInviteCodeAndNameEntersTheStore() {
        val other = othersStore("戊家店")
        account("戊")
        launch()
        waitText("加入并进入")
        // The join button stays disabled while the code field is empty.
        rule.onNodeWithText("加入并进入").assertIsNotEnabled()
        type("输入邀请码", other.invite_code!!.lowercase())
        type("我的姓名（选填）", "小戊")
        // The code was typed in lowercase; seeing it in the server's form shows the field converts
        // the input.
        waitText(other.invite_code!!)
        click("加入并进入")
        waitText("切换社群")
        rule.onAllNodesWithText("戊家店")[0].assertIsDisplayed()
        val me = runBlocking { api.members(other.id) }.single { it.name == "小戊" }
        assertEquals("staff", me.role)
    }

    @Test
    fun tappingSecondStoreCardEntersIt() {
        account("己")
        store("己一店")
        val second = store("己二店")
        launch()
        click("己二店")
        waitText("切换社群")
        rule.onAllNodesWithText("己二店")[0].assertIsDisplayed()
        assertEquals(second, SessionManager.currentStore.value?.id)
    }

    @Test
    fun switchStoreThenLeaveStoreViewReturnToList() {
        account("庚")
        enter(store("庚家店"))
        launch()
        click("切换社群")
        waitText("我的角色：店主")
        click("庚家店")
        // Leaving returns to the list and clears both SessionManager's store and the persisted
        // one.
        click("退出社群")
        waitText("已创建 1/6")
        rule.onNodeWithText("庚家店").assertIsDisplayed()
        rule.waitForIdle()
        assertNull(SessionManager.currentStore.value)
        assertNull(runBlocking { TokenStore.getCurrentStore() })
    }

    // A Compose dialog holding a text field never gets idle under Robolectric on a window wider
    // than 320dp (robolectric/robolectric#8460), and the rename dialog holds one.
    @Test
    @Config(qualifiers = "w320dp-h900dp")
    fun membersRenameChangeRoleAndRemove() {
        val me = account("辛")
        val id = store("辛家店")
        val code = runBlocking { api.storeInfo(id).invite_code!! }
        join(code, "阿一", me)
        join(code, "阿二", me)
        // After both joins the token is the owner's again, so the app runs as 辛.
        enter(id)
        launch()
        click("成员管理")
        waitText("阿二")
        rule.onNodeWithText("阿一").assertIsDisplayed()
        // One 店主 label for the owner, and one 店员 for each of the two joined members.
        assertEquals(listOf(1, 2), listOf("店主", "店员").map(::count))
        // Rows: owner, 阿一, 阿二; the owner row has no 删除.
        tap("改名", 1)
        rule.onNode(hasSetTextAction()).performTextReplacement("小一")
        click("保存")
        waitText("小一")
        // 此角色 is on every row, so index 2 is the third row, 阿二.
        tap("此角色", 2)
        click("设为店长")
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasText("店长") and hasAnySibling(hasText("阿二"))).fetchSemanticsNodes().isNotEmpty()
        }
        // The owner row has no 删除, so index 0 is 阿一, now named 小一.
        tap("删除", 0)
        click("移除")
        waitCount("小一", 0)
        val left = runBlocking { api.members(id) }.map { it.name to it.role }
        assertEquals(listOf(null to "owner", "阿二" to "manager"), left)
    }

    @Test
    fun inviteCardCopiesAndRefreshesTheCode() {
        account("壬")
        val id = store("壬家店")
        enter(id)
        val old = SessionManager.currentStore.value!!.invite_code!!
        launch()
        click("成员管理")
        click("复制邀请码")
        val clip = ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(old, clip.getItemAt(0).text.toString())
        click("刷新")
        // Refreshing replaces the code, so the old one leaves the screen.
        waitCount(old, 0)
        val now = runBlocking { api.storeInfo(id).invite_code!! }
        waitText(now)
        account("癸")
        // Signed in as a new account, joining with the replaced code is refused with 404.
        val refused = runCatching { runBlocking { api.joinStore(JoinStoreRequest(old)) } }.exceptionOrNull()
        assertEquals(404, (refused as HttpException).code())
    }
}
