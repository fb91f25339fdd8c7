/*
 * A SocketProvider that hands work to a provider the factory builds for the first socket it
 * accepts. matchesSocket only asks the factory. getSelectedProtocol and configureTlsExtensions
 * return null or do nothing until a delegate exists. Once built, the delegate serves every later
 * socket without the factory's matches check, and getDelegate's lock ensures at most one is
 * created. isSupported is always true, since support is judged per socket.
 */
package tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;

public final class DeferredSocketAdapter implements SocketProvider {

    private final SocketAdapterFactory socketAdapterFactory;

    private SocketProvider delegate;

    public interface SocketAdapterFactory {
        boolean matches(SSLSocket sslSocket);

        SocketProvider create(SSLSocket sslSocket);
    }

    public DeferredSocketAdapter(SocketAdapterFactory socketAdapterFactory) {
        Intrinsics.checkNotNullParameter(socketAdapterFactory, "socketAdapterFactory");
        this.socketAdapterFactory = socketAdapterFactory;
    }

    // Creates the delegate lazily, on the first socket the factory accepts.
    private final synchronized SocketProvider getDelegate(SSLSocket sslSocket) {
        if (this.delegate == null && this.socketAdapterFactory.matches(sslSocket)) {
            this.delegate = this.socketAdapterFactory.create(sslSocket);
        }
        return this.delegate;
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        return this.socketAdapterFactory.matches(sslSocket);
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        SocketProvider delegate = getDelegate(sslSocket);
        if (delegate != null) {
            return delegate.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        SocketProvider delegate = getDelegate(sslSocket);
        if (delegate != null) {
            delegate.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }
}
