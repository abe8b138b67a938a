/*
 * Wraps the socket factory of a newly initialised TLS SSLContext, and limits the protocols of
 * every socket it hands out. Each createSocket overload forwards its arguments to the delegate and
 * passes the result through enableTlsProtocols, while the cipher-suite queries forward unchanged.
 */
package com.prirovel.mobile.verification;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// Enables TLSv1.1 and TLSv1.2 on every socket it creates
final class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null arguments select the default key managers, trust managers and random source, so
        // peers are checked against the platform trust store.
        ssl.init(null, null, null);
        this.delegate = ssl.getSocketFactory();
    }

    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over the already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(s, host, port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTlsProtocols(this.delegate.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTlsProtocols(this.delegate.createSocket(host, port, localHost, localPort));
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTlsProtocols(Socket socket) {
        // setEnabledProtocols replaces the whole list, so any protocol not named here, such as
        // TLSv1, is turned off; it throws IllegalArgumentException if the platform lacks either
        // name.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
