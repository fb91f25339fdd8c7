package com.lanretix.android.welsavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.modules.ModuleType;

/**
 * The file information load service and its callback across a binder: what the proxy writes is
 * what the stub reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileInfoLoadBinderTest {

    /** A binder in another "process": no local interface, so asInterface hands out the proxy. */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    private static class RecordingCallback extends IFileInfoLoadServiceCallback.Stub {
        int result = -1;
        BRTargetFileInfo info;
        ErrorInfo error;
        List moduleList;

        @Override
        public void onFileInfoLoaded(BRTargetFileInfo targetFileInfo, String progress) {
        }

        @Override
        public void onFileListLoaded(List moduleList) {
            this.moduleList = moduleList;
        }

        @Override
        public void onFileInfoResult(int result, BRTargetFileInfo targetFileInfo, ErrorInfo info) {
            this.result = result;
            this.info = targetFileInfo;
            this.error = info;
        }
    }

    @Test
    public void resultReachesTheCallbackWithItsFileInfo() throws RemoteException {
        RecordingCallback client = new RecordingCallback();
        IFileInfoLoadServiceCallback proxy = IFileInfoLoadServiceCallback.Stub.asInterface(remote(client));
        BRTargetFileInfo sent = new BRTargetFileInfo();
        sent.addType(ModuleType.CALENDAR);
        sent.addType(ModuleType.ADDRESS_BOOK);
        sent.putInfo(ModuleType.CALENDAR, new BRInfo(300L, 3));
        sent.putInfo(ModuleType.ADDRESS_BOOK, new BRInfo(20L, 2));

        proxy.onFileInfoResult(1, sent, new ErrorInfo());
        proxy.onFileListLoaded(new ArrayList<>(Arrays.asList("IMAGE", "SMS")));

        assertEquals(1, client.result);
        assertEquals(Arrays.asList(ModuleType.CALENDAR, ModuleType.ADDRESS_BOOK), client.info.getOrder());
        assertEquals(300L, client.info.getInfo(ModuleType.CALENDAR).getSize());
        assertEquals(2, client.info.getInfo(ModuleType.ADDRESS_BOOK).getCount());
        assertNotNull(client.error);
        assertEquals(Arrays.asList("IMAGE", "SMS"), client.moduleList);
    }

    @Test
    public void serviceCallsCarryArgumentsAndAnswers() throws RemoteException {
        final List<Object> received = new ArrayList<>();
        final IFileInfoLoadServiceCallback[] registered = new IFileInfoLoadServiceCallback[1];
        IFileInfoLoadService.Stub service = new IFileInfoLoadService.Stub() {
            @Override
            public boolean isRunning() {
                return true;
            }

            @Override
            public void registerCallback(IFileInfoLoadServiceCallback callback) {
                registered[0] = callback;
            }

            @Override
            public void unregisterCallback(IFileInfoLoadServiceCallback callback) {
            }

            @Override
            public boolean fetchFileList(List moduleTypeStringList) {
                received.addAll(moduleTypeStringList);
                return moduleTypeStringList.contains("VIDEO");
            }
        };
        IFileInfoLoadService proxy = IFileInfoLoadService.Stub.asInterface(remote(service));
        RecordingCallback client = new RecordingCallback();

        assertTrue(proxy.isRunning());
        assertTrue(proxy.fetchFileList(new ArrayList<>(Arrays.asList("IMAGE", "VIDEO"))));
        assertEquals(Arrays.asList("IMAGE", "VIDEO"), received);
        proxy.registerCallback(client);
        assertSame(client, registered[0]);
    }
}
