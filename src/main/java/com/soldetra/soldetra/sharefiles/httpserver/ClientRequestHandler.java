/*
 * Serves one accepted client connection on a pool thread. It reads the HTTP request line,
 * URL-decodes the path and hands the open streams to RequestRouter by method, or answers 501. Once
 * the streams have been obtained, they and the socket are closed whether or not routing throws.
 */
package com.soldetra.soldetra.sharefiles.httpserver;

import com.soldetra.soldetra.sharefiles.handler.RequestRouter;
import com.soldetra.soldetra.ui.AppLogger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class ClientRequestHandler implements Runnable {

    private final String TAG = getClass().getName();

    private Socket socket;
    private String hostAddress;

    ClientRequestHandler(Socket socket, String hostAddress) {
        this.socket = socket;
        this.hostAddress = hostAddress;
    }

    /**
     * The cleanup sits in finally so the socket is released even when a route throws.
     */
    @Override
    public void run() {
        InputStream inputStream = null;
        DataOutputStream outputStream = null;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        try {
            outputStream = new DataOutputStream(socket.getOutputStream());
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        try {
            handleRequest(hostAddress, inputStream, outputStream);
        } finally {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * deviceId is the client's host address passed from run. Example: "GET /a%20b HTTP/1.1" gives
     * requestType "GET" and requestPath "/a b". A line with fewer than two space-separated parts,
     * such as "" from an empty request, gets a 501.
     */
    private void handleRequest(String deviceId, InputStream inputStream, DataOutputStream outputStream) {
        String requestHeader = HttpUtils.readLine(inputStream);
        AppLogger.NETWORK.debug("requestHeader content : "+requestHeader);
        if (requestHeader == null) {
            return;
        }
        String[] requestHeaderArgs = requestHeader.split(" ");
        if (requestHeaderArgs.length < 2) {
            sendNotImplemented(outputStream);
            return;
        }
        String requestType = requestHeaderArgs[0].toUpperCase();
        String requestPath = requestHeaderArgs[1];
        requestPath = HttpUtils.decodeUrl(requestPath);
        // The method is matched with contains on the upper-cased token, so "post" and "GET" both
        // route.
        if (requestType.contains("POST")) {
            RequestRouter.handleRequest(deviceId, inputStream, outputStream, requestPath);
        } else if (requestType.contains("GET")) {
            RequestRouter.handleGetRequest(deviceId, inputStream, outputStream, requestPath);
        } else {
            sendNotImplemented(outputStream);
        }
    }

    /**
     * With length -1 and a null type, buildHeader emits only the status, Connection and no-cache
     * lines. Write errors are printed, not thrown.
     */
    private void sendNotImplemented(DataOutputStream outputStream) {
        try {
            String responseHeader = HttpUtils.buildHeader(501, -1L, null);
            outputStream.writeBytes(responseHeader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
