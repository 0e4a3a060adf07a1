package com.allavan.ordering

import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.allavan.ordering.data.api.EosApiClient
import com.allavan.ordering.data.models.CreateStoreRequest
import com.allavan.ordering.data.models.JoinStoreRequest
import com.allavan.ordering.data.models.RegisterRequest
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.data.store.TokenStore
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.AndroidKeyStoreStandIn
import stub.StubServer

/** The stand-in backend, started once per test JVM; the app's base-URL setting points at it. */
object Backend {
    val server: StubServer by lazy {
        StubServer().also { System.setProperty("eos.api.url", "http://127.0.0.1:${it.start()}") }
    }
}

/** MainActivity under Robolectric, talking to the stand-in backend through the app's own client. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    // Effects run on the rule's main-thread test dispatcher, so coroutines resumed by OkHttp's
    // threads continue on the main thread as they do on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Robolectric drops the main looper's messages between tests. If Compose's UI dispatcher had one
     * pending, it waits for it forever, global state is no longer applied and no later test gets
     * idle. So: run such a message before this test ends, and re-post one an earlier test lost.
     */
    @get:Rule(order = -5) // outside the compose rule
    val uiDispatcher = object : ExternalResource() {
        override fun before() {
            val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            val posted = AndroidUiDispatcher::class.java.getDeclaredField("scheduledTrampolineDispatch")
            posted.isAccessible = true
            if (posted.getBoolean(main)) {
                posted.setBoolean(main, false)
                main.dispatch(EmptyCoroutineContext, Runnable {})
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        override fun after() {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    val api get() = EosApiClient.api

    @Before
    fun freshProcessState() {
        Backend.server
        AndroidKeyStoreStandIn.install()
        SessionManager.currentStore.value = null
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Waits for [condition]; on a miss, fails with [what] and what the screen shows. */
    private fun waitFor(what: () -> String, timeout: Long, condition: () -> Boolean) = try {
        rule.waitUntil(timeout, condition)
    } catch (e: Throwable) {
        throw AssertionError(what() + "\n" + rule.onAllNodes(androidx.compose.ui.test.isRoot())[0].printToString(), e)
    }

    fun waitText(text: String, timeout: Long = 10_000) = waitFor({ "\"$text\" not shown" }, timeout) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitText(text)
        rule.onAllNodesWithText(text)[0].apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }

    fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitToast(text: String) = waitFor({ "expected toast $text, last was ${toast()}" }, 10_000) { toast() == text }

    /** Registers a fresh account through the API; with [signIn] the app starts signed in as it. */
    fun account(nickname: String = "店员", password: String = "secret1", signIn: Boolean = true): String {
        val phone = "1" + (System.nanoTime() % 10_000_000_000L).toString().padStart(10, '0')
        val body = runBlocking { api.register(RegisterRequest(phone, password, nickname)).body()!! }
        if (signIn) runBlocking {
            TokenStore.saveToken(body.token)
            TokenStore.saveUser(body.user.id.toString(), phone, nickname, password)
        }
        return phone
    }

    fun store(name: String): Int = runBlocking { api.createStore(CreateStoreRequest(name)).id }

    fun enter(storeId: Int) = runBlocking { SessionManager.enter(api.storeInfo(storeId)) }

    /** Signs in as a new account and joins [inviteCode] under [name], then signs back as [phone]. */
    fun join(inviteCode: String, name: String, phone: String, password: String = "secret1") = runBlocking {
        account(name)
        api.joinStore(JoinStoreRequest(inviteCode, name))
        val me = api.login(com.allavan.ordering.data.models.LoginRequest(phone, password)).body()!!
        TokenStore.saveToken(me.token)
    }
}
