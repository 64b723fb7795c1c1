package com.telriro.groupbuy.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings (token, mobile, protocol choice). init gives it the app's context;
 * before that getInstance is null.
 */
class SpUtils private constructor(private val prefs: SharedPreferences) {

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    companion object {
        private var instance: SpUtils? = null

        fun init(context: Context) {
            instance = SpUtils(context.getSharedPreferences("groupbuy", Context.MODE_PRIVATE))
        }

        fun getInstance(): SpUtils? = instance
    }
}
