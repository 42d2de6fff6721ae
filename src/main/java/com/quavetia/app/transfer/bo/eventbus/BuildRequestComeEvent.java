/*
 * Wraps a BuildConnection in an event and posts it sticky on the default EventBus, so a subscriber
 * that registers later still receives the latest request.
 */
package com.quavetia.app.transfer.bo.eventbus;

import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;

import org.greenrobot.eventbus.EventBus;

public class BuildRequestComeEvent {
    public final BuildConnection connection;

    public BuildRequestComeEvent(BuildConnection connection) {
        this.connection = connection;
    }

    public static void notifyBuildRequestComeEvent(BuildConnection connection) {
        EventBus.getDefault().postSticky(new BuildRequestComeEvent(connection));
    }
}
