/*
 * Plain holder of session data. Each field starts null and changes only through its setter, with
 * no copying or checks, so callers share the stored objects. Readers such as the fragments chain
 * through getLoginResult().getMemberResult() and must guard against null themselves.
 */
package com.minelin.cfb.model;

import android.content.Context;
import cn.com.honor.cy.bean.ConfigBean;
import cn.dorbebex.cy.bean.entity.LoginResult;
import cn.dorbebex.cy.bean.entity.SweepResult;

import java.util.List;

/**
 * In-memory session cache, one instance per process, reached through MyApplication.getCacheBean().
 */
public class CacheBean {

	private LoginResult loginResult;
	private SweepResult sweepResult;
	private UserLocation userLocation;
	private List<JmsBean> listJmsBeansForType;
	/**
	 * Set from a config reply in MyAccountFragment; entry 0 holds the image address and entry 1
	 * the upload address.
	 */
	private List<ConfigBean> listConfigBeans;
	
	public CacheBean() {
	}
	/**
	 * The Context argument is not used, so this builds the same empty cache as the no-argument
	 * constructor.
	 */
	public CacheBean(Context context) {
	}
	public LoginResult getLoginResult() {
		return loginResult;
	}
	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
	}
	public SweepResult getSweepResult() {
		return sweepResult;
	}
	public void setSweepResult(SweepResult sweepResult) {
		this.sweepResult = sweepResult;
	}
	public UserLocation getUserLocation() {
		return userLocation;
	}
	public void setUserLocation(UserLocation userLocation) {
		this.userLocation = userLocation;
	}
	public List<JmsBean> getListJmsBeansForType() {
		return listJmsBeansForType;
	}
	public void setListJmsBeansForType(List<JmsBean> listJmsBeansForType) {
		this.listJmsBeansForType = listJmsBeansForType;
	}
	public void setListConfigBeans(List<ConfigBean> listConfigBeans) {
		this.listConfigBeans = listConfigBeans;
	}

}
