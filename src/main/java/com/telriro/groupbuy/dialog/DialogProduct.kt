/*
 * Shows a full-screen dialog for choosing a product's specification, its quantity or group size,
 * and how to pay, then opens CreateOrderAct with those choices. The type string picks the layout
 * in centerViewId and decides which branches initView and addListener wire up: "开团" gets deposit
 * or full payment and a stepped group size, "参团" gets the payment options plus the chosen team's
 * avatars, and "单独购买" gets a plain quantity stepper. setSku fills up to two rows of spec options,
 * and each tap stores that row's keyword and lets checkSku work out skuId again from both
 * keywords. The submit handler reads the shared fields skuId, goodsNum and payFull, so their last
 * values are what the order screen receives.
 */
package com.telriro.groupbuy.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.library.flowlayout.FlowLayoutManager
import com.library.flowlayout.SpaceItemDecoration
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.CreateOrderAct
import com.telriro.groupbuy.adapter.CircleImageAdapter
import com.telriro.groupbuy.adapter.ItemChooseSpecificationAdapter
import com.telriro.groupbuy.base.BaseDialog
import com.telriro.groupbuy.bean.GroupDetail.GroupDetailBean
import com.telriro.groupbuy.bean.GroupDetail.SpecsInfo1
import com.telriro.groupbuy.util.ToastUtils

import unnamed.Config

/**
 * teamIndex is used only for "参团" and must be a valid index into groupDetailBean.team there;
 * groupId is passed on to the order screen as a string.
 */
class DialogProduct(
        val type: String,
        context: Context,
        val groupDetailBean: GroupDetailBean,
        var teamIndex: Int = 0,
        var groupId: Int = 0,
) : BaseDialog(context, R.style.Dialog_Fullscreen) {

    private lateinit var goodsImage: ImageView
    /**
     * An empty keyword counts as matching any sku in checkSku, so a spec row the user has not
     * touched does not limit the search.
     */
    private var keyword1: String = ""
    private var keyword2: String = ""

    /**
     * 0 means no sku is chosen; the submit button refuses to go on with 0 when the product has
     * specs_info.
     */
    private var skuId = 0
    private lateinit var tvGoodsName: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvStockNum: TextView


    /**
     * Starts as full payment and changes only through the radio group listeners for "开团" and "参团";
     * for "单独购买" it stays true.
     */
    private var payFull: Boolean = true


    /**
     * Holds the item count for "单独购买" and the group size for "开团"; both the buttons and the text
     * watchers write it.
     */
    private var goodsNum: Int = 1

    /**
     * Replaced by max_num only for "开团", where the plus button and the watcher cap the group size
     * at it.
     */
    private var maxGroupNum: Int = 5

    /**
     * Any type other than "开团" or "参团" falls through to the single-purchase layout.
     */
    override fun centerViewId(): Int {
        return if (type == "开团") {
            R.layout.dialog_product_group
        } else if (type == "参团") {
            R.layout.dialog_product
        } else {
            R.layout.dialog_product_single
        }
    }

    override fun initView() {
        goodsImage = findViewById(R.id.goods_image)
        tvGoodsName = findViewById(R.id.tv_goods_name)
        tvPrice = findViewById(R.id.tv_price)
        tvStockNum = findViewById(R.id.tv_stock_num)

        // setSku runs after goodsImage is bound because it may load a spec image into it straight
        // away.
        setSku()

        Glide.with(mContext)
                .load(groupDetailBean.image)
                .into(goodsImage)
        tvGoodsName.text = groupDetailBean.name
        // "参团" shows product_price; every other type shows online_price.
        tvPrice.text = "¥ ${if (type == "参团") groupDetailBean.product_price else groupDetailBean.online_price}"
        tvStockNum.text = "库存: ${groupDetailBean.nums}"

        if (type == "开团") {
            // The first group size is the smaller of 5 and max_num, e.g. max_num 3 gives 3 and
            // max_num 30 gives 5.
            goodsNum = if (5 >= groupDetailBean.max_num) groupDetailBean.max_num else 5
            findViewById<EditText>(R.id.et_sku_quantity_input).setText(goodsNum.toString())
            maxGroupNum = groupDetailBean.max_num

            // For a new user with a positive newuser_reward, the deposit shown is 1.5 times that
            // reward, e.g. a reward of 10 shows 15.0; otherwise deposit is shown.
            findViewById<TextView>(R.id.pay_deposit).text = "保证金付款¥ ${if (Config.isNewUser() && groupDetailBean.newuser_reward > 0) groupDetailBean.newuser_reward * 1.5 else groupDetailBean.deposit}"
            findViewById<TextView>(R.id.pay_full).text = "全额付款¥ ${if (Config.isNewUser() && groupDetailBean.newuser_price > 0) groupDetailBean.newuser_price else groupDetailBean.product_price}"
            findViewById<TextView>(R.id.tv_reward).text = "（未拼中平分${if (Config.isNewUser() && groupDetailBean.newuser_reward > 0) groupDetailBean.newuser_reward else groupDetailBean.reward}元 了解详情）"

            // Choosing the deposit button shows the earnest-money note and clears payFull; any
            // other checked id hides the note and sets it again.
            findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
                    if (checkedId == R.id.pay_deposit) {
                        findViewById<View>(R.id.des_earnest_money).visibility = View.VISIBLE
                        payFull = false
                    } else {
                        findViewById<View>(R.id.des_earnest_money).visibility = View.GONE
                        payFull = true
                    }
                }
            })
        } else if (type == "参团") {
            findViewById<TextView>(R.id.pay_deposit).text = "保证金付款¥ ${if (Config.isNewUser() && groupDetailBean.newuser_reward > 0) groupDetailBean.newuser_reward * 1.5 else groupDetailBean.deposit}"
            findViewById<TextView>(R.id.pay_full).text = "全额付款¥ ${if (Config.isNewUser() && groupDetailBean.newuser_price > 0) groupDetailBean.newuser_price else groupDetailBean.product_price}"
            findViewById<TextView>(R.id.tv_reward).text = "¥${if (Config.isNewUser() && groupDetailBean.newuser_reward > 0) groupDetailBean.newuser_reward else groupDetailBean.reward}"

            // Shows the num of the team at teamIndex, the same team whose avatars are listed
            // below.
            findViewById<TextView>(R.id.group_num).text = groupDetailBean.team[teamIndex].num.toString()
            //组团头像
            val adapter = CircleImageAdapter(R.layout.item_circle_image2)
            findViewById<RecyclerView>(R.id.rv_group_avatar).run {
                layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = adapter
                // This decoration overrides nothing, so it adds no spacing between avatars.
                addItemDecoration(object : RecyclerView.ItemDecoration() {})
            }

            // Replaces the adapter's data with one avatar string per joined user of the chosen
            // team.
            adapter.setNewInstance(groupDetailBean.team[teamIndex].joined_user.map { it.avatar } as MutableList<String>)
            adapter.notifyDataSetChanged()

            findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
                    if (checkedId == R.id.pay_deposit) {
                        findViewById<View>(R.id.des_earnest_money).visibility = View.VISIBLE
                        payFull = false
                    } else {
                        findViewById<View>(R.id.des_earnest_money).visibility = View.GONE
                        payFull = true
                    }
                }
            })
        }

        addListener()
    }

    @SuppressLint("SetTextI18n")
    private fun addListener() {
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // A product with specs must have a resolved sku before the order screen opens; a
            // product without specs goes on with skuId 0.
            if (!groupDetailBean.specs_info.isNullOrEmpty() && skuId == 0) {
                ToastUtils.showTostCentent(mContext, "请选择商品规格")
            } else {
                mContext.startActivity(Intent(mContext, CreateOrderAct::class.java).apply {
                    putExtra("id", groupDetailBean.id)
                    putExtra("type", this@DialogProduct.type)
                    putExtra("goods_num", goodsNum)
                    putExtra("payFull", payFull)
                    putExtra("group_id", groupId.toString())
                    // Only "开团" sends the group size as member_num; the other types send 0.
                    putExtra("member_num", if (this@DialogProduct.type == "开团") goodsNum else 0)
                    putExtra("specs_id", skuId.toString())
                })

                dismiss()
            }

        }

        if (type == "单独购买") {
            findViewById<View>(R.id.btn_sku_quantity_minus).run {
                setOnClickListener {
                    // Keeps the quantity at 1 or more; the field is still rewritten so it matches
                    // goodsNum.
                    if (goodsNum > 1) {
                        goodsNum--
                    }

                    // findViewById may return null here, and the safe call then skips the update.
                    this@DialogProduct.findViewById<EditText>(R.id.et_sku_quantity_input)?.run {
                        setText(goodsNum.toString())
                    }
                }
            }


            findViewById<View>(R.id.btn_sku_quantity_plus).run {
                setOnClickListener {
                    goodsNum++
                    this@DialogProduct.findViewById<EditText>(R.id.et_sku_quantity_input)?.run {
                        setText(goodsNum.toString())
                    }
                }
            }

            findViewById<EditText>(R.id.et_sku_quantity_input).run {
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // An empty field counts as quantity 1, the same floor the minus button
                        // keeps. A number below it is raised to it, and one too long to be a
                        // quantity keeps the last one.
                        goodsNum = if (s.toString() == "") {
                            1
                        } else {
                            (s.toString().toIntOrNull() ?: goodsNum).coerceAtLeast(1)
                        }


                        // The field is rewritten only when it does not show goodsNum; setText
                        // runs this watcher again, which then returns here.
                        if (s.toString() == "" || s.toString() == goodsNum.toString()) {
                            return
                        }

                        findViewById<EditText>(R.id.et_sku_quantity_input).setText(goodsNum.toString())
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
            }
        }


        if (type == "开团") {
            findViewById<View>(R.id.btn_sku_quantity_minus).setOnClickListener {
                // Minus works only above 2, so the group size never drops below 2. After the step
                // down, the value snaps down onto the ladder: 3 becomes 2, 10 becomes 9 then 8, 20
                // becomes 19 then 10, 50 becomes 49 then 20, 100 becomes 99 then 50.
                if (goodsNum > 2) {
                    goodsNum--
                    goodsNum = when (goodsNum) {
                        in 10..19 -> {
                            10
                        }
                        in 20..49 -> {
                            20
                        }
                        in 9..9 -> {
                            8
                        }
                        in 50..99 -> {
                            50
                        }
                        else -> {
                            // Values 2 to 8 and 100 or more stay as they are after the step down,
                            // so a typed 150 steps one at a time.
                            goodsNum
                        }
                    }
                    findViewById<EditText>(R.id.et_sku_quantity_input).setText(goodsNum.toString())
                }
            }

            findViewById<View>(R.id.btn_sku_quantity_plus).setOnClickListener {
                // Plus is checked before snapping. Values step 2..8 by one, then jump along 10,
                // 20, 50, 100. From 8 it goes to 10, from 10 to 20, from 20 to 50, and from 50 to
                // 100, but never past maxGroupNum.
                if (goodsNum < maxGroupNum) {
                    goodsNum++
                    goodsNum = when (goodsNum) {
                        in 2..8 -> {
                            goodsNum
                        }
                        in 9..10 -> {
                            10
                        }
                        in 11..20 -> {
                            20
                        }
                        in 21..50 -> {
                            50
                        }
                        else -> {
                            // Anything above 50 after the step jumps to 100 before the cap, e.g.
                            // with maxGroupNum 80 a press from 50 gives 80.
                            100
                        }
                    }.coerceAtMost(maxGroupNum)
                    findViewById<EditText>(R.id.et_sku_quantity_input).setText(goodsNum.toString())
                }
            }

            findViewById<EditText>(R.id.et_sku_quantity_input).run {
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        goodsNum = if (s.toString() == "") {
                            // An empty field counts as a group size of 2, the same minimum the
                            // minus button keeps; a typed size is kept between 2 and max_num.
                            2
                        } else {
                            (s.toString().toIntOrNull() ?: maxGroupNum).coerceAtMost(maxGroupNum).coerceAtLeast(2)
                        }


                        // The field is rewritten only when it does not show goodsNum; setText
                        // runs this watcher again, which then returns here.
                        if (s.toString() == "" || s.toString() == goodsNum.toString()) {
                            return
                        }

                        findViewById<EditText>(R.id.et_sku_quantity_input).setText(goodsNum.toString())
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
            }
        }
    }


    override fun setPosition() {

    }

    private fun setSku() {
        // The first spec row appears only when specs_info1 has entries; otherwise its layout keeps
        // whatever visibility it started with.
        if (!groupDetailBean.specs_info1.isNullOrEmpty()) {
            findViewById<View>(R.id.ll_sku1).visibility=View.VISIBLE
            findViewById<TextView>(R.id.title_sku1).text=groupDetailBean.specs_name1 //第1个标题
            val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.sku1_recyclerView) // 获取RecyclerView
            val layoutManager = FlowLayoutManager()
            recyclerView.layoutManager = layoutManager


            // 为RecyclerView添加每隔Item间的间距 5dp
            val decoration = SpaceItemDecoration(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.resources.displayMetrics).toInt())
            recyclerView.addItemDecoration(decoration)


            // The adapter is given specs_info1 itself as its data, cast to a MutableList.
            val itemAdapter: ItemChooseSpecificationAdapter = ItemChooseSpecificationAdapter(groupDetailBean.specs_info1 as MutableList<SpecsInfo1>)
            recyclerView.adapter = itemAdapter
            itemAdapter.notifyDataSetChanged()

            // 监听item点击
            itemAdapter.setOnItemClickListener { adapter, view, position ->
                itemAdapter.selectedPosition = position
                itemAdapter.notifyDataSetChanged()
                keyword1=itemAdapter.data[position].specs_name
                checkSku()
            }
            // With exactly one entry in specs_info, the first option is preselected and skuId is
            // set directly, without keyword1 being set; a later tap on either row replaces skuId
            // through checkSku.
            if(groupDetailBean.specs_info.size==1) {
                itemAdapter.selectedPosition = 0
                itemAdapter.notifyDataSetChanged()

                skuId = groupDetailBean.specs_info[0].specs_id
                //商品图片
                Glide.with(mContext).load(groupDetailBean.specs_info[0].specs_img).into(goodsImage)
            }
        }


        if(!groupDetailBean.specs_info2.isNullOrEmpty()){
            // A non-empty keyword2 stops checkSku from skipping the second row, so until a
            // second-row option is tapped, a sku matches only if its split specs_name contains
            // this exact word.
            keyword2="UNDEFIND"
            findViewById<View>(R.id.ll_sku2).visibility=View.VISIBLE
            findViewById<TextView>(R.id.title_sku2).text=groupDetailBean.specs_name2 //第2个标题
            val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.sku2_recyclerView) // 获取RecyclerView
            val layoutManager = FlowLayoutManager()
            recyclerView.layoutManager = layoutManager
            // 为RecyclerView添加每隔Item间的间距 5dp
            val decoration = SpaceItemDecoration(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.resources.displayMetrics).toInt())
            recyclerView.addItemDecoration(decoration)
            val itemAdapter: ItemChooseSpecificationAdapter = ItemChooseSpecificationAdapter(groupDetailBean.specs_info2 as MutableList<SpecsInfo1>)
            recyclerView.adapter = itemAdapter
            itemAdapter.notifyDataSetChanged()
            // 监听item点击
            itemAdapter.setOnItemClickListener { adapter, view, position ->
                itemAdapter.selectedPosition = position
                itemAdapter.notifyDataSetChanged()
                // Stores the tapped second-row option as keyword2, so checkSku now needs both
                // rows' words to match.
                keyword2=itemAdapter.data[position].specs_name
                checkSku()
            }
        }

    }
    /**
     * Finds the sku whose specs_name holds both keywords as whole words (an empty keyword matches
     * any), so a keyword "L" does not match a name holding "XL". The loop does not stop at a
     * match, so the last match wins. If nothing matches, skuId goes back to 0, no selection.
     */
    private fun checkSku() {
        // Cleared first, so a failed search leaves no earlier sku in place and submit is blocked
        // again.
        skuId = 0
        //查找两个关键字都符合的sku
        for (sku in groupDetailBean.specs_info) {
            // Names are split on single spaces, e.g. "Red XL" gives ["Red", "XL"], which matches
            // keyword1 "Red" and keyword2 "XL" but not keyword2 "L".
            val names = sku.specs_name.split(" ")
            if (listOf(keyword1, keyword2).all { it == "" || it in names }) {
                //商品图片
                Glide.with(mContext).load(sku.specs_img).into(goodsImage)
                skuId=sku.specs_id
            }
        }
    }

}
