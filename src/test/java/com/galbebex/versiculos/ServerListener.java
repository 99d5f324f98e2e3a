package com.galbebex.versiculos;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;
import standin.StandInServer;

/**
 * Starts the stand-in https://api.example / https://quotes.example server (stubs/server) for the
 * whole test run. Registered in pom.xml as surefire listener; enabled by
 * -Dtest.server.keystore=... (see build.sh). It must start here, before Robolectric puts Conscrypt
 * first among the security providers: a JDK HttpsServer whose SunJSSE initialises after that
 * resets every connection.
 */
public class ServerListener extends RunListener {
    private StandInServer server;

    @Override public void testRunStarted(Description d) throws Exception {
        String ks = System.getProperty("test.server.keystore");
        if (ks == null) return;
        server = StandInServer.start(ks);
    }

    @Override public void testRunFinished(Result r) {
        if (server != null) server.stop();
    }
}
