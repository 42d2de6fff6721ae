/*
 * Operations the bound transfer service exposes: refresh or read the server's address info, check
 * it runs, register connections.
 */
package com.quavetia.app.transfer.service.transfer;

import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;

public interface ITransferService {

    ServerInfo refreshKey();

    ServerInfo getKey();

    boolean isRunning();

    void waitForSessionBuildRequest(BuildConnection connection);

}
