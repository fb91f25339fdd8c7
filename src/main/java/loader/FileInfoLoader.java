package loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FragmentHost;
import com.lanretix.android.welsavio.services.FileInfoLoadService;
import com.lanretix.android.welsavio.services.IFileInfoLoadService;
import com.lanretix.android.welsavio.services.IFileInfoLoadServiceCallback;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.backup.modules.ModuleType;

/**
 * Follows one file information load service for a screen: binds the service its callback names,
 * listens to the service's progress and result, and keeps the request that was last accepted so a
 * retry can hand it back. The screen starts the service itself when start accepts a request, or
 * when onInfoUpdated reports the bound service idle.
 */
public class FileInfoLoader {

    /**
     * One load request: the module type names to load and the request code the screen uses for
     * it.
     */
    public static class LoadInfo {
        public final ArrayList modules;
        public final int requestCode;

        public LoadInfo(ArrayList modules, int requestCode) {
            this.modules = modules;
            this.requestCode = requestCode;
        }

        @Override
        public String toString() {
            return "LoadInfo{modules=" + modules + ", requestCode=" + requestCode + '}';
        }
    }

    /**
     * The screen's side of the load. Every call arrives on the main thread.
     */
    public abstract static class LoaderCallback {
        final FragmentHost host;
        final Class serviceClass;

        protected LoaderCallback(FragmentHost host, Class serviceClass) {
            this.host = host;
            this.serviceClass = serviceClass;
        }

        /** A request was accepted and is now the current one. */
        protected abstract void onInfoAdded(LoadInfo info);

        /** The service is bound and not loading the current request: the screen starts it. */
        protected abstract void onInfoUpdated(LoadInfo info);

        /** The service listed the modules it will load. */
        protected abstract void onInfoListLoaded(List list);

        /** The file information of one module is in. */
        protected abstract void onModuleLoaded(BRTargetFileInfo info, ModuleType type);

        /** The load ended; error is true when it failed or was stopped. */
        protected abstract void onLoadFinished(BRTargetFileInfo info, boolean error, ErrorInfo errorInfo);

        @Override
        public String toString() {
            return "LoaderCallback{service=" + (serviceClass == null ? null : serviceClass.getSimpleName()) + '}';
        }
    }

    private final FragmentHost host;
    private final LoaderCallback callback;
    private final int requestCode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadInfo current = null;
    private IFileInfoLoadService service = null;
    private boolean bound = false;

    private final IFileInfoLoadServiceCallback.Stub serviceCallback = new IFileInfoLoadServiceCallback.Stub() {
        @Override
        public void onFileInfoLoaded(BRTargetFileInfo targetFileInfo, String progress) {
            handler.post(() -> callback.onModuleLoaded(targetFileInfo, toModuleType(progress)));
        }

        @Override
        public void onFileListLoaded(List moduleList) {
            handler.post(() -> callback.onInfoListLoaded(moduleList));
        }

        @Override
        public void onFileInfoResult(int result, BRTargetFileInfo targetFileInfo, ErrorInfo info) {
            // 0 is a finished load, 1 a failure and 2 a stop.
            handler.post(() -> callback.onLoadFinished(targetFileInfo, result != 0, info));
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IFileInfoLoadService.Stub.asInterface(binder);
            try {
                service.registerCallback(serviceCallback);
                LoadInfo info = current;
                // A service already loading these modules reports to the registered callback;
                // otherwise the screen is told to start the load.
                if (info != null && !service.fetchFileList(info.modules)) {
                    callback.onInfoUpdated(info);
                }
            } catch (Throwable e) {
                DebugLog.error(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * requestCode identifies this loader's own dialogs to the screen.
     */
    public FileInfoLoader(FragmentHost host, LoaderCallback callback, int requestCode) {
        this.host = host;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Accepts the request as the current one and binds the service. True tells the caller to
     * start the load now; false means the bound service is already loading these modules and its
     * results will arrive through the callback.
     */
    public boolean start(LoadInfo info) {
        if (info == null) {
            return false;
        }
        current = info;
        callback.onInfoAdded(info);
        IFileInfoLoadService running = service;
        if (running != null) {
            try {
                if (running.fetchFileList(info.modules)) {
                    return false;
                }
            } catch (Throwable e) {
                DebugLog.error(e);
            }
            return true;
        }
        bind();
        return true;
    }

    /**
     * Hands the current request, if any, to the consumer; a retry goes through here.
     */
    public void fetchInfo(Consumer<LoadInfo> consumer) {
        LoadInfo info = current;
        if (info != null && consumer != null) {
            consumer.accept(info);
        }
    }

    /**
     * After a failed load: the service is let go, and the request is kept for fetchInfo.
     */
    public void onLoadError() {
        release();
    }

    /**
     * Forgets the current request.
     */
    public void clear() {
        current = null;
    }

    /**
     * Stops the service's load and forgets the request.
     */
    public void cancel() {
        Context context = host.asContext();
        if (context != null && callback.serviceClass != null) {
            FileInfoLoadService.stopServiceByClass(context, callback.serviceClass);
        }
        clear();
    }

    /**
     * Unregisters from the service and unbinds it.
     */
    public void release() {
        IFileInfoLoadService running = service;
        if (running != null) {
            try {
                running.unregisterCallback(serviceCallback);
            } catch (Throwable e) {
                DebugLog.error(e);
            }
        }
        service = null;
        if (bound) {
            bound = false;
            Context context = host.asContext();
            if (context != null) {
                try {
                    context.unbindService(connection);
                } catch (Throwable e) {
                    DebugLog.error(e);
                }
            }
        }
    }

    /**
     * The screen is going away: released and the request forgotten.
     */
    public void destroy() {
        release();
        clear();
    }

    private void bind() {
        Context context = host.asContext();
        if (bound || context == null || callback.serviceClass == null) {
            return;
        }
        try {
            bound = context.bindService(new Intent(context, callback.serviceClass), connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            DebugLog.error(e);
        }
    }

    private static ModuleType toModuleType(String name) {
        if (name == null) {
            return null;
        }
        try {
            return ModuleType.valueOf(name);
        } catch (IllegalArgumentException e) {
            DebugLog.warn(e);
            return null;
        }
    }
}
