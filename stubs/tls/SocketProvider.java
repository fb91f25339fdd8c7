package tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the TLS socket adapter type of the HTTP client's platform layer, which the served
 * OkHttp 3.14.9 doesn't have: tells whether it handles a socket, configures its TLS extensions and
 * reads the protocol chosen.
 */
public interface SocketProvider {
    boolean matchesSocket(SSLSocket sslSocket);

    String getSelectedProtocol(SSLSocket sslSocket);

    boolean isSupported();

    void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols);
}
