package com.allavan.ordering

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.allavan.ordering.data.api.AuthInterceptor
import com.allavan.ordering.data.api.apiMessage
import com.allavan.ordering.data.models.SessionInfo
import com.allavan.ordering.data.models.StoreInfo
import com.allavan.ordering.data.store.DraftStore
import com.allavan.ordering.data.store.SessionManager
import com.allavan.ordering.data.store.TokenStore
import com.allavan.ordering.ui.home.resolveSessionStatus
import com.allavan.ordering.ui.order.scheduleSave
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

/** The rules the jobs rest on. */
class RulesTest : AppTest() {

    /**
     * Wraps a status code and raw body in Retrofit's HttpException, as a failed call throws it.
     */
    private fun httpError(code: Int, body: String) = HttpException(Response.error<Any>(code, body.toResponseBody()))

    @Test
    fun apiMessagePrefersServerMessageThenStatusThenNetworkText() {
        assertEquals("邀请码无效", httpError(404, """{"message":"邀请码无效"}""").apiMessage())
        // An empty or non-JSON body gives no message, so the text falls back to the status code.
        // An IOException gets the network text, and any other exception gets its own message, or
        // 未知错误 when it has none.
        assertEquals("请求失败（500）", httpError(500, "").apiMessage())
        assertEquals("请求失败（502）", httpError(502, "<html>").apiMessage())
        assertEquals("网络异常，请检查网络连接", IOException("reset").apiMessage())
        assertEquals("boom", IllegalStateException("boom").apiMessage())
        assertEquals("未知错误", IllegalStateException().apiMessage())
    }

    @Test
    fun sessionStatusClosedByStatusOrPassedDeadline() {
        // Deadlines are written in this pattern and the default locale; one minute either side of
        // now separates a passed deadline from a coming one.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val past = fmt.format(Date(System.currentTimeMillis() - 60_000))
        val future = fmt.format(Date(System.currentTimeMillis() + 60_000))
        fun status(s: SessionInfo?) = resolveSessionStatus(s).first
        assertEquals("无批次", status(null))
        // A closed status wins even over a deadline still ahead.
        assertEquals("已截止", status(SessionInfo(1, "t", "closed", future)))
        assertEquals("进行中", status(SessionInfo(1, "t", "open", null)))
        assertEquals("已截止", status(SessionInfo(1, "t", "open", past)))
        assertEquals("进行中", status(SessionInfo(1, "t", "open", future)))
        // A deadline that does not parse leaves an open round 进行中.
        assertEquals("进行中", status(SessionInfo(1, "t", "open", "明天")))
    }

    @Test
    fun draftStoreMergesKeepsAbsentKeysAndClears() {
        DraftStore.save(7, 3, mapOf(101 to 2, 102 to 3))
        // The second save merges: 102 is overwritten, and 101, absent from it, is kept.
        DraftStore.save(7, 3, mapOf(102 to 5))
        // Drafts are keyed by round and store, so round 8 stays apart and survives clearing round
        // 7.
        DraftStore.save(8, 3, mapOf(101 to 9))
        assertEquals(mapOf(101 to 2, 102 to 5), DraftStore.load(7, 3))
        DraftStore.clear(7, 3)
        assertEquals(emptyMap<Int, Int>(), DraftStore.load(7, 3))
        assertEquals(mapOf(101 to 9), DraftStore.load(8, 3))
    }

    @Test
    fun tokenAndStoreAreSavedRestoredAndCleared() = runBlocking {
        TokenStore.saveToken("t1")
        TokenStore.saveUser("5", "13800000000", "小王", "secret1")
        // saveUser without a password leaves the cached one in place.
        TokenStore.saveUser("5", "13800000000", "小王")
        assertEquals("secret1", TokenStore.getCachedPassword())
        SessionManager.enter(StoreInfo(3, "一店", my_role = "owner"))
        // Clearing only the in-memory store makes restore read back the persisted one.
        SessionManager.currentStore.value = null
        SessionManager.restore()
        assertEquals("一店", SessionManager.currentStore.value?.name)
        // exit forgets the store both in memory and in storage, but keeps the token.
        SessionManager.exit()
        SessionManager.restore()
        assertNull(SessionManager.currentStore.value)
        assertEquals("t1", TokenStore.getToken())
        SessionManager.enter(StoreInfo(3, "一店"))
        TokenStore.clear()
        assertNull(TokenStore.getToken())
        assertNull(TokenStore.getCachedPhone())
        assertNull(TokenStore.getCachedPassword())
        assertNull(TokenStore.getCurrentStore())
    }

    @Test
    fun unauthorizedCallLogsInAgainSilently() = runBlocking {
        account()
        store("一店")
        // account() cached the phone and password. The 401 for the bogus token is therefore
        // followed by a login with them, and the call goes through with the new token.
        TokenStore.saveToken("bogus")
        assertEquals(listOf("一店"), api.myStores().map { it.name })
        assertNotEquals("bogus", TokenStore.getToken())
    }

    @Test
    fun refusedReloginClearsTokenAndBroadcasts() = runBlocking {
        val phone = account()
        TokenStore.saveToken("bogus")
        // The cached password is now wrong, so the re-login is refused and the original 401
        // reaches the caller.
        TokenStore.saveUser("1", phone, "店员", "wrong-password")
        val error = runCatching { api.myStores() }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
        assertNull(TokenStore.getToken())
        val sent = shadowOf(ApplicationProvider.getApplicationContext<EosApplication>()).broadcastIntents
        assertTrue(sent.any { it.action == AuthInterceptor.ACTION_SESSION_EXPIRED })
    }

    @Test
    fun authPathsAreNotRetried() = runBlocking {
        account()
        TokenStore.saveToken("bogus")
        val error = runCatching { api.me() }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
        // The token is still bogus, so no re-login was tried for this path.
        assertEquals("bogus", TokenStore.getToken())
    }

    @Test
    fun draftSaveIsDebouncedAndWaitsForFocus() {
        account()
        val storeId = store("一店")
        val session = mutableStateOf(runBlocking { api.currentSession(storeId).session })
        val sessionId = session.value!!.id
        // A StandardTestDispatcher runs nothing until its scheduler moves, which puts the debounce
        // wait under the test's control.
        val dispatcher = StandardTestDispatcher()
        val scope = CoroutineScope(dispatcher)
        val saveJob = mutableStateOf<Job?>(null)
        val saveState = mutableStateOf("")
        val dirty = HashMap<Int, Int>()
        val focused = HashSet<Int>()
        fun edit(productId: Int, qty: Int) {
            dirty[productId] = qty
            scheduleSave(scope, saveJob, focused, dirty, storeId, session, saveState)
        }
        fun serverQuantities() = runBlocking { api.currentSession(storeId) }.items.orEmpty()
            .filter { it.quantity != null }.associate { it.product_id to it.quantity }
        // The request itself runs in real time off the test dispatcher. The loop therefore keeps
        // running dispatched work and sleeping until the state reads saved or 10 s have passed.
        fun runUntilSaved() {
            val end = System.currentTimeMillis() + 10_000
            while (saveState.value != "saved" && System.currentTimeMillis() < end) {
                dispatcher.scheduler.runCurrent()
                Thread.sleep(10)
            }
        }

        edit(101, 1)
        // Edits come at 0, 500 and 1000 ms, and each new edit cuts off the pending wait and starts
        // another.
        dispatcher.scheduler.advanceTimeBy(500)
        edit(101, 2)
        dispatcher.scheduler.advanceTimeBy(500)
        edit(102, 4)
        dispatcher.scheduler.advanceTimeBy(500)
        // 1500 ms after the first edit: the first two waits were cut off, nothing was sent.
        assertEquals("", saveState.value)
        assertEquals(emptyMap<Int, Int>(), DraftStore.load(sessionId, storeId))
        // At 1900 ms, 900 ms have passed since the last edit at 1000, so the one wait left ends
        // and the save starts.
        dispatcher.scheduler.advanceTimeBy(400)
        runUntilSaved()
        assertEquals(mapOf(101 to 2, 102 to 4), serverQuantities())
        assertTrue(dirty.isEmpty())

        focused += 103
        edit(103, 7)
        dispatcher.scheduler.advanceTimeBy(2_000)
        // A focused field holds the save back; the draft is written just before sending.
        assertNull(DraftStore.load(sessionId, storeId)[103])
        // Reset, so that runUntilSaved waits for this save instead of stopping at the earlier
        // saved state.
        saveState.value = ""
        focused -= 103
        // Nothing here reschedules when focus leaves, so scheduleSave is called again by hand.
        scheduleSave(scope, saveJob, focused, dirty, storeId, session, saveState)
        dispatcher.scheduler.advanceTimeBy(900)
        runUntilSaved()
        assertEquals(7, serverQuantities()[103])
        // The stored draft merges this save with the first one's entries.
        assertEquals(mapOf(101 to 2, 102 to 4, 103 to 7), DraftStore.load(sessionId, storeId))
    }
}
