/*
 * Assembles the onboarding object graph by hand. The builder takes one OnboardingModule, the
 * constructor turns it into seven module-backed providers, and those feed a ScopedProvider-wrapped
 * factory that getPresenter reads from. setModule has to be called before build.
 */
package onboarding.di;

import javax.inject.Provider;

import com.lanretix.android.welsavio.di.internal.ComponentBuilderChecks;
import com.lanretix.android.welsavio.di.internal.ScopedProvider;
import onboarding.module.ApiModule_SchedulerFactory;
import onboarding.module.ClientModule_ResolverFactory;
import onboarding.module.ConsentStoreModule_SourceFactory;
import onboarding.module.OnboardingModule;
import onboarding.module.PreferencesModule_SettingsFactory;
import onboarding.module.RepositoryModule_RepositoryFactory;
import onboarding.module.ResourceModule_LoaderFactory;
import onboarding.module.SchedulerModule_CacheFactory;
import perf.init.OnboardingPresenter;
import perf.init.PerfComponentFactory;

public final class OnboardingComponentImpl implements OnboardingComponent {
  /**
   * Each provider field is a raw type and is assigned once in initialize; until then it is null.
   */
  private Provider sourceProvider;

  private Provider cacheProvider;

  private Provider repositoryProvider;

  private Provider schedulerProvider;

  private Provider resolverProvider;

  private Provider loaderProvider;

  private Provider settingsProvider;

  private Provider presenterProvider;

  private OnboardingComponentImpl(OnboardingModule onboardingModuleParam) {

    initialize(onboardingModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The seven module providers are assigned before presenterProvider because
   * PerfComponentFactory.create receives them as arguments; reordering would hand it null fields.
   */
  private void initialize(final OnboardingModule onboardingModuleParam) {
    this.sourceProvider = ConsentStoreModule_SourceFactory.create(onboardingModuleParam);
    this.cacheProvider = SchedulerModule_CacheFactory.create(onboardingModuleParam);
    this.repositoryProvider = RepositoryModule_RepositoryFactory.create(onboardingModuleParam);
    this.schedulerProvider = ApiModule_SchedulerFactory.create(onboardingModuleParam);
    this.resolverProvider = ClientModule_ResolverFactory.create(onboardingModuleParam);
    this.loaderProvider = ResourceModule_LoaderFactory.create(onboardingModuleParam);
    this.settingsProvider = PreferencesModule_SettingsFactory.create(onboardingModuleParam);
    this.presenterProvider = ScopedProvider.wrap(PerfComponentFactory.create(sourceProvider, cacheProvider, repositoryProvider, schedulerProvider, resolverProvider, loaderProvider, settingsProvider));
  }

  @Override
  public OnboardingPresenter getPresenter() {
    // The Provider fields are raw types, so get() returns Object and the cast is required.
    return (OnboardingPresenter) presenterProvider.get();
  }

  public static final class Builder {
    private OnboardingModule onboardingModule;

    private Builder() {
    }

    /**
     * Stores the module after checkNotNull and returns the builder so calls can be chained.
     */
    public Builder setModule(OnboardingModule module) {
      this.onboardingModule = ComponentBuilderChecks.checkNotNull(module);
      return this;
    }

    public OnboardingComponent build() {
      // The stored module goes through checkBuilderRequirement before construction, so calling
      // build without setModule reaches that check with a null module.
      ComponentBuilderChecks.checkBuilderRequirement(onboardingModule, OnboardingModule.class);
      return new OnboardingComponentImpl(onboardingModule);
    }
  }
}
