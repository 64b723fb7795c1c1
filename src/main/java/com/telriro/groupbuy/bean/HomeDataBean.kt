package com.telriro.groupbuy.bean

/**
 * isNewUser 0 marks a new user; isgetcoupon 0 means the new-user coupon is not taken yet. banner,
 * navigation, notice and recommend2 are left out when the server has none.
 */
data class HomeDataBean(
    var isNewUser: Int,
    var isgetcoupon: Int,
    var totalnum: Int,
    var notice: List<NoticeBean>?,
    var banner: MutableList<BannerBean>?,
    var navigation: MutableList<NavigationBean>?,
    var recommend2: List<Recommend2Bean>?
) {
    data class NoticeBean(var title: String?)

    data class BannerBean(var image: String, var url: String)

    data class NavigationBean(var url: String)

    data class Recommend2Bean(var id: Int?, var title: String?)
}
