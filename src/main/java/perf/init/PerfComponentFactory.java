/*
 * Supplies OnboardingPresenter instances from seven injected providers. get() pulls one value from
 * each provider, casts it to the matching constructor parameter type and builds a new presenter
 * through newInstance. newInstance can also be called directly with ready values, bypassing the
 * providers.
 */
package perf.init;

import U1.f_2;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.config.a_2;
import com.google.firebase.perf.session.SessionManager;

import javax.inject.Provider;

import w2.b_2;
import x2.e_2;

public final class PerfComponentFactory implements Provider {
    private final Provider appProvider;
    private final Provider configProvider;
    private final Provider installationsProvider;
    private final Provider remoteConfigProvider;
    private final Provider secondaryTransportProvider;
    private final Provider sessionManagerProvider;
    private final Provider transportProvider;

    /**
     * Arguments are positional: the second provider fills the first transport slot and the fourth
     * fills the second one, matching newInstance's parameter order.
     */
    public PerfComponentFactory(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7) {
        this.appProvider = provider;
        this.transportProvider = provider2;
        this.installationsProvider = provider3;
        this.secondaryTransportProvider = provider4;
        this.remoteConfigProvider = provider5;
        this.configProvider = provider6;
        this.sessionManagerProvider = provider7;
    }

    public static PerfComponentFactory create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7) {
        return new PerfComponentFactory(provider, provider2, provider3, provider4, provider5, provider6, provider7);
    }

    public static OnboardingPresenter newInstance(f_2 firebaseApp, b_2 transportFactory, e_2 installationIdProvider, b_2 transportFactory2, RemoteConfigManager remoteConfigManager, a_2 configResolver, SessionManager sessionManager) {
        return new OnboardingPresenter(firebaseApp, transportFactory, installationIdProvider, transportFactory2, remoteConfigManager, configResolver, sessionManager);
    }

    @Override
    public OnboardingPresenter get() {
        // Each call asks every provider again and returns a new presenter. A provider that yields
        // the wrong type fails with a ClassCastException at its cast.
        return newInstance((f_2) this.appProvider.get(), (b_2) this.transportProvider.get(), (e_2) this.installationsProvider.get(), (b_2) this.secondaryTransportProvider.get(), (RemoteConfigManager) this.remoteConfigProvider.get(), (a_2) this.configProvider.get(), (SessionManager) this.sessionManagerProvider.get());
    }
}
