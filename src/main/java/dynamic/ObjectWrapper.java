/*
 * Binder interface under a fixed descriptor. asInterface returns null for a null binder, the local
 * object when one is registered under that descriptor, and otherwise a proxy over the binder.
 */
package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import ipc.BaseBinderStub;

public interface ObjectWrapper extends IInterface {
  public static abstract class Stub extends BaseBinderStub implements ObjectWrapper {
    public static ObjectWrapper asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      return (iInterface instanceof ObjectWrapper) ? (ObjectWrapper)iInterface : new ObjectWrapperProxy(binder);
    }
    
    public Stub() {
      super("com.google.android.gms.dynamic.IObjectWrapper");
    }
  }
}
