/*
 * Holds a pd string, a wztx string and a list of WzxxBean, all readable and writable. getWzxxList
 * returns the stored list itself, so adding or removing entries through it changes this bean. The
 * list is null until it is set.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;
import java.util.List;

public class ResponseWzBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String pd;
	private String wztx;
	private List<WzxxBean> wzxxList;
	
	public ResponseWzBean() {
	}
	public String getPd() {
		return pd;
	}
	public void setPd(String pd) {
		this.pd = pd;
	}
	public String getWztx() {
		return wztx;
	}
	public void setWztx(String wztx) {
		this.wztx = wztx;
	}
	public List<WzxxBean> getWzxxList() {
		return wzxxList;
	}
	public void setWzxxList(List<WzxxBean> wzxxList) {
		this.wzxxList = wzxxList;
	}

}
