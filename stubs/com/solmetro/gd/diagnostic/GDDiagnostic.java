// Stand-in for the container SDK: reachability checks. An application server is checked with a
// plain TCP connect; there is no management console here.
package com.solmetro.gd.diagnostic;

import com.solmetro.gd.GDAndroid;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GDDiagnostic {
    public static final GDDiagnostic INSTANCE = new GDDiagnostic();

    public GDDiagnosticReachabilityListener listener;
    public final AtomicInteger requestIds = new AtomicInteger();

    public static GDDiagnostic getInstance() {
        return INSTANCE;
    }

    public void setReachabilityListener(GDDiagnosticReachabilityListener listener) {
        this.listener = listener;
    }

    public int checkApplicationServerReachability(String server, int port, boolean checkSsl, boolean viaProxy, int timeoutSeconds) {
        final int requestId = requestIds.incrementAndGet();
        new Thread(() -> {
            String result;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(server, port), timeoutSeconds * 1000);
                result = "DIAG_OK";
            } catch (Exception e) {
                result = "DIAG_ERR_UNREACHABLE";
            }
            GDDiagnosticReachabilityListener l = listener;
            if (l != null) {
                l.onReachabilityResult(new GDDiagnosticReachabilityResult(requestId,
                        "{\"Diagnostic Result\":{\"EnvironmentalError\":\"DIAG_ERR_NONE\",\"Results\":[{\"Result\":\"" + result + "\"}]}}"));
            }
        }).start();
        return requestId;
    }

    public List<Integer> checkManagementConsoleReachability(int timeoutSeconds) {
        return new ArrayList<>();
    }

    public String getCurrentSettings() {
        return String.valueOf(GDAndroid.getInstance().getApplicationPolicy());
    }
}
