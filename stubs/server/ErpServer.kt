/*
 * Stand-in for the ERP server that the app talks to, which cannot be had here. A small HTTP server
 * on the JDK's com.sun.net.httpserver: it loads its data from seed.json beside it, keeps every
 * change in memory and answers the client's own wire format: POST <base>/<Method> with a JSON
 * object body, the access token in the "AccessToken" header, and {"status","msg","result"} back.
 * Run it with `main [port]`; tests start it in-process on an ephemeral port.
 */
package erpserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class ErpServer(private val seedDir: File = File("stubs/server")) {
    /** The seed's data, changed in place by uploads; tests may add rows to it. */
    val data: JsonObject = JsonParser.parseString(File(seedDir, "seed.json").readText()).asJsonObject
    private val tokens = HashMap<String, JsonObject>()
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private lateinit var server: HttpServer

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(port: Int = 0): ErpServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestURI.path.trim('/')
        if (exchange.requestMethod == "GET" && method.startsWith("download/")) {
            val file = File(seedDir, method.removePrefix("download/").substringAfterLast('/'))
            if (!file.isFile) return exchange.sendResponseHeaders(404, -1)
            exchange.sendResponseHeaders(200, file.length())
            exchange.responseBody.write(file.readBytes())
            return
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val session = tokens[exchange.requestHeaders.getFirst("AccessToken") ?: ""]
        val answer = try {
            if (method !in OPEN_METHODS && session == null) reply(401, "未登录或登录已过期", null)
            else call(method, params, session, exchange)
        } catch (e: Exception) {
            reply(500, "服务器错误：${e.message}", null)
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun call(method: String, p: JsonObject, session: JsonObject?, exchange: HttpExchange): JsonObject? = when (method) {
        "HelloPelleNix" -> ok(obj("ip" to exchange.remoteAddress.address.hostAddress))
        "PDA_CheckRegDevice" -> ok(obj("devid" to p.str("devid"), "isreg" to false), "设备未注册")
        "GetUserInfo" -> user(p)?.let { ok(pick(it, "userid", "usercode", "username", "mobile")) } ?: reply(1, "用户不存在", null)
        "GetUserAccounts" -> checkedUser(p) { user ->
            ok(pick(user, "userid", "usercode", "username", "usertype", "mobile").apply {
                add("accounts", JsonArray().apply { accountsOf(user).forEach { add(pick(it, "accid", "accname")) } })
            })
        }
        "LoginAccount" -> checkedUser(p) { user ->
            val account = accountsOf(user).firstOrNull { it.int("accid") == p.int("accid") }
                ?: return@checkedUser reply(1, "无权登录此帐套", null)
            val token = pick(user, "userid", "usercode", "username").apply {
                addProperty("access_token", UUID.randomUUID().toString())
                addProperty("refresh_token", UUID.randomUUID().toString())
                addProperty("access_token_expirein", 7200)
                addProperty("refresh_token_expirein", 604800)
                addProperty("accid", account.int("accid"))
                addProperty("accname", account.str("accname"))
                addProperty("accsn", account.str("accsn"))
            }
            tokens[token.str("access_token")] = token
            ok(token)
        }
        "CheckToken" -> ok(JsonPrimitive(tokens.containsKey(p.str("accesstoken"))))
        "GetSysConfig" -> ok(obj("sysconfig" to data.list("accounts").first { it.int("accid") == session!!.int("accid") }["sysconfig"]))
        "PDA_SyncColorList" -> ok(changed("colors", p).apply { add("colors", remove("data")) })
        "PDA_SyncSizeList" -> ok(changed("sizes", p).apply { add("sizes", remove("data")) })
        "PDA_SyncShopList" -> ok(changed("shops", p))
        "PDA_SyncStorageList" -> ok(changed("storages", p))
        "PDA_SyncBarRule" -> ok(changed("barrules", p))
        "PDA_SyncGoodsList" -> changed("goods", p).let { all -> ok(page(all["data"].asJsonArray.map { it.asJsonObject }, p).apply { add("lastupdatetime", all["lastupdatetime"]) }) }
        "GetGoodsProperty1" -> ok(data["property1"])
        "PDA_GetStockCheckList" -> ok(page(data.list("stockchecks").filter { it.int("billtype") == p.int("billtype") && it.int("status") == p.int("status") }
            .map { header(it, "baksub") }, p).apply { add("lastupdatetime", JsonPrimitive(now())) })
        "PDA_GetStopckCheckBakSub" -> stockBill(p)?.let { ok(page(it.list("baksub"), p)) } ?: reply(1, "单据不存在", null)
        "PDA_UploadStockSub" -> stockBill(p)?.let { bill ->
            p.list("goods").forEach { row ->
                val book = bill.list("baksub").firstOrNull { sameSku(it, row) }
                    ?: obj("goodscode" to row.str("goodscode"), "class1" to row.str("class1"), "class2" to row.str("class2"), "amount" to 0, "isoutrangegoods" to 1)
                        .also { bill["baksub"].asJsonArray.add(it) }
                book.addProperty("checkamount", book.int("checkamount") + row.int("qty"))
                book.addProperty("diffamount", book.int("checkamount") - book.int("amount"))
            }
            bill.addProperty("updatetime", now())
            ok(JsonPrimitive(true))
        } ?: reply(1, "单据不存在", null)
        "PDA_ShipCheckList" -> ok(page(data.list("shipchecks").filter { it.int("billkind") == p.int("billtype") }.map { header(it, "subs") }, p)
            .apply { add("lastupdatetime", JsonPrimitive(now())) })
        "PDA_GetShipCheckBill" -> shipBill(p.str("billcode"))?.let { ok(header(it, "subs")) } ?: reply(1, "单据不存在", null)
        "PDA_GetShipCheckSub" -> shipBill(p.str("billcode"))?.let { ok(page(it.list("subs"), p)) } ?: reply(1, "单据不存在", null)
        "PDA_UploadShipCheckSub" -> shipBill(p.str("billcode"))?.let { bill ->
            if (bill.int("status") != 1) return reply(2, "单据已审核，不允许修改", null)
            val subs = bill["subs"].asJsonArray
            p.list("goods").forEach { row ->
                val sub = subs.map { it.asJsonObject }.firstOrNull { row.int("autoid") != -1 && it.int("autoid") == row.int("autoid") }
                    ?: obj("autoid" to (subs.maxOfOrNull { it.asJsonObject.int("autoid") } ?: 0) + 1, "billcode" to bill.str("billcode"),
                        "goodscode" to row.str("goodscode"), "class1" to row.str("class1"), "class2" to row.str("class2"), "shouldamount" to 0)
                        .also { subs.add(it) }
                sub.addProperty("shipAmount", row.int("qty"))
            }
            bill.addProperty("amount", subs.sumOf { it.asJsonObject.int("shipAmount") })
            bill.addProperty("updatetime", now())
            ok(JsonPrimitive(true))
        } ?: reply(1, "单据不存在", null)
        "GetBillLastUpdateTime" -> shipBill(p.str("billcode"))?.let { ok(obj("lastbillupdatetime" to it["updatetime"])) } ?: reply(1, "单据不存在", null)
        "PDA_CheckUpdateApp" -> data["app"].asJsonObject.let { app ->
            ok(obj("version" to app["version"], "url" to "http://${exchange.requestHeaders.getFirst("Host")}/download/${app.str("file")}"))
        }
        else -> null
    }

    private fun user(p: JsonObject) = data.list("users").firstOrNull { it.str("usercode") == p.str("usercode") || (p.has("userid") && it.int("userid") == p.int("userid")) }

    private fun checkedUser(p: JsonObject, then: (JsonObject) -> JsonObject): JsonObject {
        val user = user(p) ?: return reply(1, "用户不存在", null)
        val hash = md5("MindSoft" + String.format("%010d", user.int("userid")) + user.str("password") + "MindSoft2014")
        return if (hash == p.str("userpwd")) then(user) else reply(1, "密码错误", null)
    }

    private fun accountsOf(user: JsonObject) = data.list("accounts").filter { acc -> user["accounts"].asJsonArray.any { it.asInt == acc.int("accid") } }

    private fun stockBill(p: JsonObject) = data.list("stockchecks").firstOrNull { it.str("billcode") == p.str("billcode") }

    private fun shipBill(code: String) = data.list("shipchecks").firstOrNull { it.str("billcode") == code }

    private fun sameSku(a: JsonObject, b: JsonObject) = listOf("goodscode", "class1", "class2").all { a.str(it) == b.str(it) }

    /** Rows of a base-data table updated after the asked lastupdatetime, with the table's newest time. */
    private fun changed(table: String, p: JsonObject): JsonObject {
        val rows = data.list(table)
        val since = p.str("lastupdatetime")
        return obj("lastupdatetime" to rows.maxOfOrNull { it.str("updatetime") },
            "data" to JsonArray().apply { rows.filter { it.str("updatetime") > since }.forEach { add(it) } })
    }

    private fun page(rows: List<JsonObject>, p: JsonObject): JsonObject {
        val size = if (p.has("pagesize")) p.int("pagesize") else 10
        val number = maxOf(1, p.int("page"))
        return obj("currentpage" to number, "totalpage" to maxOf(1, (rows.size + size - 1) / size), "pagesize" to size,
            "data" to JsonArray().apply { rows.drop((number - 1) * size).take(size).forEach { add(it) } })
    }

    private fun header(bill: JsonObject, detail: String) = bill.deepCopy().apply { remove(detail) }

    private fun pick(source: JsonObject, vararg keys: String) = JsonObject().apply { keys.forEach { add(it, source[it]) } }

    private fun ok(result: JsonElement?, msg: String = "Success") = reply(0, msg, result)

    private fun reply(status: Int, msg: String, result: JsonElement?) = obj("status" to status, "msg" to msg, "result" to result)

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v) ?: JsonNull.INSTANCE) } }

    private fun JsonObject.list(key: String) = get(key)?.asJsonArray?.map { it.asJsonObject } ?: listOf()

    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonObject.int(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asInt ?: 0

    companion object {
        private val OPEN_METHODS = setOf("HelloPelleNix", "PDA_CheckRegDevice", "GetUserInfo", "GetUserAccounts", "LoginAccount", "CheckToken", "PDA_CheckUpdateApp")

        fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

        fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

fun main(args: Array<String>) {
    val server = ErpServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("ERP server stand-in listening on ${server.url}")
}
