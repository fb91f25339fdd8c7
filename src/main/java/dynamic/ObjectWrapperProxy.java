/*
 * Client-side ObjectWrapper over a binder, using the same descriptor as Stub.
 */
package dynamic;

import android.os.IBinder;

import ipc.BaseBinderProxy;

public final class ObjectWrapperProxy extends BaseBinderProxy implements ObjectWrapper {
  ObjectWrapperProxy(IBinder binder) {
    super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
  }
}
