package com.telriro.groupbuy.util

/**
 * The pay SDK's result map: resultStatus ("9000" for paid) and result.
 */
class PayResult(rawResult: Map<String?, String?>) {
    val resultStatus: String? = rawResult["resultStatus"]
    val result: String? = rawResult["result"]

    override fun toString() = "resultStatus={$resultStatus};result={$result}"
}
