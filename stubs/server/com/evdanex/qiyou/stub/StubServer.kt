// Stands in for the app's backend, which can't be had: a small local server answering from stub-data.json.
package com.evdanex.qiyou.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

class StubServer(port: Int = 0) {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val data: JsonObject = StubServer::class.java.getResourceAsStream("/stub-data.json")!!
        .reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject.deepCopy() }.toMutableList()
    private val apps = list("apps")
    private val users = list("users")
    private val comments = list("comments")
    private val captures = list("captures")

    val url = "http://127.0.0.1:${server.address.port}/"

    /** The hosts the version answer lists (encrypted) as user_api, user_api1, user_api2. */
    var hosts: List<String> = listOf(url.removeSuffix("/"))

    /** The version answer's fields besides the hosts (tu, bb, newcontent, download). */
    val version: JsonObject = data.getAsJsonObject("version")

    /** Paths such as "Api/Home/version" that answer HTTP 500 while listed. */
    val failing: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /** Path (without the leading slash) and query/form params of every request. */
    val requests: MutableList<Pair<String, Map<String, String>>> = Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { ex -> handle(ex) }
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        val p = params(ex.requestURI.rawQuery) + params(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        requests += path to p
        when {
            path.startsWith("down/") -> send(ex, 503, err(503, "down"))
            path in failing -> send(ex, 500, err(500, "failing"))
            path == "Api/Home/version" -> send(ex, 200, gson.toJson(versionInfo()))
            path == "backup.html" -> send(ex, 200,
                "<html><body><p>$TAG${rc4Hex(gson.toJson(versionInfo()))}$TAG</p></body></html>", "text/html")
            else -> route(path, p)?.let { send(ex, 200, it) } ?: send(ex, 404, err(404, "not found"))
        }
    }

    private fun route(path: String, p: Map<String, String>): String? = when (path) {
        "Api/Home/showSwitch" -> ok(data["switches"])
        "Api/Home/bigPicture" -> ok(page(p, list("big_pictures").map(::bigPicture)))
        "Api/Comment/essence" -> ok(page(p, comments.filter { it["essence"].asBoolean }.map(::comment)))
        "Api/Comment/detail" -> comments.find { it.s("id") == p["master_comment_id"] }?.let { ok(comment(it)) }
            ?: err(404, "评论不存在")
        "Api/App/list" -> ok(page(p, sorted(apps.filter { p["cate_id"].isNullOrEmpty() || it.s("cate_id") == p["cate_id"] },
            p["order_type"]).map(::baseApp)))
        "Api/App/search" -> ok(page(p, apps.filter { it.s("name").contains(p["keyword"].orEmpty()) }.map(::baseApp)))
        "Api/App/cate" -> ok(data["cates"])
        "Api/App/detail" -> app(p["id"])?.let { ok(it.pick("id", "name", "icon", "version", "createtime", "desc")) }
            ?: err(404, "游戏不存在")
        "Api/App/upload" -> if (p["name"].isNullOrEmpty() || p["download"].isNullOrEmpty()) err(400, "请填写游戏名称和下载地址") else {
            val a = obj("id" to nextId(apps), "name" to p["name"], "icon" to "", "size" to "0", "score" to "0",
                "introduction" to "", "cate_id" to "", "version" to "", "createtime" to "${System.currentTimeMillis() / 1000}",
                "downloads" to "0", "desc" to "", "download" to p["download"])
            apps += a
            ok(baseApp(a))
        }
        "Api/Rank/app" -> ok(page(p, sorted(apps, "1").map(::baseApp)))
        "Api/Rank/user" -> ok(page(p, users.sortedByDescending { it["integral_down_count"].asLong }))
        "Api/User/home" -> ok(JsonObject().apply { add("user", user(p["to_uid"])) })
        "Api/User/collect" -> ok(list("collects").filter { it.s("uid") == p["uid"] }
            .mapNotNull { app(it.s("app_id"))?.pick("id", "name", "icon", "size", "score") }.toJson())
        "Api/Capture/list" -> ok(page(p, captures.map(::capture)))
        "Api/Capture/release" -> if (p["title"].isNullOrEmpty() || p["content"].isNullOrEmpty()) err(400, "标题和内容不能为空") else {
            val c = obj("id" to nextId(captures), "title" to p["title"], "content" to p["content"], "app_id" to "",
                "createtime_f" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
            captures.add(0, c)
            ok(capture(c))
        }
        "Api/Message/system" -> ok(page(p, list("system_messages")))
        "Api/Message/user" -> ok(page(p, list("user_messages").map { it.apply { add("fuser", user(remove("fuid").asString)) } }))
        else -> null
    }

    private fun versionInfo() = version.deepCopy().apply {
        listOf("user_api", "user_api1", "user_api2").forEachIndexed { i, k -> addProperty(k, hosts.getOrNull(i)?.let(::rc4Hex).orEmpty()) }
    }

    private fun app(id: String?) = apps.find { it.s("id") == id }
    private fun user(uid: String?) = users.find { it.s("uid") == uid }
    private fun baseApp(a: JsonObject) = a.pick("id", "name", "icon", "size", "score", "introduction")
    private fun comment(c: JsonObject) = c.pick("id", "content").apply {
        add("app", app(c.s("app_id"))?.let(::baseApp))
        add("user", user(c.s("uid")))
    }
    private fun capture(c: JsonObject) = c.deepCopy().apply { add("app", app(c.s("app_id"))?.let(::baseApp)) }
    private fun bigPicture(b: JsonObject) = b.apply {
        remove("app_id")?.let { add("app", app(it.asString)?.let(::baseApp)) }
        getAsJsonObject("topic")?.let { t -> t.add("apps", t.remove("app_ids").asJsonArray.mapNotNull { app(it.asString)?.let(::baseApp) }.toJson()) }
    }

    private fun sorted(l: List<JsonObject>, order: String?) = when (order) {
        "1" -> l.sortedByDescending { it["downloads"].asLong }
        "2" -> l.sortedByDescending { it["score"].asDouble }
        else -> l.sortedByDescending { it["createtime"].asLong }
    }

    private fun page(p: Map<String, String>, l: List<JsonElement>): JsonArray {
        val size = p["pageSize"]?.toIntOrNull() ?: 20
        return l.drop(((p["page"]?.toIntOrNull() ?: 1) - 1) * size).take(size).toJson()
    }

    private fun nextId(l: List<JsonObject>) = "${(l.maxOfOrNull { it.s("id").toInt() } ?: 0) + 1}"
    private fun JsonObject.s(k: String): String = get(k).asString
    private fun JsonObject.pick(vararg keys: String) = JsonObject().also { o -> keys.forEach { o.add(it, get(it)) } }
    private fun obj(vararg kv: Pair<String, String?>) = JsonObject().apply { kv.forEach { addProperty(it.first, it.second) } }
    private fun List<JsonElement>.toJson() = JsonArray().also { a -> forEach(a::add) }
    private fun ok(d: JsonElement?) = gson.toJson(JsonObject().apply { addProperty("code", 200); addProperty("msg", "ok"); add("data", d) })
    private fun err(code: Int, msg: String) = gson.toJson(JsonObject().apply { addProperty("code", code); addProperty("msg", msg) })

    private fun params(s: String?) = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }

    private fun send(ex: HttpExchange, status: Int, body: String, type: String = "application/json") {
        val b = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, b.size.toLong())
        ex.responseBody.use { it.write(b) }
    }

    /** Lowercase hex of RC4(KEY, UTF-8 bytes of text); the app reverses it. */
    private fun rc4Hex(text: String): String {
        val s = IntArray(256) { it }
        var j = 0
        for (i in 0 until 256) {
            j = (j + s[i] + KEY[i % KEY.length].code) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
        }
        var i = 0
        j = 0
        return text.toByteArray(Charsets.UTF_8).joinToString("") { b ->
            i = (i + 1) and 0xff
            j = (j + s[i]) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
            "%02x".format((b.toInt() xor s[(s[i] + s[j]) and 0xff]) and 0xff)
        }
    }

    companion object {
        private const val KEY = "YOUR_RC4_KEY"
        private const val TAG = "#qiyou#"
    }
}

/** Runs the stub by hand: port args[0] (default 8080). */
fun main(args: Array<String>) {
    val s = StubServer(args.getOrNull(0)?.toInt() ?: 8080).start()
    println(s.url)
    Thread.currentThread().join()
}
