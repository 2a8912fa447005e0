/*
 * Callback base for NotificationService.preProccess. Callers set requestType before passing it in;
 * when left unset it is 0.
 */
package com.minelin.cfb.xmpp;

/**
 * Passed to NotificationService.preProccess. Both callbacks arrive on the main thread, exactly
 * one of them per call.
 */
public abstract class PreProccessListener {

	/**
	 * 0 不做任何处理 (ensure a session), 1 relogin as the stored member, 4 register,
	 * 5 relogin as the account just registered, 6 resend the login-success broadcast.
	 */
	public int requestType;

	public abstract void preProccessDone();

	/**
	 * @param failType 101 no network, 102 XMPP login failed or timed out
	 */
	public abstract void preProccessFailed(int failType);
}
