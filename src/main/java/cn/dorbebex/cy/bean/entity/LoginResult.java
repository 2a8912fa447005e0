/*
 * Serializable carrier for the data a login returns: a serial string, two further strings, lists
 * of JszBean, CardBean and ProductBean, a company id, a status, merchant and company beans, one
 * selected ProductBean and the MemberResult. It holds no logic; callers fill it through setters
 * and read it back through getters, and AboutHelpActivity reads the member's username and user id
 * through getMemberResult.
 */
package cn.dorbebex.cy.bean.entity;

import cn.com.honor.cy.bean.CardBean;
import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.JszBean;
import cn.com.honor.cy.bean.MemberResult;
import cn.com.honor.cy.bean.ProductBean;
import cn.dorbebex.cy.bean.dto.MerchantBean;

import java.io.Serializable;
import java.util.List;

public class LoginResult implements Serializable {

	/**
	 * Fixed so serialized instances stay readable across builds while the field layout stays
	 * compatible; SweepResult declares the same number, which does not clash because the id is
	 * checked per class.
	 */
	private static final long serialVersionUID = 8734474926734533793L;
	private String sn;
	private String affe;
	private String dffe;
	
	/**
	 * Package-private rather than private, like the other fields without a modifier, so code in
	 * cn.dorbebex.cy.bean.entity can reach them directly without the setters.
	 */
	List<JszBean> jszlist;
	List<CardBean> cardlist;
	
	private List<ProductBean> productlist;
	private String companyId;
	
	private String status;
	MerchantBean merchantBean;
	
	ProductBean finalPB;
	CompanyBean companybean;// 商户信息
	
	private MemberResult memberResult;
	
	
	
	public List<JszBean> getJszlist() {
		return jszlist;
	}
	public void setJszlist(List<JszBean> jszlist) {
		this.jszlist = jszlist;
	}
	public List<CardBean> getCardlist() {
		return cardlist;
	}
	public void setCardlist(List<CardBean> cardlist) {
		this.cardlist = cardlist;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	
	public String getAffe() {
		return affe;
	}
	public void setAffe(String affe) {
		this.affe = affe;
	}
	public String getDffe() {
		return dffe;
	}
	public void setDffe(String dffe) {
		this.dffe = dffe;
	}
	public List<ProductBean> getProductlist() {
		return productlist;
	}
	public void setProductlist(List<ProductBean> productlist) {
		this.productlist = productlist;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public MemberResult getMemberResult() {
		return memberResult;
	}
	public void setMemberResult(MemberResult memberResult) {
		this.memberResult = memberResult;
	}
	public CompanyBean getCompanybean() {
		return companybean;
	}
	public void setCompanybean(CompanyBean companybean) {
		this.companybean = companybean;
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
