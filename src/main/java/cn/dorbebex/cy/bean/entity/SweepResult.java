/*
 * Serializable result of a sweep holding a type string, a CompanyBean, a MerchantBean and a
 * ProductBean, each set and read through plain accessors with no checks.
 */
package cn.dorbebex.cy.bean.entity;

import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.dto.MerchantBean;

import java.io.Serializable;

public class SweepResult implements Serializable {

	private static final long serialVersionUID = 8734474926734533793L;
	
	/**
	 * Stored as given; nothing here validates it, so null or any string passes through to readers.
	 */
	private String type;
	
	
	private CompanyBean companyBean;
	
	
	MerchantBean merchantBean;//商家
	ProductBean finalPB; //商品信息

	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public CompanyBean getCompanyBean() {
		return companyBean;
	}
	public void setCompanyBean(CompanyBean companyBean) {
		this.companyBean = companyBean;
	}
	public MerchantBean getMerchantBean() {
		return merchantBean;
	}
	public void setMerchantBean(MerchantBean merchantBean) {
		this.merchantBean = merchantBean;
	}
	public ProductBean getFinalPB() {
		return finalPB;
	}
	public void setFinalPB(ProductBean finalPB) {
		this.finalPB = finalPB;
	}
	
	
	
}
