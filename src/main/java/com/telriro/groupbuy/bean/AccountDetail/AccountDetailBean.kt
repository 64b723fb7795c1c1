/*
 * A named ArrayList of account entries, usable where a concrete class is needed.
 */
package com.telriro.groupbuy.bean.AccountDetail

class AccountDetailBean : ArrayList<AccountDetailBeanItem>()
