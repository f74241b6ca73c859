// Stand-in for the app's own HTTP API server (config.apiDomain), which can't be had here. It
// runs on loopback and does the work in memory: feature flags, custom AI instructions, AI usage
// per space, signed uploads (the files are kept), top pages and title search per space, block
// data, AI import into a page, and the AI streams over SSE. The AI behind the streams is a
// service that can't be had either: the stream is computed from the uploaded file and the prompt.
// Seed spaces and pages come from seed.json beside this file.
package com.dorribex.stub.api

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class ApiStubServer {
    class Page(val id: String, val spaceId: String, var title: String, val icon: List<String>, val blocks: MutableList<String> = mutableListOf())
    class StoredFile(val key: String, val name: String, val type: String, val bytes: ByteArray)

    private val seed = Json.parseToJsonElement(javaClass.getResource("seed.json")!!.readText()).jsonObject
    val flags: Map<String, Boolean> = seed["flags"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content.toBoolean() }
    private val aiLimit = seed["aiLimit"]!!.jsonPrimitive.content.toInt()
    val spaces: Map<String, Boolean> = seed["spaces"]!!.jsonArray.associate {
        it.jsonObject["id"]!!.jsonPrimitive.content to it.jsonObject["isFree"]!!.jsonPrimitive.content.toBoolean()
    }
    val pages: MutableList<Page> = seed["pages"]!!.jsonArray.map { p ->
        val o = p.jsonObject
        Page(o.str("id")!!, o.str("spaceId")!!, o.str("title")!!, o["icon"]!!.jsonArray.map { it.jsonPrimitive.content })
    }.toMutableList()
    val instructions = linkedMapOf<String, JsonObject>()
    val aiUsage = mutableMapOf<String, Int>()
    val files = mutableMapOf<String, StoredFile>()
    /** What each signed upload declared: its file name and type. */
    private val signed = mutableMapOf<String, Pair<String, String>>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): ApiStubServer = apply {
        server.createContext("/") { exchange -> exchange.use { route(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        val post = ex.requestMethod == "POST"
        runCatching {
            when {
                path == "/v1/gray/features" -> {
                    val keys = body(ex)["keys"]!!.jsonArray.map { it.jsonPrimitive.content }
                    ok(ex, JsonObject(keys.associateWith { JsonPrimitive(flags[it] ?: false) }))
                }
                path == "/v1/ai/instructions" && !post -> ok(ex, JsonArray(instructions.values.toList()))
                path == "/v1/ai/instructions" -> instruction(ex, body(ex))
                path == "/v1/getAiUsage" -> usage(ex, query(ex)["space_id"])
                path == "/v1/file/getSignedPostUrl" -> signUpload(ex, body(ex))
                path == "/oss/" -> receiveUpload(ex)
                path.startsWith("/v1/transaction/getTopPagesBySpaceIdForIOS/") -> {
                    val spaceId = path.substringAfterLast('/')
                    if (spaceId !in spaces) return@runCatching fail(ex, 4004, "space $spaceId not found")
                    ok(ex, buildJsonObject { put("topPages", JsonArray(pages.filter { it.spaceId == spaceId }.map(::wsPage))) })
                }
                path == "/v1/search/advancedSearch" -> search(ex, body(ex))
                path == "/v1/pages/getData" -> blocks(ex, body(ex))
                path == "/v1/mobile-ai/import" -> import(ex, body(ex))
                path == "/v1/mobile-ai/photo" || path == "/v1/mobile-ai/audio" -> stream(ex, body(ex), path.substringAfterLast('/'))
                else -> fail(ex, 4040, "no such endpoint: $path", 404)
            }
        }.onFailure { fail(ex, 5000, "bad request: ${it.message}", 400) }
    }

    private fun instruction(ex: HttpExchange, req: JsonObject) {
        val form = req["instruction"]!!.jsonObject
        val now = System.currentTimeMillis()
        when (req.str("type")) {
            "create", "update" -> {
                val id = form.str("id") ?: UUID.randomUUID().toString()
                val old = instructions[id]
                if (req.str("type") == "update" && old == null) return fail(ex, 4004, "instruction $id not found")
                val saved = buildJsonObject {
                    put("id", id); put("active", true); put("created_time", old?.get("created_time") ?: JsonPrimitive(now))
                    put("emoji", form.str("emoji")); put("prompt", form.str("prompt")); put("status", 0)
                    put("title", form.str("title")); put("description", "自定义指令"); put("type", "audio")
                    put("updated_time", now); put("user_id", "stub-user")
                }
                instructions[id] = saved
                ok(ex, saved)
            }
            "delete" -> ok(ex, instructions.remove(form.str("id")) ?: return fail(ex, 4004, "instruction not found"))
            else -> fail(ex, 4000, "unknown action ${req.str("type")}")
        }
    }

    private fun usage(ex: HttpExchange, spaceId: String?) {
        if (spaceId !in spaces) return fail(ex, 4004, "space $spaceId not found")
        val used = aiUsage[spaceId] ?: 0
        val full = used >= aiLimit
        ok(ex, buildJsonObject {
            put("spaceUsage", used); put("spaceUserUsage", used); put("spaceLimit", aiLimit); put("spaceUserLimit", aiLimit)
            put("enabled", !full); put("status", if (full) "exceeded" else "ok")
            if (full) { put("error", true); put("errorCode", 2003); put("message", "AI usage limit reached") }
        })
    }

    private fun signUpload(ex: HttpExchange, req: JsonObject) {
        val spaceId = req.str("spaceId")
        if (spaceId !in spaces) return fail(ex, 4004, "space $spaceId not found")
        val fileId = UUID.randomUUID().toString()
        val key = "${req.str("OSSPath")}/$spaceId/$fileId/${req.str("fileName")}"
        signed[key] = req.str("fileName").orEmpty() to (req.str("type") ?: "application/octet-stream")
        ok(ex, buildJsonObject {
            put("fileId", fileId); put("fileUrl", key)
            put("policyData", buildJsonObject {
                put("url", "$url/oss/"); put("bucket", "stub-bucket")
                put("formData", buildJsonObject { put("OSSAccessKeyId", "stub"); put("policy", fileId); put("Signature", fileId.reversed()) })
            })
        })
    }

    private fun receiveUpload(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")!!.substringAfter("boundary=")
        val fields = mutableMapOf<String, String>()
        var file: ByteArray? = null
        for (part in Multipart.parse(ex.requestBody.readBytes(), boundary)) {
            if (part.fileName == null) fields[part.name] = String(part.data) else file = part.data
        }
        val data = file ?: return fail(ex, 4000, "no file part", 400)
        val key = fields["key"] ?: return fail(ex, 4000, "no key", 400)
        // Only the key is checked against what signUpload recorded; the OSSAccessKeyId, policy and
        // Signature fields are never read, whereas Aliyun OSS rejects a PostObject form whose
        // signature does not match its policy.
        val (name, type) = signed[key] ?: return fail(ex, 4003, "upload was not signed", 403)
        files[key] = StoredFile(key, name, type, data)
        // Any whole number in success_action_status becomes the reply status, always with an empty
        // body, and a non-number ends as a 400 through route's onFailure; Aliyun OSS answers only
        // 200, 201 (with an XML body) or 204, and uses 204 for any other value.
        send(ex, fields["success_action_status"]?.toInt() ?: 204, "")
    }

    private fun search(ex: HttpExchange, req: JsonObject) {
        val spaceId = req.str("workspaceId")
        if (spaceId !in spaces) return fail(ex, 4004, "space $spaceId not found")
        val query = req.str("query").orEmpty()
        val found = pages.filter { it.spaceId == spaceId && it.title.contains(query, ignoreCase = true) }
        ok(ex, buildJsonObject {
            put("result", buildJsonObject {
                put("items", JsonArray(found.map { p -> buildJsonObject { put("id", p.id); put("title", p.title); put("icon", JsonArray(p.icon.map(::JsonPrimitive))) } }))
            })
        })
    }

    private fun blocks(ex: HttpExchange, req: JsonObject) {
        val ids = req["requests"]!!.jsonArray.map { it.jsonObject.str("id") }
        val found = ids.mapNotNull { id -> pages.firstOrNull { it.id == id } }
        if (found.isEmpty()) return fail(ex, 4004, "no block for $ids")
        send(ex, 200, buildJsonObject {
            put("code", 1000)
            put("data", JsonArray(found.map { p ->
                buildJsonObject {
                    put("id", p.id); put("role", "editor"); put("active", true)
                    put("value", buildJsonObject {
                        put("id", p.id); put("workspace_id", p.spaceId)
                        put("attributes", buildJsonObject { put("title", title(p.title)) })
                        put("setting", buildJsonObject { put("page_icon", JsonArray(p.icon.map(::JsonPrimitive))) })
                    })
                }
            }))
        }.toString())
    }

    private fun import(ex: HttpExchange, req: JsonObject) {
        val spaceId = req.str("spaceId")
        if (spaceId !in spaces) return fail(ex, 4004, "space $spaceId not found")
        val key = req["oss"]!!.jsonObject.str("url")
        if (key !in files) return fail(ex, 4004, "file $key was not uploaded")
        val content = req.str("content").orEmpty()
        val page = req.str("pageId")?.let { id -> pages.firstOrNull { it.id == id && it.spaceId == spaceId } ?: return fail(ex, 4004, "page $id not found") }
            ?: Page(UUID.randomUUID().toString(), spaceId!!, content.lineSequence().firstOrNull { it.isNotBlank() }?.trim('#', ' ') ?: "新页面", listOf("emoji", "🤖")).also { pages += it }
        val blockId = UUID.randomUUID().toString()
        page.blocks += content
        ok(ex, buildJsonObject { put("pageId", page.id); put("blockId", blockId) })
    }

    /** The AI stream: start, progress messages computed from the uploaded file and the prompt, complete. */
    private fun stream(ex: HttpExchange, req: JsonObject, kind: String) {
        val spaceId = req.str("spaceId")
        val key = req["oss"]?.jsonObject?.str("url")
        val file = files[key]
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        fun event(type: String?, message: String) {
            val data = buildJsonObject { put("message", message) }
            out.write(((type?.let { "event: $it\n" } ?: "") + "data: $data\n\n").toByteArray())
            out.flush()
        }
        if (spaceId !in spaces || file == null) return event("error", if (file == null) "file $key was not uploaded" else "space $spaceId not found")
        event("start", "")
        // A save-only command does no AI: no text and no usage.
        if (req.str("command") !in listOf("audio_only", "photo_only")) {
            aiUsage[spaceId!!] = (aiUsage[spaceId] ?: 0) + 1
            val prompt = req.str("prompt").orEmpty()
            event(null, "## ${if (kind == "audio") "录音" else "图片"}：${file.name}\n\n")
            event(null, "- 类型：${file.type}\n- 大小：${file.bytes.size} 字节\n")
            event(null, "- 指令：${req.str("command")}${if (prompt.isNotEmpty()) "（$prompt）" else ""}\n")
        }
        event("complete", "")
    }

    private fun wsPage(p: Page) = buildJsonObject { put("pageId", p.id); put("icon", JsonArray(p.icon.map(::JsonPrimitive))); put("title", title(p.title)) }

    private fun title(text: String) = buildJsonArray { add(buildJsonArray { add(JsonPrimitive(text)) }) }

    private fun ok(ex: HttpExchange, data: JsonElement) =
        send(ex, 200, buildJsonObject { put("code", 1000); put("message", "ok"); put("data", data) }.toString())

    private fun fail(ex: HttpExchange, code: Int, message: String, status: Int = 200) =
        send(ex, status, buildJsonObject { put("code", code); put("message", message); put("data", JsonNull) }.toString())

    private fun send(ex: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun body(ex: HttpExchange) = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject

    private fun query(ex: HttpExchange) = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content
}
