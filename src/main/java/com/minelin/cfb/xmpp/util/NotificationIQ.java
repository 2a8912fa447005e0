/*
 * Models the notification IQ exchanged with the server: setters fill four optional string fields,
 * and getChildElementXML writes them as children of the notification element, escaping each value
 * for XML. NotificationIQProvider fills the same fields when parsing, so the two must agree on the
 * child names id, iqcode, token and message.
 */
package com.minelin.cfb.xmpp.util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The app's request/reply IQ: {@code <notification xmlns="androidpn:iq:notification">} with
 * id, iqcode, token and message children. message is GBK-URL-encoded JSON.
 */
public class NotificationIQ extends IQ {

	public static final String ELEMENT_NAME = "notification";
	public static final String NAMESPACE = "androidpn:iq:notification";

	private String id;
	private String iqcode;
	private String token;
	private String message;

	/**
	 * The request name: the child &lt;id&gt; if present, else the packet id. Never null.
	 */
	public String getId() {
		if (id != null && id.length() > 0) {
			return id;
		}
		// Falls back to the IQ's packet id when no id child was set. An empty id child counts as
		// absent, so the request name is never blank while a packet id exists.
		String packetId = getPacketID();
		return packetId == null ? "" : packetId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIqcode() {
		return iqcode;
	}

	public void setIqcode(String iqcode) {
		this.iqcode = iqcode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Never null, so URLDecoder in the listener always gets a string.
	 */
	public String getMessage() {
		return message == null ? "" : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// The id and iqcode children are left out when null. token and message are always written,
		// empty when unset, so the receiver always finds both elements.
		if (id != null) {
			buf.append("<id>").append(StringUtils.escapeForXML(id)).append("</id>");
		}
		if (iqcode != null) {
			buf.append("<iqcode>").append(StringUtils.escapeForXML(iqcode)).append("</iqcode>");
		}
		buf.append("<token>").append(token == null ? "" : StringUtils.escapeForXML(token)).append("</token>");
		buf.append("<message>").append(StringUtils.escapeForXML(getMessage())).append("</message>");
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}
}
