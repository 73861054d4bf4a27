/*
 * Wraps the platform's default TLS socket factory so that each socket it creates is, when it is an
 * SSLSocket, limited to the TLSv1.1 and TLSv1.2 protocols. The package-private constructor builds
 * the delegate once; every createSocket overload forwards to the delegate and passes the result
 * through applyTlsProtocols, while cipher suite queries go straight to the delegate unchanged.
 */
package com.selrator.coreEngine.support;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    TlsSocketFactory() throws
            KeyManagementException, NoSuchAlgorithmException {

        // configure the SSLContext with the platform's default trust managers
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key and trust managers make the context use the default ones from the installed
        // security providers.
        ctx.init(null, null, new SecureRandom());

        delegate = ctx.getSocketFactory();
    }

    private Socket applyTlsProtocols(Socket socket) {
        // Plain sockets and null are returned unchanged.
        if (null != socket && socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // This replaces the socket's enabled protocol list; SSLSocket throws
            // IllegalArgumentException if the platform supports neither name.
            sslSocket.setEnabledProtocols(new String[]{ "TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    /**
     * The socket is unconnected here, so the protocol list is set before any handshake.
     */
    public Socket createSocket() throws IOException {
        return applyTlsProtocols(delegate.createSocket());
    }

    public Socket createSocket(String host, int port) throws IOException {
        return applyTlsProtocols(delegate.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException {
        return applyTlsProtocols(delegate.createSocket(host, port, localHost,
                                                       localPort));
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return applyTlsProtocols(delegate.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException {
        return applyTlsProtocols(delegate.createSocket(address, port,
                                                       localAddress, localPort));
    }

    /**
     * Layers TLS over the existing socket s; autoClose decides whether closing the returned socket
     * also closes s.
     */
    public Socket createSocket(Socket s, String host, int port,
            boolean autoClose) throws IOException {
        return applyTlsProtocols(delegate.createSocket(s, host, port,
                                                       autoClose));
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
