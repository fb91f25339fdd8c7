/*
 * Acts as a NativeComponent before the real one has been delivered through a Firebase Deferred.
 * The constructor registers a callback that stores the delivered component in an AtomicReference.
 * Until then, the query methods answer false and getSessionFiles returns a no-op object.
 * openSession does not read that reference; it queues on the Deferred itself, so a session opened
 * early is still opened on the real component once it arrives.
 */
package crashreport;

import reportmodel.DeviceInfo;
import reportmodel.ReportModel;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * {@link NativeComponent} that forwards to the component delivered through the {@link Deferred}
 * once it is available.
 */
public final class NativeCrashHandler implements NativeComponent {

  /**
   * One shared instance, returned whenever no component has been stored yet.
   */
  private static final NativeSessionFiles NO_OP_SESSION_FILES = new NoOpSessionFiles();
  /**
   * Null until onNativeComponentAvailable runs; each method reads it once into a local, so callers
   * switch to the real component without locking.
   */
  private final AtomicReference<NativeComponent> nativeComponent = new AtomicReference<>(null);
  private final Deferred<NativeComponent> deferred;

  public NativeCrashHandler(Deferred<NativeComponent> deferred) {
    this.deferred = deferred;
    deferred.whenAvailable(this::onNativeComponentAvailable);
  }

  private void onNativeComponentAvailable(Provider<NativeComponent> provider) {
    Logger.getInstance().debug("Crashlytics native component now available.");
    this.nativeComponent.set(provider.get());
  }

  private static void openNativeSession(
      String sessionId, String generator, long startedAt, DeviceInfo deviceInfo, Provider<NativeComponent> provider) {
    provider.get().openSession(sessionId, generator, startedAt, deviceInfo);
  }

  @Override
  public NativeSessionFiles getSessionFiles(String sessionId) {
    NativeComponent nativeComponent = this.nativeComponent.get();
    return nativeComponent == null ? NO_OP_SESSION_FILES : nativeComponent.getSessionFiles(sessionId);
  }

  @Override
  public boolean isAvailable() {
    NativeComponent nativeComponent = this.nativeComponent.get();
    return nativeComponent != null && nativeComponent.isAvailable();
  }

  @Override
  public boolean hasSession(String sessionId) {
    NativeComponent nativeComponent = this.nativeComponent.get();
    return nativeComponent != null && nativeComponent.hasSession(sessionId);
  }

  @Override
  public void openSession(
      String sessionId, String sessionGenerator, long startedAtSeconds, DeviceInfo deviceInfo) {
    Logger.getInstance()
        .info("Deferring native open session: " + sessionId);
    deferred.whenAvailable((p) ->
        openNativeSession(sessionId, sessionGenerator, startedAtSeconds, deviceInfo, p));
  }

  /**
   * Every getter returns null, so callers of getSessionFiles must handle null files and a null
   * payload.
   */
  private static final class NoOpSessionFiles implements NativeSessionFiles {
    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public File getSessionFile() {
      return null;
    }

    @Override
    public ReportModel.Payload getPayload() {
      return null;
    }

    @Override
    public File getSessionIndexFile() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }
  }
}
