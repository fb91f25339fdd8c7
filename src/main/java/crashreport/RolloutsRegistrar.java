/*
 * Hooks a RolloutsSubscriber built from UserMetadata into a component that arrives later through a
 * Deferred. Once a provider is available, its object is cast to ResultCallback and given the key
 * "firebase" and the subscriber. With null metadata, only a warning is logged and nothing is
 * registered.
 */
package crashreport;

import metadata.UserMetadata;

import app.callbacks.ResultCallback;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public class RolloutsRegistrar {

  private final Deferred deferred;

  public RolloutsRegistrar(Deferred deferred) {
    this.deferred = deferred;
  }

  public void registerRollouts(UserMetadata userMetadata) {
    if (userMetadata == null) {
      Logger.getInstance().warn("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }

    RolloutsSubscriber subscriber = new RolloutsSubscriber(userMetadata);
    deferred.whenAvailable(provider -> RolloutsRegistrar.registerSubscriber(subscriber, provider));
  }

  private static void registerSubscriber(RolloutsSubscriber subscriber, Provider provider) {
    ((ResultCallback) provider.get()).onResult("firebase", subscriber);
    Logger.getInstance().debug("Registering RemoteConfig Rollouts subscriber");
  }
}
