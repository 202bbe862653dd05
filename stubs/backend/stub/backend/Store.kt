// Stand-in for the app's backend server (a stand-in, not the real server): data files, in-memory state, api/*.php actions.
package stub.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * Everything the stand-in knows. Files under data/json are served as they are (with live counts and
 * the programme on air filled in); data/seed holds the starting items of the api lists.
 * State lives in memory only and is lost on restart. All access goes through synchronized methods.
 */
class Store(private val dir: File) {
    companion object {
        private val gson: Gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
        fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply { kv.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }
        fun error(code: Int, alert: String) = Reply(code, gson.toJson(obj("status" to code, "alert" to alert)))
        private fun JsonObject.s(key: String): String = this[key]?.takeUnless { it.isJsonNull }?.asString ?: ""
        private fun now(pattern: String): String = SimpleDateFormat(pattern).format(Date())
        private const val PROFILE_KEYS = "token firstName lastName profileImg email mobile birthdate gender address facebook provinceID provinceName chatRooms"
        private val PROVIDERS = mapOf("facebook" to "facebookID", "gmail" to "gmailID", "huawei" to "huaweiID")
    }

    private class User(val token: String, val ids: MutableMap<String, String>, val profile: JsonObject)
    private class Entry(val series: JsonObject, val item: JsonObject, val kind: String)

    private fun load(name: String): JsonElement = JsonParser.parseString(File(dir, name).readText(Charsets.UTF_8))
    private fun list(name: String): List<JsonObject> = load(name).asJsonArray.map { it.asJsonObject }

    private val provinces = load("seed/provinces.json")
    private val ads = load("seed/ads.json").asJsonObject
    private val messageSeed = list("seed/messages.json")
    private val notifications = list("seed/notifications.json")
    private val commentSeed = list("seed/comments.json")
    private val users = list("seed/users.json").map { u ->
        User(u.getAsJsonObject("profile").s("token"), PROVIDERS.values.associateWith { u.s(it) }.toMutableMap(), u.getAsJsonObject("profile"))
    }.toMutableList()

    // Catalogue of every episode/highlight found in json/*.json files shaped like VodEpisodeDao, keyed "vodID/epID".
    private val catalog = LinkedHashMap<String, Entry>()
    private val seriesById = HashMap<String, JsonObject>()
    private val views = HashMap<String, Int>()
    private val likeBase = HashMap<String, Int>()
    private val likedBy = HashMap<String, MutableSet<String>>()
    private val subscribers = HashMap<String, MutableSet<String>>()
    private val comments = HashMap<String, MutableList<JsonObject>>()
    private val watching = HashMap<String, MutableList<String>>()
    private val chats = HashMap<String, MutableList<JsonObject>>()
    private val readMarks = HashMap<String, MutableSet<String>>()
    private val consents = HashMap<String, Map<String, String>>()
    private val counters = HashMap<String, Int>()
    private val uploads = LinkedHashMap<String, Upload>()

    init {
        File(dir, "json").listFiles()?.sortedBy { it.name }?.forEach { f ->
            val root = runCatching { JsonParser.parseString(f.readText()) }.getOrNull() as? JsonObject ?: return@forEach
            if (!root.has("episode") && !root.has("highlight")) return@forEach
            seriesById[root.s("vodID")] = root
            for (kind in listOf("episode", "highlight")) root.getAsJsonArray(kind)?.forEach {
                val e = it.asJsonObject
                val key = "${e.s("vodID")}/${e.s("epID")}"
                catalog[key] = Entry(root, e, kind)
                views[key] = e.s("viewCount").toIntOrNull() ?: 0
                likeBase[key] = e.s("likeCount").toIntOrNull() ?: 0
            }
        }
    }

    private fun ok(vararg kv: Pair<String, Any?>) = Reply(200, gson.toJson(obj("status" to 200, "alert" to "", *kv)))
    private fun unauthorized() = error(401, "Please sign in again")
    private fun page(p: Params) = p["page"].toIntOrNull()?.coerceAtLeast(1) ?: 1
    private fun userOf(p: Params): User? = p["token"].takeIf { it.isNotEmpty() }?.let { t -> users.firstOrNull { it.token == t } }
    private fun nameOf(u: User) = "${u.profile.s("firstName")} ${u.profile.s("lastName")}".trim()

    /** Page [page] of a list shown newest-first (index 0 is the newest). */
    private fun <T> headPage(all: List<T>, page: Int, size: Int) = all.drop((page - 1) * size).take(size) to (all.size > page * size)

    /** Page [page] of a chronological list (oldest first): page 1 is the newest [size] items, still in time order. */
    private fun <T> tailPage(all: List<T>, page: Int, size: Int): Pair<List<T>, Boolean> {
        val end = all.size - (page - 1) * size
        if (end <= 0) return emptyList<T>() to false
        val start = maxOf(0, end - size)
        return all.subList(start, end).toList() to (start > 0)
    }

    private fun count(kind: String, id: String) = ok().also { counters.merge("$kind:$id", 1, Int::plus) }

    /** How often a counted action ("bannersView:rerun:b1", "adsHomeClick:7", ...) has reached the server. */
    @Synchronized
    fun counted(key: String): Int = counters[key] ?: 0

    @Synchronized
    fun json(name: String): Reply {
        val f = File(dir, "json/$name")
        if (!f.isFile) return error(404, "No file json/$name")
        val root = JsonParser.parseString(f.readText(Charsets.UTF_8))
        if (root is JsonObject) {
            root.getAsJsonObject("programNowShowing")?.let { onAir(it) }
            for (kind in listOf("episode", "highlight")) root.getAsJsonArray(kind)?.forEach { liveCounts(it.asJsonObject) }
        }
        return Reply(200, gson.toJson(root))
    }

    /** Fills title, cover and time from today's slot of schedule.json that covers now; nextRefresh is cut to the slot's end. */
    private fun onAir(o: JsonObject) {
        val cal = Calendar.getInstance()
        val day = (cal.get(Calendar.DAY_OF_WEEK) - 1).toString()
        val nowF = SimpleDateFormat("HH.mm").format(cal.time).toFloat()
        val tab = load("json/schedule.json").asJsonArray.map { it.asJsonObject }.firstOrNull { it.s("tabID") == day } ?: return
        val slot = tab.getAsJsonArray("tabData").map { it.asJsonObject }
            .firstOrNull { nowF >= it["floatTime"].asFloat && nowF <= it["floatTimeEnd"].asFloat } ?: return
        o.add("title", slot["title"])
        o.add("imgCover", slot["imgCover"])
        o.add("timeText", slot["textTime"])
        val end = slot["floatTimeEnd"].asFloat
        val endMin = end.toInt() * 60 + Math.round((end - end.toInt()) * 100)
        val left = endMin - (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) + 1
        o.addProperty("nextRefresh", left.coerceAtMost(o["nextRefresh"]?.asInt ?: left).coerceAtLeast(1))
    }

    private fun likeCount(key: String) = (likeBase[key] ?: 0) + (likedBy[key]?.size ?: 0)

    private fun liveCounts(e: JsonObject) {
        val key = "${e.s("vodID")}/${e.s("epID")}"
        e.addProperty("viewCount", (views[key] ?: 0).toString())
        e.addProperty("likeCount", likeCount(key).toString())
    }

    /** Keeps an uploaded image in memory and returns its URL (served by [upload]). */
    private fun keep(f: Upload): String {
        val head = String(f.bytes.copyOf(4), Charsets.ISO_8859_1)
        val name = "u${uploads.size + 1}." + if (head.startsWith("\u0089PNG")) "png" else if (head.startsWith("GIF")) "gif" else "jpg"
        uploads[name] = f
        return "{base}uploads/$name"
    }

    @Synchronized
    fun upload(name: String): Reply {
        val f = uploads[name] ?: return error(404, "No upload $name")
        return Reply(200, bytes = f.bytes, type = "image/" + name.substringAfter('.').replace("jpg", "jpeg"))
    }

    @Synchronized
    fun api(script: String, p: Params): Reply {
        val a = p["a"]
        return when (script) {
            "ads" -> when (a) {
                "adsHome" -> ok("data" to ads["splash"])
                "adsPopup" -> {
                    val popups = ads.getAsJsonArray("popups").map { it.asJsonObject }
                    ok("data" to (popups.firstOrNull { it.s("page") == p["page"] } ?: popups.first()))
                }
                "adsHomeClick", "adsPopupClick" -> count(a, p["id"])
                else -> null
            }
            "banners" -> if (a == "bannersView" || a == "bannersClick") count("$a:${p["page"]}", p["id"]) else null
            "cookie" -> if (a == "save") saveConsent(p) else null
            "messages" -> messages(a, p)
            "news" -> news(a, p)
            "notification" -> notification(a, p)
            "user" -> user(a, p)
            "vod" -> vod(a, p)
            else -> null
        } ?: error(400, "Unknown action '$a' for api/$script.php")
    }

    private fun saveConsent(p: Params): Reply {
        if (p["name"].isBlank() || p["parent_name"].isBlank() || p["accept_condition"] != "1")
            return Reply(200, gson.toJson(obj("status" to 400, "alert" to "Name, guardian name and consent are required")))
        consents[p["UUID"]] = p.fields
        return ok()
    }

    private fun messages(a: String, p: Params): Reply? {
        if (a != "getMessages" && a != "sendMessages") return null
        val u = userOf(p) ?: return unauthorized()
        val chat = chats.getOrPut(u.token) { messageSeed.map { it.deepCopy() }.toMutableList() }
        if (a == "getMessages") {
            val (items, more) = tailPage(chat, page(p), 5)
            return ok("data" to items, "nextPage" to more, "page" to page(p))
        }
        val type = p["type"].ifEmpty { "text" }
        val msg = obj("messagesFrom" to "me", "profileName" to nameOf(u), "profileImg" to u.profile.s("profileImg"),
            "type" to type, "vodPoster" to "", "text" to p["text"], "time" to now("HH:mm"))
        if (type == "image") msg.addProperty("text", keep(p.files.values.firstOrNull() ?: return error(400, "No image file")))
        else if (p["text"].isBlank()) return error(400, "Empty message")
        chat.add(msg)
        return ok("data" to msg)
    }

    private fun allNews(): List<JsonObject> {
        val byId = LinkedHashMap<String, JsonObject>()
        load("json/news.json").asJsonObject.getAsJsonArray("newsAll").forEach { tab ->
            tab.asJsonObject.getAsJsonArray("tabData").forEach { byId.putIfAbsent(it.asJsonObject.s("id"), it.asJsonObject) }
        }
        load("json/home.json").asJsonObject.getAsJsonArray("newsFeeds")?.forEach { byId.putIfAbsent(it.asJsonObject.s("id"), it.asJsonObject) }
        return byId.values.toList()
    }

    private fun news(a: String, p: Params): Reply? = when (a) {
        "view" -> count("newsView", p["newsID"])
        // the search box sends a=search with its keyword (and UUID, token); every match comes in one reply
        "search" -> {
            val word = p["keyword"].trim()
            ok("data" to allNews().filter { n -> n.s("title").contains(word, true) || n.s("description").contains(word, true) })
        }
        else -> null
    }

    private fun notification(a: String, p: Params): Reply? {
        val read = readMarks.getOrPut(userOf(p)?.token ?: "uuid:${p["UUID"]}") { HashSet() }
        fun unread() = notifications.count { it.s("id") !in read }
        return when (a) {
            "getData" -> {
                val (items, more) = headPage(notifications, page(p), 20)
                val data = items.map { n -> n.deepCopy().also { it.addProperty("statusRead", n.s("id") in read) } }
                ok("countData" to unread().toString(), "data" to data, "nextPage" to more, "page" to page(p))
            }
            "read" -> {
                if (p["id"].isNotEmpty()) read.add(p["id"])
                ok("countUnRead" to unread())
            }
            "countUnRead", "count" -> ok("countUnRead" to unread())
            else -> null
        }
    }

    private fun findByProvider(p: Params): User? {
        val keys = PROVIDERS[p["signInType"]]?.let { listOf(it) } ?: PROVIDERS.values.toList()
        return users.firstOrNull { u -> keys.any { k -> p[k].isNotEmpty() && u.ids[k] == p[k] } }
    }

    private fun profileReply(u: User) = ok("formValidate" to true, "profile" to u.profile, "provinceData" to provinces)

    private fun applyProfile(u: User, p: Params) {
        for (k in listOf("firstName", "lastName", "email", "mobile", "birthdate", "gender", "address", "facebook", "provinceID"))
            if (p.fields.containsKey(k)) u.profile.addProperty(k, p[k])
        val province = provinces.asJsonArray.map { it.asJsonObject }.firstOrNull { it.s("provinceId") == u.profile.s("provinceID") }
        u.profile.addProperty("provinceName", province?.let { it.s("provinceName") } ?: "")
        val file = p.files["profileImg"] ?: p.files.values.firstOrNull()
        when {
            file != null -> u.profile.addProperty("profileImg", keep(file))
            u.profile.s("profileImg").isEmpty() -> u.profile.addProperty("profileImg",
                p["gmaiProfileImg"].ifEmpty { p["huaweiProfileImg"] }.ifEmpty { "{base}images/avatar.png" })
        }
    }

    private fun user(a: String, p: Params): Reply? = when (a) {
        "signinStep1" -> findByProvider(p)?.let { profileReply(it) } ?: ok("formValidate" to false,
            "profile" to obj(*PROFILE_KEYS.split(' ').map { it to "" }.toTypedArray()).apply {
                for (k in listOf("firstName", "lastName", "email")) addProperty(k, p[k])
                addProperty("profileImg", p["gmaiProfileImg"].ifEmpty { p["huaweiProfileImg"] })
            }, "provinceData" to provinces)
        "signinStep2" -> if (p["firstName"].isBlank() || p["lastName"].isBlank())
            ok("formValidate" to false, "alert" to "Please enter your first and last name")
        else {
            val u = findByProvider(p) ?: User("t" + UUID.randomUUID().toString().replace("-", ""),
                PROVIDERS.values.associateWith { p[it] }.toMutableMap(),
                obj(*PROFILE_KEYS.split(' ').map { it to "" }.toTypedArray())).also {
                it.profile.addProperty("token", it.token)
                it.profile.addProperty("chatRooms", "user_${users.size + 1}")
                users.add(it)
            }
            applyProfile(u, p)
            profileReply(u)
        }
        "getProfile" -> userOf(p)?.let { profileReply(it) } ?: unauthorized()
        "updateProfile" -> userOf(p)?.let { applyProfile(it, p); profileReply(it) } ?: unauthorized()
        else -> null
    }

    private fun vodPlay(e: JsonObject, u: User?, active: Boolean): JsonObject {
        val key = "${e.s("vodID")}/${e.s("epID")}"
        return e.deepCopy().apply {
            liveCounts(this)
            addProperty("likeStatus", u != null && likedBy[key]?.contains(u.token) == true)
            addProperty("commentCount", commentsOf(key).size.toString())
            addProperty("shareUrl", "{base}share/$key")
            addProperty("statusActive", active)
        }
    }

    private fun commentsOf(key: String) = comments.getOrPut(key) { commentSeed.map { it.deepCopy() }.toMutableList() }

    private fun watchingItem(key: String): JsonObject? {
        val en = catalog[key] ?: return null
        return obj("vodID" to en.item.s("vodID"), "epID" to en.item.s("epID"), "imgCover" to en.item.s("imgCover"),
            "title" to en.series.s("title"), "titleEpisode" to en.item.s("title"), "linkUrl" to en.item.s("linkUrl"),
            "webUrl" to en.item.s("webUrl"), "typeVod" to en.kind, "type" to en.item.s("type"),
            "viewCount" to (views[key] ?: 0).toString(), "likeCount" to likeCount(key).toString())
    }

    /** Continue-watching keys, most recent first; a user starts with 30 catalogue episodes taken in turn from each series. */
    private fun watchList(u: User) = watching.getOrPut(u.token) {
        val bySeries = catalog.filterValues { it.kind == "episode" }.keys.groupBy { it.substringBefore('/') }.values
        (0 until (bySeries.maxOfOrNull { it.size } ?: 0)).flatMap { i -> bySeries.mapNotNull { it.getOrNull(i) } }.take(30).toMutableList()
    }

    private fun vod(a: String, p: Params): Reply? {
        val u = userOf(p)
        val key = "${p["vodID"]}/${p["epID"]}"
        return when (a) {
            "continueWatching" -> {
                if (u == null) return ok("data" to JsonArray(), "nextPage" to false, "page" to 1)
                // the row on the VOD tab asks for "short"; the full list pages by 20 (its scroll listener waits for 20 rows)
                val (items, more) = headPage(watchList(u), page(p), if (p["dataType"] == "short") 10 else 20)
                ok("data" to items.mapNotNull { watchingItem(it) }, "nextPage" to more, "page" to page(p))
            }
            "getVodContent" -> {
                val series = seriesById[p["vodID"]] ?: return error(404, "No video ${p["vodID"]}")
                var wanted = if (p["type"] == "highlight") "highlight" else "episode"
                // continue watching and banners send "highlight" for every item: the list that holds the epID wins
                if (catalog[key]?.series === series) wanted = catalog[key]!!.kind
                val items = (series.getAsJsonArray(wanted)?.takeIf { it.size() > 0 }
                    ?: series.getAsJsonArray(if (wanted == "episode") "highlight" else "episode") ?: JsonArray()).map { it.asJsonObject }
                val active = items.indexOfFirst { it.s("epID") == p["epID"] }.coerceAtLeast(0)
                val id = p["vodID"]
                ok("data" to obj("channelID" to id, "channelTitle" to series.s("title"),
                    "channelImgCover" to series.s("imgVertical"),
                    "channelSubscribeCount" to (subscribers[id]?.size ?: 0).toString(),
                    "channelSubscribeStatus" to (u != null && subscribers[id]?.contains(u.token) == true),
                    "vodPlaylist" to items.mapIndexed { i, e -> vodPlay(e, u, i == active) }))
            }
            "viewVod" -> {
                if (catalog.containsKey(key)) {
                    views.merge(key, 1, Int::plus)
                    if (u != null) watchList(u).let { it.remove(key); it.add(0, key) }
                }
                ok()
            }
            "likeVod", "unlikeVod" -> {
                if (u == null) return unauthorized()
                val set = likedBy.getOrPut(key) { HashSet() }
                if (a == "likeVod") set.add(u.token) else set.remove(u.token)
                ok("likeCount" to likeCount(key).toString())
            }
            "subscribe", "unsubscribe" -> {
                if (u == null) return unauthorized()
                val id = p["channelID"]
                val set = subscribers.getOrPut(id) { HashSet() }
                if (a == "subscribe") set.add(u.token) else set.remove(u.token)
                ok("channelSubscribeCount" to set.size.toString(), "channelSubscribeKey" to "vod_$id")
            }
            "getStatusSubscribe" -> ok("statusSubscribe" to (u != null && subscribers[p["vodID"]]?.contains(u.token) == true))
            "getVodComment" -> {
                val (items, more) = tailPage(commentsOf(key), page(p), 5)
                // The app sends back the page it was given, so "page" names the next (older) page to ask for.
                ok("data" to items, "nextPage" to more, "page" to page(p) + 1)
            }
            "commentVod" -> {
                if (u == null) return unauthorized()
                if (p["text"].isBlank()) return error(400, "Empty comment")
                val list = commentsOf(key)
                val c = obj("profileName" to nameOf(u), "profileImg" to u.profile.s("profileImg"), "text" to p["text"], "time" to now("dd/MM/yyyy HH:mm"))
                list.add(c)
                ok("data" to c.deepCopy().apply { addProperty("commentCount", list.size.toString()) })
            }
            else -> null
        }
    }
}
