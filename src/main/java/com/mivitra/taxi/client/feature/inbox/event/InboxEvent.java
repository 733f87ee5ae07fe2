package com.mivitra.taxi.client.feature.inbox.event;

/**
 * A new inbox message arrived; the unread count in RVSSettingDB has changed.
 */
public class InboxEvent {
}
