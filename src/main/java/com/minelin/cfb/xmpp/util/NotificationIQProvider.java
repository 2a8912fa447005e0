/*
 * Reads a notification child element into a NotificationIQ by walking pull-parser events and
 * passing the text of each known child to the matching setter. Unknown children are skipped.
 */
package com.minelin.cfb.xmpp.util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <notification xmlns="androidpn:iq:notification">}. Smack hands the parser over on
 * the child's start tag and expects it back on the child's end tag; the iq attributes (id, type,
 * to, from) are filled in by Smack afterwards.
 */
public class NotificationIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
		// This is the depth of the notification start tag. Only an end tag at this same depth
		// stops the loop, so the closing tags of the nested children don't end it early.
		int depth = parser.getDepth();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("id".equals(name)) {
					notification.setId(parser.nextText());
				} else if ("iqcode".equals(name)) {
					notification.setIqcode(parser.nextText());
				} else if ("token".equals(name)) {
					notification.setToken(parser.nextText());
				} else if ("message".equals(name)) {
					notification.setMessage(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				// A document that ends before the closing tag also stops the loop, so the method
				// returns instead of spinning.
				break;
			}
		}
		return notification;
	}
}
