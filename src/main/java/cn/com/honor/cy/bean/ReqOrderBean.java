/*
 * Groups a MemberResult, an OrderBean, a list of ProductBean and a type string into one object.
 * Every component type is Serializable, so the whole graph serializes together. The setters store
 * the references they receive rather than copies, so later changes to the passed objects show
 * through this bean.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;
import java.util.List;

public class ReqOrderBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private MemberResult memberResult;
	private OrderBean orderbean;
	private List<ProductBean> productlist;
	private String type;
	
	public ReqOrderBean() {
	}
	public void setMemberResult(MemberResult memberResult) {
		this.memberResult = memberResult;
	}
	public void setOrderbean(OrderBean orderbean) {
		this.orderbean = orderbean;
	}
	public void setProductlist(List<ProductBean> productlist) {
		this.productlist = productlist;
	}
	public void setType(String type) {
		this.type = type;
	}

}
