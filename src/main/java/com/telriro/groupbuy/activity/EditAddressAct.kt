/*
 * Collects a recipient name, phone, province/city/district and detail address, posts them to the
 * address endpoint and closes on success. initData first loads a region tree from the asset
 * province.json into three index-aligned lists: options1Items holds provinces, options2Items the
 * city names per province, and options3Items the district names per city per province. Tapping the
 * area row builds one picker over these lists on first use; its selection sets province, city and
 * country, which the submit button checks before addAddress sends them.
 */
package com.telriro.groupbuy.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.JsonBean
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.ToastUtils
import com.telriro.groupbuy.util.TokenUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_edit_address.*
import org.json.JSONArray

class EditAddressAct : BaseAct() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_edit_address
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        initJsonData()
        bt_edit_address.setOnClickListener {
            // Checks run in order and stop at the first failure, showing one toast.
            if (et_name.text.toString() == "") {
                ToastUtils.showTostCentent(mActivity, "请填写收件人姓名")
                return@setOnClickListener
            }
            // Rejects input shorter than 11 characters.
            if (et_phone.text.length < 11) {
                ToastUtils.showTostCentent(mActivity, "请填写11位手机号码")
                return@setOnClickListener
            }
            // These stay empty until the picker's select listener has run, so submitting before
            // choosing an area stops here.
            if (province == "" || city == "" || country == "") {
                ToastUtils.showTostCentent(mActivity, "请选择省市区")
                return@setOnClickListener
            }
            if (et_detail_address.text.toString() == "") {
                ToastUtils.showTostCentent(mActivity, "请填写详细地址")
                return@setOnClickListener
            }
            addAddress()
        }
        ll_choose_area.setOnClickListener {
            CommonHelper.hideSoftKeyboard(mActivity!!)
            // The picker is created on the first tap and reused afterwards.
            if (pvOptions == null) {
                pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    province = if (options1Items.isNotEmpty()) options1Items[options1].pickerViewText else ""
                    // options2Items[options1] is the chosen province's city list; e.g. options1 =
                    // 2, options2 = 0 picks the first city of the third province.
                    city = if (options2Items.size > 0
                        && options2Items[options1].size > 0
                    ) options2Items[options1][options2] else ""
                    // An empty inner list yields "" instead of an index lookup.
                    country = if (options2Items.size > 0
                        && options3Items[options1].size > 0
                        && options3Items[options1][options2].size > 0
                    ) options3Items[options1][options2][options3] else ""
                    tv_area.text = "$province    $city    $country"
                })
                    .setTitleText("省市区选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(17)
                    .build()

                // The lists must stay aligned: options2Items[i] and options3Items[i] belong to
                // options1Items[i], and options3Items[i][c] to city c.
                pvOptions!!.setPicker(options1Items, options2Items, options3Items) //三级选择器
            }
            pvOptions!!.show()
        }
    }


    private fun addAddress() {
        // Fields go as form parameters with the token header; only a successful response closes
        // the screen, otherwise the form stays open.
        OkGo.post<String>("https://api.groupbuy.example/api/v1/address")
            .headers("token", TokenUtils.getToken())
            .params("name", et_name.text.toString())
            .params("mobile", et_phone.text.toString())
            .params("province", province)
            .params("city", city)
            .params("country", country)
            .params("detail", et_detail_address.text.toString())
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    finish()
                }
            })
    }

    var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Replaced in initJsonData; stays empty if the asset cannot be read or parsed, and the picker
     * then yields empty strings.
     */
    private var options1Items: List<JsonBean> = ArrayList()
    private val options2Items = ArrayList<ArrayList<String>>()
    private val options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    private var province = ""
    private var city = ""
    private var country = ""

    private fun initJsonData() {
        val jsonData = getJson(this, "province.json")//获取assets目录下的json文件数据

        val jsonBean = parseData(jsonData)//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean

        // Appends in province order so index i of options2Items and options3Items matches
        // options1Items[i].
        for (i in jsonBean.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三级）

            for (c in 0 until jsonBean[i].getCityList().size) {//遍历该省份的所有城市
                val cityName = jsonBean[i].getCityList()[c].getName()
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                // Copies city c's district names into a fresh list.
                city_AreaList.addAll(jsonBean[i].getCityList()[c].getArea())


                //添加该省所有地区数据
                province_AreaList.add(city_AreaList)
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)
        }
    }


    private fun getJson(context: Context, fileName: String?): String {

        val stringBuilder = StringBuilder()
        // An IOException from opening or reading is printed and swallowed, so a missing asset
        // returns an empty string.
        try {
            val assetManager = context.assets
            val bf = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName!!)
                )
            )
            var line: String?
            bf.use {
                while (true) {
                    line = bf.readLine()
                    if (line == null) break
                    // Line breaks are dropped; JSON allows raw newlines only as whitespace, so the
                    // text still parses the same.
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return stringBuilder.toString()
    }

    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            // An empty or malformed string throws here, caught below, giving an empty list.
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                // Each element is parsed separately; a non-object element makes optJSONObject
                // return null, and the exception ends the loop keeping entries parsed so far.
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return detail
    }
}
