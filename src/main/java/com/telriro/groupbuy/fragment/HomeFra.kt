/*
 * Builds the home screen: loadData fires two independent network requests and wires the search box
 * and the "look more" link. The home-data response fills the notice marquee, the group count, the
 * banner, the navigation images and the category tabs. It also stores the new-user flag in Config,
 * which the left navigation image reads when clicked. The quality-goods response builds a
 * horizontal list whose items open a group detail screen by id. The callbacks look views up
 * through mRootView or requireView(), and requireView() throws if the fragment has no view when a
 * response arrives.
 */
package com.telriro.groupbuy.fragment

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.activity.NewUserGoodsAct
import com.telriro.groupbuy.activity.RecommendGoodsAct
import com.telriro.groupbuy.activity.SearchGoodsAct
import com.telriro.groupbuy.activity.WebViewAct
import com.telriro.groupbuy.adapter.BannerAdapter
import com.telriro.groupbuy.adapter.NetViewHolder
import com.telriro.groupbuy.adapter.QualityGoodsAdapter
import com.telriro.groupbuy.base.BaseFra
import com.telriro.groupbuy.bean.GoodsBeanItem
import com.telriro.groupbuy.bean.HomeDataBean
import com.telriro.groupbuy.dialog.DialogNewUser
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.NoDoubleClickUtils
import com.telriro.groupbuy.util.ToastUtils
import com.telriro.groupbuy.util.TokenUtils
import com.sunfusheng.marqueeview.MarqueeView
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.utils.BannerUtils

import unnamed.Config

/**
 * 首页
 */
class HomeFra : BaseFra() {
    /**
     * Assigned only when the quality-goods request succeeds; reading it earlier throws because it
     * is lateinit.
     */
    lateinit var  qualityGoodsAdapter: QualityGoodsAdapter
    private lateinit var mViewPager: BannerViewPager<String, NetViewHolder>
    /**
     * Set from the home-data response before any of the init methods run, so they can read it.
     */
    private lateinit var homeDataBean: HomeDataBean
    /**
     * One GoodsListFra per recommend2 entry, appended by initTab and handed out by position to the
     * tab pager.
     */
    val pagerFragment = ArrayList<GoodsListFra>()

    override fun getLayoutRes(): Int = R.layout.fragment_home

    /**
     * Does nothing, so data is fetched only from loadData.
     */
    override fun refreshData() {

    }

    /**
     * The two requests run asynchronously and may complete in either order; neither result depends
     * on the other.
     */
    override fun loadData(context: Context) {

        getHomeData()

        getQualityGoods()

        initSearch()

        mRootView.findViewById<TextView>(R.id.look_more).setOnClickListener {

            startActivity(Intent(mContext, RecommendGoodsAct::class.java))

        }

    }

    private fun initSearch() {
        mRootView.findViewById<EditText>(R.id.et_search)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the keyboard's search action is handled, and the keyboard is closed
                    // whether or not a search starts.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH){

                        val searchKey = requireView().findViewById<EditText>(R.id.et_search).text.toString().trim()
                        // Input is trimmed first, so a query of only spaces counts as empty and
                        // shows the hint toast instead of opening the search screen.
                        if(TextUtils.isEmpty(searchKey)){

                            ToastUtils.showTostCentent(mActivity,"请输入您想要搜索的内容")

                        }else{

                            startActivity(Intent(mActivity, SearchGoodsAct::class.java)
                                .putExtra("keyword",searchKey))

                        }

                        //关闭键盘
                        CommonHelper.changeKeyboardState()

                    }
                    // Returning false reports the action as not consumed, so the editor's default
                    // handling still runs.
                    return false
                }
            })
    }

    private fun getQualityGoods() {

        // Unlike the home-data request, this one sends no token header.
        OkGo.get<List<GoodsBeanItem>>("https://groupbuy.example/api/v1/groupbuy/getQualityRecommendGoods")
            .execute(object : JsonCallback<List<GoodsBeanItem>>(){
                override fun onSuccess(response: Response<List<GoodsBeanItem>>) {
                    // A new adapter and layout manager are created on every success, so a repeated
                    // response replaces the list rather than appending to it.
                    qualityGoodsAdapter = QualityGoodsAdapter()
                    mRootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                        LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
                    mRootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = qualityGoodsAdapter
                    qualityGoodsAdapter.addData(response.body())
                    qualityGoodsAdapter.notifyDataSetChanged()
                    // A quick second tap is dropped by the isDoubleClick check, so only one detail
                    // screen opens.
                    qualityGoodsAdapter.setOnItemClickListener { adapter, view, position ->

                        if (NoDoubleClickUtils.isDoubleClick()) {
                            return@setOnItemClickListener
                        }

                        // The item is looked up in the adapter's data at the clicked position, and
                        // its id is passed under the key "id".
                        startActivity(Intent(mActivity,GroupDetailAct::class.java)
                            .putExtra("id",qualityGoodsAdapter.data[position].id))

                    }
                }
            })

    }

    private fun getHomeData() {

        // The token header lets the server return per-user fields such as isNewUser and
        // isgetcoupon.
        OkGo.get<HomeDataBean>("https://groupbuy.example/api/v1/groupbuy/getHomeData")
            .headers("token", TokenUtils.getToken())
            .execute(object : JsonCallback<HomeDataBean>(){
                override fun onSuccess(response: Response<HomeDataBean>) {
                    homeDataBean = response.body()
                    // The flag is inverted here: isNewUser 0 stores true, so tapping the left
                    // navigation image opens NewUserGoodsAct; any other value stores false and the
                    // tap shows a toast instead.
                    Config.setNewUser(homeDataBean.isNewUser == 0)
                    // Only the first notice's title is shown, and a null notice list passes null
                    // to the marquee.
                    mRootView.findViewById<MarqueeView>(R.id.notice_view).startWithText(homeDataBean.notice?.get(0)?.title)
                    // For example, totalnum 12 displays "12人正在拼团中...".
                    requireView().findViewById<TextView>(R.id.tv_group_num).text = homeDataBean.totalnum.toString()+"人正在拼团中..."
                    // Banner and navigation are built only when their lists are present. initTab
                    // always runs and requires recommend2 to be non-null.
                    if (homeDataBean.banner != null) {

                        initBanner(homeDataBean.banner!!)

                    }
                    if (homeDataBean.navigation != null) {

                        initNavigation(navigationList = homeDataBean.navigation!!)

                    }

                    initTab(homeDataBean)

                    // An isgetcoupon value of 0 pops up the new-user dialog after the rest of the
                    // screen is filled.
                    if(homeDataBean.isgetcoupon == 0) DialogNewUser(mContext!!).show()

                }

                // Errors go only to JsonCallback's own handling; the screen is left as it was.
                override fun onError(response: Response<HomeDataBean>?) {
                    super.onError(response)

                }
            })

    }

    /**
     * Page fragments are made through newInstance on a throwaway GoodsListFra, each keyed by its
     * recommend2 id. The pager uses childFragmentManager, so pages belong to this fragment. Tab
     * titles are read from recommend2 at the same position, so pagerFragment and recommend2 must
     * keep the same order and length.
     */
    private fun initTab(homeDataBean: HomeDataBean) {

        for (recommend2Bean in homeDataBean.recommend2!!) {

            pagerFragment.add(GoodsListFra().newInstance(recommend2Bean.id!!))

        }

        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = object :FragmentStatePagerAdapter(childFragmentManager){
            override fun getItem(position: Int): Fragment {
                return pagerFragment[position]
            }

            override fun getCount(): Int {
                return pagerFragment.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return homeDataBean.recommend2!![position].title

            }
        }

        // The tabs take their labels from getPageTitle of the adapter set just above, so the
        // adapter must be attached first.
        requireView().findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(requireView().findViewById(R.id.viewpager))

        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on swipe.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3

        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0

    }

    /**
     * Both images load from fixed URLs. The list supplies only the right image's target at index
     * 1, so it needs at least two entries. The left image's click reads the Config flag that
     * getHomeData sets before calling this.
     */
    private fun initNavigation(navigationList: MutableList<HomeDataBean.NavigationBean>) {

        Glide.with(this).load("https://groupbuy.example/static/index/left1.jpg").into(requireView().findViewById(R.id.iv_new_guide))

        Glide.with(this).load("https://groupbuy.example/static/index/right1.jpg").into(requireView().findViewById(R.id.iv_rule))

        // The navigation row becomes visible only once this runs, which happens only when
        // navigation data arrived.
        mRootView.findViewById<LinearLayout>(R.id.ll_navigation).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.iv_new_guide).setOnClickListener {

            if (Config.isNewUser()) {

                startActivity(Intent(mActivity,NewUserGoodsAct::class.java))

            }else{

                ToastUtils.showTostCentent(mContext,"您不是新用户")

            }
        }

        requireView().findViewById<ImageView>(R.id.iv_rule).setOnClickListener {

            startActivity(Intent(mActivity,WebViewAct::class.java).putExtra("url",navigationList[1].url))

        }

    }

    /**
     * All adapter and indicator options are set before create(), then refreshData supplies the
     * images. A click at position n opens bannerDataList[n].url, which works because the image
     * list is mapped from the same list in the same order.
     */
    private fun initBanner(bannerDataList: MutableList<HomeDataBean.BannerBean>) {
        mViewPager = mRootView.findViewById(R.id.banner)
        mViewPager.setOnPageClickListener(object : BannerViewPager.OnPageClickListener {
            override fun onPageClick(position: Int) {

                startActivity(Intent(mActivity,WebViewAct::class.java).putExtra("url",bannerDataList[position].url))

            }
        })
        mViewPager.adapter = BannerAdapter(R.layout.item_banner)
        mViewPager.setAutoPlay(true)
        // The fragment's lifecycle is passed to the banner so that its auto-play follows the
        // fragment.
        mViewPager.setLifecycleRegistry(lifecycle)
        mViewPager.setIndicatorStyle(4)
        mViewPager.setScrollDuration(800)
        mViewPager.setIndicatorSliderGap(mViewPager.resources.getDimensionPixelOffset(R.dimen.dp_4))
        mViewPager.setIndicatorMargin(0,0,0,mViewPager.resources.getDimension(R.dimen.dp_10).toInt())

        mViewPager.setIndicatorSlideMode(2)

        mViewPager.setIndicatorSliderRadius(mViewPager.resources.getDimension(R.dimen.dp_3).toInt(),mViewPager.resources.getDimension(R.dimen._4dp).toInt())

        // 设置指示器选中颜色和默认颜色
        mViewPager.setIndicatorSliderColor(ContextCompat.getColor(mActivity!!,R.color.white)
            ,ContextCompat.getColor(mActivity!!,R.color.gray))

        // This callback only logs the selected position and has no effect on the screen.
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                BannerUtils.log("position:$position")
            }
        })
        mViewPager.create()
        // Each banner contributes its image, so the page order matches bannerDataList.
        mViewPager.refreshData(bannerDataList.map { it.image })

    }
}
