// Stand-in for the app's backend: a test/run double, NOT the real server.
// It serves exactly the endpoints of data/api/EosApiService.kt with the JSON field names of
// data/models/*.kt, keeps all state in memory and computes every answer from that state.
// Products come from stubs/catalogue.tsv. Only the JDK's HttpServer and Gson are used.
package stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

/** Ends a request with [code] and {"message": message}. */
private class Fail(val code: Int, message: String) : Exception(message)

private class Product(
    val id: Int, val name: String, val unit: String,
    val categoryId: Int?, val categoryName: String?, val sort: Int,
)
private class User(val id: Int, val phone: String, var password: String, val nickname: String?)
private class Store(val id: Int, val name: String, val district: String, var invite: String, val createdAt: Long) {
    var sorts: List<Int> = emptyList()
}
private class Membership(val id: Int, val storeId: Int, val userId: Int, var role: String, var name: String?, val createdAt: Long)
private class Round(val id: Int, val storeId: Int, val title: String, val createdAt: Long, val deadline: Long) {
    var status = "open"
    var closedAt: Long? = null
}
private class Order(val id: Int, val storeId: Int, val roundId: Int, val createdAt: Long) {
    var status = "draft"
    var submittedAt: Long? = null
    val quantities = mutableMapOf<Int, Int>()
}

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
private fun fmt(millis: Long?): String? = millis?.let { TIME.format(Instant.ofEpochMilli(it)) }
private fun now() = System.currentTimeMillis()

private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
private fun JsonObject.int(key: String): Int =
    get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt ?: throw Fail(400, "参数错误")

class StubServer(var roundSeconds: Long = 7 * 24 * 3600L, catalogue: File = File("stubs/catalogue.tsv")) {
    private val products: List<Product> = catalogue.readLines(Charsets.UTF_8)
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { line ->
            val c = line.split("\t").map { it.trim() }
            Product(c[0].toInt(), c[1], c[2], c[3].toIntOrNull(), c[4].ifEmpty { null }, c[5].toInt())
        }
        .sortedBy { it.sort }
    private val gson = GsonBuilder().serializeNulls().create()
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val stores = mutableListOf<Store>()
    private val members = mutableListOf<Membership>()
    private val rounds = mutableListOf<Round>()
    private val orders = mutableListOf<Order>()
    // Membership ids start at 101 so that a Member.id mixed up with a user_id shows at once.
    private val counters = mutableMapOf("member" to 100)
    private var server: HttpServer? = null

    /** Binds 127.0.0.1:[port] (0 = any free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { ex -> try { respond(ex) } finally { ex.close() } }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun respond(ex: HttpExchange) {
        val (code, reply) = try {
            200 to route(ex)
        } catch (e: Fail) {
            e.code to mapOf("message" to e.message)
        } catch (e: Exception) {
            when (e) {
                is JsonParseException, is IllegalStateException, is NumberFormatException,
                is UnsupportedOperationException -> 400 to mapOf("message" to "参数错误")
                else -> { e.printStackTrace(); 500 to mapOf("message" to "服务器错误") }
            }
        }
        val bytes = gson.toJson(reply).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    // ---- Routing: numeric path segments become "#" and are collected into ids ----

    @Synchronized
    private fun route(ex: HttpExchange): Any {
        val ids = mutableListOf<Int>()
        val path = ex.requestURI.path.trimEnd('/').split("/")
            .joinToString("/") { seg -> seg.toIntOrNull()?.let { ids += it; "#" } ?: seg }
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8) }
        val body: JsonObject by lazy {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        }
        val me: User by lazy { authenticate(ex) }
        val queryStore by lazy { storeById(query["store_id"]?.toIntOrNull() ?: throw Fail(400, "参数错误")) }
        return when ("${ex.requestMethod} $path") {
            "POST /api/auth/register" -> register(body)
            "POST /api/auth/login" -> login(body)
            "GET /api/auth/me" -> mapOf("user" to userJson(me), "stores" to storeBriefs(me))
            "POST /api/auth/change-password" -> {
                me.password = checkPassword(body.str("password").orEmpty())
                OK
            }
            "POST /api/stores" -> createStore(me, body)
            "POST /api/stores/join" -> joinStore(me, body)
            "GET /api/stores/mine" -> storeBriefs(me)
            "GET /api/stores/#" -> storeInfo(me, storeById(ids[0]))
            "GET /api/stores/#/members" -> memberList(me, storeById(ids[0]))
            "PUT /api/stores/#/members/#/name" -> renameMember(me, storeById(ids[0]), ids[1], body)
            "PUT /api/stores/#/members/#/role" -> changeRole(me, storeById(ids[0]), ids[1], body)
            "DELETE /api/stores/#/members/#" -> removeMember(me, storeById(ids[0]), ids[1])
            "PUT /api/stores/#/invite" -> refreshInvite(me, storeById(ids[0]))
            "PUT /api/stores/#/sorts" -> saveSorts(me, storeById(ids[0]), body)
            "GET /api/sessions/current" -> currentSession(me, queryStore)
            "PUT /api/orders/draft" -> saveDraft(me, body)
            "POST /api/orders/submit" -> submitOrder(me, body)
            "POST /api/orders/withdraw" -> withdrawOrder(me, body)
            "GET /api/orders/history" -> history(me, queryStore, query)
            "GET /api/orders/#" -> orderDetail(me, queryStore, ids[0])
            else -> throw Fail(404, "接口不存在")
        }
    }

    // ---- Helpers ----

    private fun nextId(kind: String): Int = counters.merge(kind, 1, Int::plus)!!

    private fun authenticate(ex: HttpExchange): User {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        return users.find { it.id == tokens[token] } ?: throw Fail(401, "登录已过期，请重新登录")
    }

    private fun checkPassword(password: String): String =
        password.takeIf { it.length in 6..20 } ?: throw Fail(400, "密码长度需6-20位")

    private fun newInvite(): String {
        val chars = ('A'..'Z') + ('0'..'9')
        while (true) {
            val code = (1..6).map { chars.random() }.joinToString("")
            if (stores.none { it.invite == code }) return code
        }
    }

    private fun storeById(id: Int) = stores.find { it.id == id } ?: throw Fail(404, "门店不存在")

    private fun membership(store: Store, user: User) =
        members.find { it.storeId == store.id && it.userId == user.id } ?: throw Fail(403, "无权访问该门店")

    private fun manager(store: Store, user: User) =
        membership(store, user).takeIf { it.role == "owner" || it.role == "manager" } ?: throw Fail(403, "无权操作")

    private fun target(store: Store, memberId: Int) =
        members.find { it.id == memberId && it.storeId == store.id } ?: throw Fail(404, "成员不存在")

    private fun inviteFor(store: Store, m: Membership) = store.invite.takeIf { m.role == "owner" || m.role == "manager" }

    private fun userJson(u: User) = mapOf("id" to u.id, "phone" to u.phone, "nickname" to u.nickname)

    private fun storeBriefs(u: User) = members.filter { it.userId == u.id }.map { m ->
        val s = storeById(m.storeId)
        mapOf(
            "id" to s.id, "name" to s.name, "district" to s.district, "invite_code" to inviteFor(s, m),
            "role" to m.role, "member_name" to m.name,
        )
    }

    // ---- Accounts ----

    private fun register(b: JsonObject): Any {
        val phone = b.str("phone")?.trim().orEmpty()
        if (phone.isEmpty()) throw Fail(400, "手机号不能为空")
        val password = checkPassword(b.str("password").orEmpty())
        if (users.any { it.phone == phone }) throw Fail(400, "手机号已注册")
        val user = User(nextId("user"), phone, password, b.str("nickname")?.trim()?.ifEmpty { null })
        users += user
        return authReply(user)
    }

    private fun login(b: JsonObject): Any {
        val phone = b.str("phone")?.trim()
        val user = users.find { it.phone == phone && it.password == b.str("password") }
            ?: throw Fail(400, "手机号或密码错误")
        return authReply(user)
    }

    private fun authReply(u: User): Any {
        val token = UUID.randomUUID().toString()
        tokens[token] = u.id
        return mapOf("token" to token, "user" to userJson(u), "stores" to storeBriefs(u))
    }

    // ---- Stores and members ----

    private fun createStore(me: User, b: JsonObject): Any {
        val name = b.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw Fail(400, "门店名称不能为空")
        if (members.count { it.userId == me.id && it.role == "owner" } >= 6) throw Fail(400, "最多创建6个门店")
        val store = Store(nextId("store"), name, b.str("district")?.trim().orEmpty(), newInvite(), now())
        stores += store
        members += Membership(nextId("member"), store.id, me.id, "owner", null, now())
        return mapOf("id" to store.id, "name" to store.name)
    }

    private fun joinStore(me: User, b: JsonObject): Any {
        val code = b.str("invite_code")?.trim()?.uppercase().orEmpty()
        val store = stores.find { code.isNotEmpty() && it.invite == code } ?: throw Fail(404, "邀请码无效")
        val already = members.any { it.storeId == store.id && it.userId == me.id }
        if (!already) {
            members += Membership(nextId("member"), store.id, me.id, "staff", b.str("name")?.trim()?.ifEmpty { null }, now())
        }
        return mapOf("id" to store.id, "name" to store.name, "already" to already)
    }

    private fun storeInfo(me: User, store: Store): Any {
        val m = membership(store, me)
        return mapOf(
            "id" to store.id, "name" to store.name, "district" to store.district,
            "invite_code" to inviteFor(store, m), "created_at" to fmt(store.createdAt),
            "my_role" to m.role, "my_name" to m.name,
        )
    }

    private fun memberList(me: User, store: Store): Any {
        membership(store, me)
        return members.filter { it.storeId == store.id }
            .sortedWith(compareBy({ it.role != "owner" }, { it.id }))
            .map { m ->
                mapOf(
                    "id" to m.id, "user_id" to m.userId, "role" to m.role, "name" to m.name,
                    "nickname" to users.first { it.id == m.userId }.nickname, "created_at" to fmt(m.createdAt),
                )
            }
    }

    private fun renameMember(me: User, store: Store, memberId: Int, b: JsonObject): Any {
        membership(store, me)
        val name = b.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw Fail(400, "姓名不能为空")
        target(store, memberId).name = name
        return OK
    }

    private fun changeRole(me: User, store: Store, memberId: Int, b: JsonObject): Any {
        manager(store, me)
        val role = b.str("role").orEmpty()
        if (role != "manager" && role != "staff") throw Fail(400, "角色无效")
        val t = target(store, memberId)
        if (t.role == "owner") throw Fail(400, "不能修改店主的角色")
        t.role = role
        return OK
    }

    private fun removeMember(me: User, store: Store, memberId: Int): Any {
        manager(store, me)
        val t = target(store, memberId)
        if (t.role == "owner") throw Fail(400, "不能移除店主")
        members.remove(t)
        return OK
    }

    private fun refreshInvite(me: User, store: Store): Any {
        manager(store, me)
        store.invite = newInvite()
        return mapOf("invite_code" to store.invite)
    }

    private fun saveSorts(me: User, store: Store, b: JsonObject): Any {
        membership(store, me)
        val sorts = b.get("sorts")?.takeIf { it.isJsonArray } ?: throw Fail(400, "参数错误")
        store.sorts = sorts.asJsonArray.map { it.asInt }
        return OK
    }

    // ---- Rounds ("sessions") and orders ----

    /** Closes the store's expired round, opens a new one if none is open; oldest first, open one last. */
    private fun roundsOf(store: Store): List<Round> {
        val now = now()
        rounds.filter { it.storeId == store.id && it.status == "open" && it.deadline <= now }
            .forEach { it.status = "closed"; it.closedAt = it.deadline }
        if (rounds.none { it.storeId == store.id && it.status == "open" }) {
            val n = rounds.count { it.storeId == store.id } + 1
            rounds += Round(nextId("round"), store.id, "第${n}期订货", now, now + roundSeconds * 1000)
        }
        return rounds.filter { it.storeId == store.id }
    }

    private fun orderOf(store: Store, round: Round) = orders.find { it.storeId == store.id && it.roundId == round.id }

    /** Store, membership check and the open round named by store_id / session_id in an order request. */
    private fun openRound(me: User, b: JsonObject): Pair<Store, Round> {
        val store = storeById(b.int("store_id"))
        membership(store, me)
        val round = roundsOf(store).last()
        if (round.id != b.int("session_id")) throw Fail(400, "本轮订货已截止")
        return store to round
    }

    private fun currentSession(me: User, store: Store): Any {
        val m = membership(store, me)
        val round = roundsOf(store).last()
        val order = orderOf(store, round)
        val items = products.map { p ->
            mapOf(
                "product_id" to p.id, "default_sort" to p.sort, "name" to p.name, "unit" to p.unit,
                "big_category_id" to p.categoryId, "big_category_name" to p.categoryName,
                "my_sort" to store.sorts.indexOf(p.id).takeIf { it >= 0 }?.plus(1),
                "quantity" to order?.quantities?.get(p.id),
            )
        }
        return mapOf(
            "session" to mapOf("id" to round.id, "title" to round.title, "status" to round.status, "deadline" to fmt(round.deadline)),
            "items" to items,
            "order" to order?.let { mapOf("id" to it.id, "status" to it.status, "submitted_at" to fmt(it.submittedAt)) },
            "my_role" to m.role,
            "store" to mapOf("id" to store.id, "name" to store.name, "status" to 1, "enabled" to true),
        )
    }

    private fun saveDraft(me: User, b: JsonObject): Any {
        val (store, round) = openRound(me, b)
        val items = (b.get("items")?.takeIf { it.isJsonArray } ?: throw Fail(400, "参数错误")).asJsonArray
            .map { it.asJsonObject.int("product_id") to it.asJsonObject.int("quantity") }
        for ((productId, quantity) in items) {
            if (products.none { it.id == productId }) throw Fail(400, "商品不存在")
            if (quantity < 0) throw Fail(400, "数量不能为负数")
        }
        val order = orderOf(store, round) ?: Order(nextId("order"), store.id, round.id, now()).also { orders += it }
        items.forEach { (productId, quantity) -> order.quantities[productId] = quantity }
        return mapOf("ok" to true, "order_id" to order.id)
    }

    private fun submitOrder(me: User, b: JsonObject): Any {
        val (store, round) = openRound(me, b)
        val order = orderOf(store, round) ?: throw Fail(400, "请先填写订货数量")
        if (order.status != "submitted") {
            order.status = "submitted"
            order.submittedAt = now()
        }
        return OK
    }

    private fun withdrawOrder(me: User, b: JsonObject): Any {
        val (store, round) = openRound(me, b)
        val order = orderOf(store, round)?.takeIf { it.status == "submitted" } ?: throw Fail(400, "订单未提交，无需撤回")
        order.status = "draft"
        order.submittedAt = null
        return OK
    }

    private fun history(me: User, store: Store, query: Map<String, String>): Any {
        membership(store, me)
        val offset = (query["offset"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val limit = (query["limit"]?.toIntOrNull() ?: 30).coerceIn(1, 100)
        val all = roundsOf(store).reversed()
        val rows = all.drop(offset).take(limit).map { r ->
            val o = orderOf(store, r)
            mapOf(
                "session_id" to r.id, "title" to r.title, "status" to r.status,
                "created_at" to fmt(r.createdAt), "closed_at" to fmt(r.closedAt),
                "order_id" to o?.id, "order_status" to o?.status, "submitted_at" to fmt(o?.submittedAt),
                "item_count" to (o?.quantities?.values?.count { it != 0 } ?: 0),
            )
        }
        return mapOf("list" to rows, "has_more" to (offset + limit < all.size))
    }

    private fun orderDetail(me: User, store: Store, orderId: Int): Any {
        membership(store, me)
        roundsOf(store)
        val order = orders.find { it.id == orderId && it.storeId == store.id } ?: throw Fail(404, "订单不存在")
        val round = rounds.first { it.id == order.roundId }
        val items = products.filter { (order.quantities[it.id] ?: 0) != 0 }.map { p ->
            mapOf(
                "product_id" to p.id, "name" to p.name, "unit" to p.unit,
                "big_category_name" to p.categoryName, "quantity" to order.quantities[p.id],
            )
        }
        return mapOf(
            "order" to mapOf(
                "id" to order.id, "session_id" to order.roundId, "store_id" to order.storeId, "status" to order.status,
                "submitted_at" to fmt(order.submittedAt), "created_at" to fmt(order.createdAt),
                "session_title" to round.title, "session_status" to round.status,
            ),
            "items" to items,
        )
    }

    private companion object {
        val OK = mapOf("ok" to true)
    }
}

/** args[0] = port (default 8080), args[1] = round length in seconds (optional). Runs until killed. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val roundSeconds = args.getOrNull(1)?.toLong() ?: (7 * 24 * 3600L)
    val bound = StubServer(roundSeconds).start(port)
    println("Stub backend (test double) on http://127.0.0.1:$bound/  (round length ${roundSeconds}s)")
    Thread.currentThread().join()
}
