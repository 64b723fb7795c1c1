/*
 * A named ArrayList type of GoodsClassBeanItem that behaves as an ordinary mutable list.
 */
package com.telriro.groupbuy.bean

class GoodsClassBean : ArrayList<GoodsClassBeanItem>()
