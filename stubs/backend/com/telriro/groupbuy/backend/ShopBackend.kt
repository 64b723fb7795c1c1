// Stand-in for the app's shop backend (the *.example hosts), which can't be had here: a small
// in-memory server that answers every endpoint the app calls, computing each answer from its state
// and the request. Tests and the start command run it on 127.0.0.1 and point the app at it with the
// groupbuy.server setting. Beyond HTTP a test may only read an SMS code, mark an order paid, or seed
// a user (and set what a user may do, such as paying by qkd).
package com.telriro.groupbuy.backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class ShopBackend : AutoCloseable {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private class Fail(val status: Int, val msg: String) : Exception(msg)

    class User(val id: Int, val mobile: String, var password: String, val nickname: String) {
        val token: String = UUID.randomUUID().toString()
        var isnew = 1
        var isgetcoupon = 0
        var isdstribution = 0
        var qkdPay = false
        var coupon = 0.0
        var sum = "0"
        var amount = "0"
        var address = mapOf("name" to "", "mobile" to "", "province" to "", "city" to "", "country" to "", "detail" to "", "update_time" to "")
        val favorites = linkedSetOf<Int>()
        val orders = mutableListOf<MutableMap<String, Any?>>()
        val entries = mutableListOf<Map<String, Any>>()
    }

    class Goods(
        val id: Int, val name: String, val online: Double, val product: Double, val reward: Double,
        val nums: Int, val maxNum: Int, val category: Int, val recommend: Int, val quality: Boolean,
        val newuserPrice: Double = 0.0, val type: Int = 0, val specs: List<Pair<Int, String>> = emptyList(),
        val specNames: List<String> = emptyList(), val teams: List<Map<String, Any>> = emptyList()
    ) {
        val image = "https://shop.example/static/goods/$id.jpg"
    }

    private val users = mutableListOf<User>()
    private val smsCodes = mutableMapOf<String, String>()
    private var nextOrderId = 1000
    private val goods = listOf(
        Goods(1, "精选红富士苹果", 59.9, 39.9, 6.0, 120, 100, 11, 1, true,
            specs = listOf(101 to "5斤 山东", 102 to "5斤 陕西", 103 to "15斤 山东"),
            specNames = listOf("重量", "产地"),
            teams = listOf(team(501, "小王", 3, 5), team(502, "小李", 1, 3))),
        Goods(2, "东北有机大米", 99.0, 79.0, 10.0, 80, 8, 21, 1, true,
            specs = listOf(201 to "10kg"), specNames = listOf("规格")),
        Goods(3, "纯牛奶整箱", 69.0, 49.0, 4.0, 200, 20, 22, 2, true, newuserPrice = 9.9),
        Goods(4, "年货节专场", 0.0, 0.0, 0.0, 0, 0, 0, 1, false, type = 1),
        Goods(5, "海南香蕉", 29.9, 19.9, 2.0, 300, 10, 11, 1, true, newuserPrice = 1.0),
        Goods(6, "山东大葱", 15.0, 9.9, 1.0, 150, 5, 12, 2, false),
        Goods(7, "赣南脐橙", 45.0, 35.0, 5.0, 90, 50, 11, 1, true),
        Goods(8, "新疆红枣", 39.0, 29.0, 3.0, 60, 10, 21, 2, false)
    )
    private val categories = listOf(1 to "水果生鲜", 2 to "粮油副食")
    private val subCategories = listOf(Triple(11, 1, "水果"), Triple(12, 1, "蔬菜"), Triple(21, 2, "大米"), Triple(22, 2, "牛奶"))

    init {
        server.createContext("/") { exchange -> serve(exchange) }
    }

    fun start(): ShopBackend = apply { server.start() }

    override fun close() = server.stop(0)

    // ---- a test's own calls ----

    @Synchronized
    fun smsCode(mobile: String): String? = smsCodes[mobile]

    @Synchronized
    fun markPaid(orderId: String) {
        order(orderId)["status"] = 1
    }

    @Synchronized
    fun orderStatus(orderId: String): Int = order(orderId)["status"] as Int

    /**
     * A user as after registering; one who has shopped is not new, has taken the coupon, is a
     * distributor, and has orders, favourites and account entries.
     */
    @Synchronized
    fun seedUser(mobile: String, password: String, shopped: Boolean = true): User {
        val user = User(users.size + 1, mobile, password, "用户$mobile")
        users += user
        if (!shopped) return user
        user.isnew = 0
        user.isgetcoupon = 1
        user.isdstribution = 1
        user.coupon = 5.0
        user.sum = "128.5"
        user.amount = "66"
        user.address = mapOf("name" to "张三", "mobile" to mobile, "province" to "广东省", "city" to "广州市",
            "country" to "天河区", "detail" to "体育西路1号", "update_time" to "2026-12-01")
        user.favorites += listOf(1, 2, 3, 5, 7)
        // Group orders of every status, and general orders of every state.
        listOf(1, 2, 3, 4, 5, 6).forEach { status -> newOrder(user, goods[status % 3], status, 1, "", 1) }
        newOrder(user, goods[1], 1, 2, "", 1)
        newOrder(user, goods[1], 1, 2, "", 2)
        newOrder(user, goods[2], 3, 2, "顺丰速运", 1)
        newOrder(user, goods[4], 5, 2, "中通快递", 1)
        user.entries += listOf(
            entry("拼团奖励", "+6", "128.5", 1), entry("拼团奖励", "+10", "122.5", 1),
            entry("购买商品", "-39.9", "112.5", 2), entry("提现", "-50", "152.4", 3)
        )
        return user
    }

    // ---- HTTP ----

    private fun serve(exchange: HttpExchange) {
        val (status, answer) = try {
            synchronized(this) { 200 to route(exchange) }
        } catch (fail: Fail) {
            fail.status to mapOf("code" to 0, "msg" to fail.msg)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("code" to 0, "msg" to e.toString())
        }
        val bytes = (if (answer is String) answer else gson.toJson(answer)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parse(text: String?): Map<String, String> = text.orEmpty().split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun route(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path.replace(Regex("/+"), "/")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/json")
        val p = parse(exchange.requestURI.rawQuery) + if (json) emptyMap() else parse(body)
        val token = exchange.requestHeaders.getFirst("token") ?: p["token"]
        val user by lazy { users.find { it.token == token } ?: throw Fail(401, "请先登录") }
        val page = p["page"]?.toInt() ?: 1
        val post = exchange.requestMethod == "POST"
        return when {
            path == "/api/v1/token/verify" -> mapOf("isValid" to (users.any { it.token == token }))
            path == "/api/v1/users/login" -> {
                val found = users.find { it.mobile == p["mobile"] && it.password == p["password"] }
                    ?: return mapOf("code" to 0, "msg" to "手机号或密码错误")
                mapOf("code" to 1, "token" to found.token)
            }
            path == "/api/v1/users/code" -> {
                val mobile = p["mobile"].orEmpty()
                if (!mobile.matches(Regex("1\\d{10}"))) return mapOf("code" to 0, "msg" to "手机号格式不正确")
                smsCodes[mobile] = (100000..999999).random().toString()
                mapOf("code" to 1, "msg" to "发送成功")
            }
            path == "/api/v1/users/reg" -> {
                val mobile = p["mobile"].orEmpty()
                when {
                    users.any { it.mobile == mobile } -> mapOf("code" to 0, "msg" to "该手机号已注册")
                    smsCodes[mobile] == null || smsCodes[mobile] != p["mobile_code"] -> mapOf("code" to 0, "msg" to "验证码错误")
                    else -> {
                        smsCodes.remove(mobile)
                        val created = User(users.size + 1, mobile, p["password"].orEmpty(), p["nickname"].orEmpty())
                        users += created
                        mapOf("code" to 1, "token" to created.token)
                    }
                }
            }
            path == "/api/v1/users/edit_password" -> {
                val mobile = p["mobile"].orEmpty()
                val found = users.find { it.mobile == mobile } ?: return mapOf("code" to 0, "msg" to "该手机号未注册")
                if (smsCodes[mobile] == null || smsCodes[mobile] != p["code"]) return mapOf("code" to 0, "msg" to "验证码错误")
                smsCodes.remove(mobile)
                found.password = p["password"].orEmpty()
                mapOf("code" to 1, "msg" to "修改成功")
            }
            path == "/api/v1/address" -> {
                if (post) user.address = listOf("name", "mobile", "province", "city", "country", "detail")
                    .associateWith { p[it].orEmpty() } + ("update_time" to "2026-12-17")
                user.address
            }
            path == "/api/v1/groupbuy/getHomeData" -> mapOf(
                "isNewUser" to (if (user.isnew == 1) 0 else 1), "isgetcoupon" to user.isgetcoupon,
                "totalnum" to goods.sumOf { g -> g.teams.sumOf { it["num"] as Int - (it["remainnum"] as Int) } },
                "notice" to listOf(mapOf("title" to "新用户首单立减，拼团不中全额退款")),
                "banner" to listOf(1, 3).map { mapOf("image" to "https://shop.example/static/banner/$it.jpg", "url" to "https://shop.example/activity/$it") },
                "navigation" to listOf(mapOf("url" to "https://shop.example/newuser"), mapOf("url" to "https://shop.example/rule")),
                "recommend2" to listOf(mapOf("id" to 1, "title" to "热销"), mapOf("id" to 2, "title" to "新品"))
            )
            path == "/api/v1/groupbuy/getQualityRecommendGoods" -> paged(goods.filter { it.quality }, page).map(::item)
            path == "/api/v1/groupbuy/getRecommendList" -> paged(goods.filter { it.recommend == p["recommend_id"]?.toInt() }, page).map(::item)
            path == "/api/v1/groupbuy/getPreferentialGoods" -> paged(goods.filter { it.newuserPrice > 0 }, page).map(::item)
            path == "/api/v1/groupbuy/searchGoods" -> paged(goods.filter { it.type != 1 && it.name.contains(p["keyword"].orEmpty()) }, page).map(::item)
            path == "/api/v1/groupbuy/getClassGoods" -> paged(goods.filter { it.category == p["id"]?.toInt() }, page).map(::item)
            path == "/api/v1/groupbuy/getGoodsClass" -> categories.mapIndexed { i, (id, title) ->
                mapOf("id" to id, "pid" to 0, "sort" to i, "status" to 1, "title" to title,
                    "index2" to subCategories.filter { it.second == id }.mapIndexed { j, (sub, pid, name) ->
                        mapOf("id" to sub, "pid" to pid, "sort" to j, "status" to 1, "title" to name)
                    })
            }
            path == "/api/v1/groupbuy/getCoupon" -> {
                if (user.isgetcoupon == 1) return mapOf("code" to 0, "msg" to "您已领取过新人优惠券")
                user.isgetcoupon = 1
                user.coupon = 10.0
                mapOf("code" to 1, "msg" to "领取成功，10元优惠券已到账")
            }
            path.startsWith("/api/v1/goodsDetail/") -> detail(findGoods(path.split("/")[4].toInt()), user)
            path == "/api/v1/getqkdpay" -> if (user.qkdPay) "1" else "0"
            path == "/api/v1/groupbuy/getUserCoupon" -> mapOf("user_account" to user.coupon)
            path == "/api/v1/user/account" -> mapOf("isdstribution" to user.isdstribution, "sum" to user.sum, "amount" to user.amount)
            path == "/api/v1/user/info" -> mapOf("id" to user.id, "avatar" to "https://shop.example/static/avatar/${user.id}.png",
                "nickname" to user.nickname, "my_code" to "GB${1000 + user.id}", "mobile" to user.mobile,
                "isnew" to user.isnew, "isgetcoupon" to user.isgetcoupon, "isdstribution" to user.isdstribution)
            path == "/api/v1/grouporder" || path == "/api/v1/groupbegin" -> {
                val order = gson.fromJson(body, Map::class.java)
                val group = (order["groups"] as List<*>).first() as Map<*, *>
                val detail = order["order_detail"] as Map<*, *>
                val bought = findGoods((group["group_id"] as Double).toInt())
                if (path.endsWith("groupbegin")) {
                    if (user.isdstribution != 1) return mapOf("pass" to false, "msg" to "您还不是团长")
                    newOrder(user, bought, 1, 1, "", 1, leader = true)["pay"] = detail["account"]
                    return mapOf("pass" to true, "msg" to "开团成功，邀请${detail["member_num"]}位好友参团即可免单")
                }
                val created = newOrder(user, bought, 0, if (detail["ordertype"] == "1") 1 else 2, "", 1)
                created["goods_num"] = (group["count"] as Double).toInt()
                created["pay"] = detail["account"]
                mapOf("pass" to true, "msg" to "ok", "order_id" to created["id"].toString())
            }
            path == "/api/v1/payApp/pre_order" -> {
                val order = order(p["id"].orEmpty())
                val nonce = UUID.randomUUID().toString().replace("-", "")
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                mapOf("appid" to "wx_groupbuy", "partnerid" to "1900000109", "prepayid" to "wx${order["order_no"]}",
                    "package" to "Sign=WXPay", "noncestr" to nonce, "timestamp" to timestamp,
                    "sign" to "${order["order_no"]}$nonce$timestamp".hashCode().toUInt().toString(16))
            }
            path.startsWith("/api/v1/groupbuy/getTeamOrderData/") -> mapOf("order" to mapOf("status" to order(path.substringAfterLast("/"))["status"]))
            path == "/api/v1/share/newCreateQcodeImage2" -> mapOf("url" to "https://shop.example/static/poster/${p["id"]}_${user.id}.png")
            path == "/api/v1/getFavorites" -> paged(user.favorites.map(::findGoods), page).map {
                mapOf("id" to it.id, "image" to it.image, "name" to it.name, "online_price" to "${it.online}", "product_price" to "${it.product}")
            }
            path.startsWith("/api/v1/addFavorites/") -> {
                val id = findGoods(path.substringAfterLast("/").toInt()).id
                if (!user.favorites.remove(id)) user.favorites += id
                mapOf("code" to 1, "msg" to if (id in user.favorites) "收藏成功" else "已取消收藏")
            }
            path == "/api/v1/order/getGroupOrder" -> listed(user.orders.filter {
                it["order_type"] == 1 && it["status"] != 0 && p["status"] in setOf("0", null, groupTab(it["status"] as Int).toString())
            }, page)
            path == "/api/v1/order/getGeneralOrder" -> listed(user.orders.filter {
                it["order_type"] == 2 && it["status"] != 0 && p["status"] in setOf("0", null, generalTab(it).toString())
            }, page)
            path == "/api/v1/orderview" -> {
                user.orders.find { it["order_no"] == p["orderNo"] }?.set("is_view", true) ?: throw Fail(404, "订单不存在")
                mapOf("msg" to "ok")
            }
            path.startsWith("/api/v1/order/") -> user.orders.find { it["id"].toString() == path.substringAfterLast("/") }
                ?.let { it + mapOf("is_view" to if (it["is_view"] == true) 1 else 0, "update_time" to 1765929600) }
                ?: throw Fail(404, "订单不存在")
            path == "/api/v1/user/accountDetail" -> paged(user.entries.filter { p["type"] in setOf("0", null, it["type"].toString()) }, page)
            else -> throw Fail(404, "没有这个接口")
        }
    }

    // ---- the data ----

    private fun <T> paged(list: List<T>, page: Int) = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)

    /** In lists an order carries its address as text. */
    private fun listed(orders: List<Map<String, Any?>>, page: Int) =
        mapOf("data" to paged(orders, page).map { it + ("snap_address" to gson.toJson(it["snap_address"])) })

    private fun findGoods(id: Int) = goods.find { it.id == id } ?: throw Fail(404, "商品不存在")

    private fun order(id: String) = users.flatMap { it.orders }.find { it["id"].toString() == id } ?: throw Fail(404, "订单不存在")

    /** Group order tabs: 1 正在拼团, 2 拼不到, 3 拼团成功; closed ones only under 0, all. */
    private fun groupTab(status: Int) = when (status) {
        1 -> 1
        2, 4 -> 2
        3, 5 -> 3
        else -> 0
    }

    /** General order tabs: 1 待发货, 2 已发货, 3 已完成. */
    private fun generalTab(order: Map<String, Any?>) = when {
        order["status"] == 5 -> 3
        order["express"] != "" -> 2
        else -> 1
    }

    private fun item(g: Goods) = mapOf(
        "id" to g.id, "name" to g.name, "image" to g.image, "thumb_image" to g.image, "type" to g.type,
        "online_price" to "${g.online}", "product_price" to "${g.product}", "deposit" to g.reward * 1.5,
        "reward" to "${g.reward}", "newuser_price" to g.newuserPrice, "newuser_reward" to if (g.newuserPrice > 0) g.reward / 2 else 0.0,
        "joined" to g.teams.size, "selled" to 200 - g.nums / 2, "nums" to g.nums, "group_nums" to g.maxNum,
        "joined_user" to emptyList<Any>(), "status" to 1, "fare" to 0, "delivery_type" to 1, "is_joined" to false,
        "start_time" to "2026-12-01", "end_time" to "2027-01-31", "end_text" to "", "share_text" to g.name, "create_time" to 0
    )

    private fun detail(g: Goods, user: User): Map<String, Any> {
        val level1 = g.specs.map { it.second.substringBefore(" ") }.distinct()
        val level2 = g.specs.mapNotNull { it.second.split(" ").getOrNull(1) }.distinct()
        return item(g) + mapOf(
            "online_price" to g.online, "product_price" to g.product, "reward" to g.reward, "max_num" to g.maxNum,
            "collected" to if (g.id in user.favorites) 1 else 0, "qkd_scale" to 30.0, "category_id" to g.category,
            "detail" to "<p>${g.name}</p><p>产地直发，坏果包赔</p>", "sub_image" to listOf(g.image), "team" to g.teams,
            "specs_info" to g.specs.map { (id, name) -> mapOf("specs_id" to id, "specs_name" to name, "specs_img" to "${g.image}?sku=$id",
                "specs_online_price" to "${g.online}", "specs_product_price" to "${g.product}") },
            "specs_name1" to g.specNames.getOrElse(0) { "" }, "specs_name2" to g.specNames.getOrElse(1) { "" },
            "specs_info1" to level1.mapIndexed { i, name -> mapOf("specs_id" to i + 1, "specs_name" to name) },
            "specs_info2" to level2.mapIndexed { i, name -> mapOf("specs_id" to i + 1, "specs_name" to name) }
        )
    }

    private fun newOrder(user: User, g: Goods, status: Int, orderType: Int, express: String, deliveryType: Int, leader: Boolean = false): MutableMap<String, Any?> {
        val id = nextOrderId++
        val order = LinkedHashMap<String, Any?>(item(g))
        order += mapOf(
            "id" to id, "order_no" to "GB2026$id", "status" to status, "order_type" to orderType, "group_id" to g.id,
            "goods_num" to 1, "total_num" to g.maxNum.coerceAtMost(5), "join_num" to if (leader) 1 else 2, "is_view" to (status > 2),
            "allpay_money" to g.product, "total_price" to "${g.product}", "pay" to "${g.product}", "remain_money" to "0",
            "other_money" to "0", "refund" to "0", "express" to express, "express_code" to if (express == "") null else "SF$id",
            "delivery_type" to deliveryType, "is_payall" to 1, "is_exchange" to 0, "create_time" to "2026-12-${10 + id % 10}",
            "update_time" to "2026-12-17", "snap_address" to user.address, "specs_name" to "", "prepay_id" to "",
            "transaction_id" to "", "team_id" to 0, "joined_user" to emptyList<Any>(),
            "success_user" to mapOf("avatar" to "", "id" to 0, "nickname" to "", "status" to 0, "user_id" to 0)
        )
        user.orders += order
        return order
    }

    private fun entry(description: String, amount: String, current: String, type: Int) =
        mapOf("description" to description, "amount" to amount, "current" to current, "create_time" to "2026-12-0$type", "type" to type)

    private companion object {
        const val PAGE_SIZE = 4

        fun team(id: Int, leader: String, remain: Int, size: Int) = mapOf(
            "id" to id, "avatar" to "https://shop.example/static/avatar/$id.png", "nickname" to leader, "num" to size,
            "remainnum" to remain, "end_time" to 0, "is_joined" to 0, "reward" to "6",
            "joined_user" to (1..size - remain).map { mapOf("avatar" to "https://shop.example/static/avatar/$id-$it.png", "id" to it, "nickname" to "团员$it", "status" to 1, "user_id" to it) }
        )
    }
}
