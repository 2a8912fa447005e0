/*
 * Serializable, read-only price-check reply: a status, sn, postage, price and producdtPrice
 * strings, plus a list of OrderItem lines; nothing is set or parsed here.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.util.List;

public class RespPriceCheckingBuy implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<OrderItem> list;
	private String postage;
	private String price;
	private String producdtPrice;
	private String sn;
	private String status;
	
	public RespPriceCheckingBuy() {
	}
	public List<OrderItem> getList() {
		return list;
	}
	public String getPostage() {
		return postage;
	}
	public String getPrice() {
		return price;
	}
	public String getProducdtPrice() {
		return producdtPrice;
	}
	public String getSn() {
		return sn;
	}
	public String getStatus() {
		return status;
	}

}
