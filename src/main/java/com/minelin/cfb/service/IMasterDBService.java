/*
 * Lets screens keep a shopping cart grouped by shop and a location search history without touching
 * SQL. List and total queries answer through RespCallback, while count, existence and write
 * methods return directly on the calling thread.
 */
package com.minelin.cfb.service;

import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.dto.MerchantBean;

import com.minelin.cfb.callback.RespCallback;
import com.minelin.cfb.model.HistoryAddressBean;

/**
 * 本地数据库服务：购物车商品（按商户）和位置搜索历史。
 * Callbacks are called on the main thread.
 */
public interface IMasterDBService {

	/**
	 * 查询购物车中的全部商品，回调得到List&lt;MyPackgeBean&gt;（没有商品时为空列表）
	 */
	void queryListProductBean(RespCallback callback);

	/**
	 * 购物车中该商品的数量，不在购物车中时返回0
	 */
	int queryProductById(ProductBean productBean);

	/**
	 * 把商品加入该商户的购物车，数量取productBean.getNum()（为空时为1）
	 */
	void insertaProduct2(MerchantBean shop, ProductBean productBean);

	/**
	 * 把购物车中该商品的数量改为productBean.getNum()，数量不大于0时移除
	 */
	void updateProductById(ProductBean productBean);

	/**
	 * 该商户购物车的总价，回调得到Double
	 */
	void getTotalPriceInCart2(MerchantBean shop, RespCallback callback);

	/**
	 * 清空一个商户的购物车
	 */
	void deleteProductList(String companyId);

	/**
	 * 查询全部搜索历史，最近的在前，回调得到List&lt;HistoryAddressBean&gt;
	 */
	void queryAllListAddressBean(RespCallback callback);

	/**
	 * @return 该搜索关键字还没有保存时返回true
	 */
	boolean queryAddressBySearchkey(HistoryAddressBean addressBean);

	/**
	 * Appends an entry; the implementation does not check for an existing entry with the same key,
	 * so pairing it with queryAddressBySearchkey is what keeps keys from repeating.
	 */
	void addAHistoryAddress(HistoryAddressBean addressBean);

	/**
	 * Removes every history entry whose search key equals the given one; a null bean or null key
	 * does nothing.
	 */
	void deleteAAddress(HistoryAddressBean addressBean);

}
