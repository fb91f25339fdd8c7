/*
 * Builds ProcessInfo records for processes running under this app's uid, taken from
 * ActivityManager's running-process list. getSameUidProcesses filters that list by uid and marks
 * as default the process whose name equals the application's processName. getCurrentProcessInfo
 * picks the entry whose pid matches this process. When none matches, it builds a record from the
 * process name instead. The mask-based factory stands in for default arguments.
 */
package crashreport;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import reportmodel.ReportModel.Session.Event.AppInfo.ProcessInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ProcessDetailsProvider {

  public static final ProcessDetailsProvider INSTANCE = new ProcessDetailsProvider();
  
  private ProcessDetailsProvider() {
  }

  // Each set bit in mask replaces the matching argument with its default value.
  public static ProcessInfo createProcessInfoWithDefaults(ProcessDetailsProvider provider, String processName, int pid, int importance, boolean isDefaultProcess, int mask, Object marker) {
    // Bit 2 resets pid, bit 4 importance and bit 8 isDefaultProcess. Mask 12 (4+8) keeps pid but
    // yields importance 0 and false. processName is always kept, and marker is ignored.
    return provider.createProcessInfo(processName,
      (mask & 2) != 0 ? 0 : pid,
      (mask & 4) != 0 ? 0 : importance,
      (mask & 8) != 0 ? false : isDefaultProcess);
  }

  public ProcessInfo createProcessInfo(String processName, int pid, int importance) {
    // Mask 8 forces isDefaultProcess to false, whatever value is passed.
    return createProcessInfoWithDefaults(this, processName, pid, importance, false, 8, null);
  }

  public ProcessInfo createProcessInfo(String processName, int pid, int importance, boolean isDefaultProcess) {
    ProcessInfo processInfo = ProcessInfo.builder()
      .setProcessName(processName)
      .setPid(pid)
      .setImportance(importance)
      .setDefaultProcess(isDefaultProcess)
      .build();
    return processInfo;
  }

  public List<ProcessInfo> getSameUidProcesses(Context context) {
    int uid = context.getApplicationInfo().uid;
    String defaultProcessName = context.getApplicationInfo().processName;
    // "activity" is the value of Context.ACTIVITY_SERVICE; a result that is not an ActivityManager
    // is treated as missing.
    Object systemService = context.getSystemService("activity");
    ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
    List list = activityManager == null ? null : activityManager.getRunningAppProcesses();
    // A null list becomes empty, so the method returns an empty list, never null.
    if (list == null) {
      list = CollectionsKt.emptyList();
    }
    Iterator it = ((Iterable) CollectionsKt.filterNotNull((Iterable) list)).iterator();
    Collection sameUidInfos = new ArrayList();
    while (it.hasNext()) {
      Object next = it.next();
      if (((ActivityManager.RunningAppProcessInfo) next).uid == uid) {
        sameUidInfos.add(next);
      }
    }
    // Initial capacity is the filtered count, because sameUidInfos is a Collection.
    List processes = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) sameUidInfos, 10));
    Iterator sameUidIterator = ((Iterable) sameUidInfos).iterator();
    while (sameUidIterator.hasNext()) {
      ActivityManager.RunningAppProcessInfo running = (ActivityManager.RunningAppProcessInfo) sameUidIterator.next();
      processes.add(ProcessInfo.builder()
        .setProcessName(running.processName)
          .setPid(running.pid)
          .setImportance(running.importance)
          .setDefaultProcess(Intrinsics.areEqual(running.processName, defaultProcessName))
          .build());
    }
    return processes;
  }

  public ProcessInfo getCurrentProcessInfo(Context context) {
    int myPid = android.os.Process.myPid();
    Iterable<ProcessInfo> sameUidProcesses = getSameUidProcesses(context);
    ProcessInfo finalProcess = null;
    for (ProcessInfo process : sameUidProcesses) {
      if (process.getPid() == myPid) {
        finalProcess = process;
        break;
      }
    }
    if (finalProcess == null) {
      // No pid match: the pid is kept, while mask 12 sets importance to 0 and isDefaultProcess to
      // false.
      finalProcess = createProcessInfoWithDefaults(this, getProcessName(), myPid, 0, false, 12, null);
    }
    return finalProcess;
  }

  private String getProcessName() {
    // Tries the API 33 source, then the API 28 one; below API 28, or when the name is null, the
    // empty string is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return android.os.Process.myProcessName();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      String processName = Application.getProcessName();
      if (processName != null) {
        return processName;
      }
    }
    return "";
  }
}
