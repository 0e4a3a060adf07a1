package com.allavan.ordering

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.allavan.ordering.data.models.LoginRequest
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.data.store.TokenStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class AccountJobsTest : AppTest() {

    private val loginScreen = "没有账号？去注册"

    /** The clickable node showing exactly [text] (the login screen's title is also "登录"). */
    private fun button(text: String) = rule.onNode(hasText(text) and hasClickAction())

    private fun replace(field: String, text: String) = rule.onNodeWithText(field).performTextReplacement(text)

    private fun token() = runBlocking { TokenStore.getToken() }

    private fun login(phone: String, password: String) =
        runBlocking { api.login(LoginRequest(phone, password)) }.isSuccessful

    @Test
    fun registerRefusesShortPasswordThenSignsIn() {
        launch()
        click("没有账号？去注册")
        type("手机号", "13800000001")
        type("密码", "12345")
        type("昵称", "小王")
        click("注册并登录")
        waitToast("密码长度需6-20位")
        type("密码", "6")
        click("注册并登录")
        waitText("我的门店")
        runBlocking {
            assertNotNull(TokenStore.getToken())
            assertEquals("123456", TokenStore.getCachedPassword())
        }
        val prefs = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "datastore/eos_prefs.preferences_pb")
        assertFalse(prefs.readText().contains("123456")) // the cached password is kept encrypted
    }

    @Test
    fun logInRefusesBlankFieldsAndWrongPasswordThenReachesStores() {
        val phone = account(signIn = false)
        launch()
        waitText(loginScreen)
        button("登录").performClick()
        waitToast("请输入手机号和密码")
        button("登录").assertIsEnabled() // no request in flight
        type("手机号", phone)
        type("密码", "wrong12")
        button("登录").performClick()
        waitToast("手机号或密码错误")
        assertNull(token())
        replace("密码", "secret1")
        button("登录").performClick()
        waitText("我的门店")
        assertNotNull(token())
    }

    @Test
    fun restartLandsInLastStoreWithoutLogin() {
        account()
        val name = "回访店"
        store(name)
        launch().use {
            click(name)
            waitText("切换社群")
        }
        SessionManager.currentStore.value = null
        launch()
        waitText("切换社群")
        waitText(name)
        assertTrue(rule.onAllNodesWithText(loginScreen).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun unknownTokenAndRefusedReloginSignOut() {
        val phone = account(signIn = false)
        runBlocking {
            TokenStore.saveToken("bogus")
            TokenStore.saveUser("0", phone, "店员", "wrong12")
        }
        launch()
        waitText(loginScreen)
        rule.waitUntil(10_000) { token() == null }
    }

    // A Compose Dialog holding a text field never gets idle under Robolectric when the window is
    // wider than 320dp (robolectric/robolectric#8460), so this test narrows the screen, and closes
    // the activity at the end: a dialog left open would hang every later test of the JVM.
    @Test
    @Config(qualifiers = "w320dp-h900dp")
    fun changePasswordRefusesShortOneThenLoginUsesNewOne() {
        val phone = account()
        enter(store("改密店"))
        launch().use {
            click("修改密码")
            type("新密码", "12345")
            click("确认修改")
            waitToast("密码长度需6-20位")
            type("新密码", "6") // the dialog is still open
            click("确认修改")
            waitToast("修改成功")
            rule.waitUntil(10_000) { rule.onAllNodesWithText("确认修改").fetchSemanticsNodes().isEmpty() }
        }
        assertTrue(login(phone, "123456"))
        assertFalse(login(phone, "secret1"))
    }

    @Test
    fun logOutFromHomeClearsTokenAndStore() {
        account()
        enter(store("登出店"))
        launch()
        click("退出登录")
        click("确定")
        waitText(loginScreen)
        assertNull(token())
        assertNull(SessionManager.currentStore.value)
    }

    @Test
    fun logOutFromStoreList() {
        account()
        launch()
        waitText("我的门店")
        click("退出登录")
        waitText(loginScreen)
        assertNull(token())
    }
}
