/*
 * Keeps, per task id, a list of the activities currently alive, so that an activity can later send
 * its task back to the earliest one recorded. onActivityCreated and onActivityDestroyed are meant
 * to be called in pairs from activity lifecycle callbacks. They add and remove entries in one
 * shared static map, synchronize on that map, and drop a task's list once it is empty.
 * moveTopActivity reads the first entry of the caller's task under the same lock, then starts that
 * class outside the lock with FLAG_ACTIVITY_CLEAR_TOP. isAppInForeground stands apart and asks the
 * system for process importance.
 */
package com.lanretix.android.welsavio.commons;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.contacts.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class ActivityStackManager {
	private static final String TAG = "q0";
	/**
	 * Maps a task id to its activities in creation order, so index 0 is the earliest one still
	 * alive. Every access, dumpStacks included, happens inside synchronized (stacksByTask),
	 * because neither HashMap nor ArrayList is thread-safe.
	 */
	private static final Map<Integer, ArrayList<ActivityStackEntry>> stacksByTask = new HashMap<>();

	static String getTag() {
		return TAG;
	}

	public static void onActivityCreated(Activity activity) {
		ArrayList<ActivityStackEntry> stack;
		synchronized (stacksByTask) {
			final int taskId = activity.getTaskId();
			stack = stacksByTask.get(taskId);

			if (stack == null) {
				DebugLog.d(TAG, "[createActivity] create new tid=" + taskId);
				stack = new ArrayList<>();
				stacksByTask.put(taskId, stack);
			}

			// A second create for the same instance is only logged, so each live activity appears
			// at most once in its task's list.
			ActivityStackEntry exists = findStack(stack, activity);
			if (exists != null) {
				DebugLog.warn(TAG, "[createActivity] too many create " + Integer.toHexString(activity.hashCode()) + ": " + activity.getComponentName().getClassName());
			} else {
				DebugLog.d(TAG, "[createActivity] tid=" + taskId + " add stack");
				stack.add(new ActivityStackEntry(activity));
			}

			dumpStacks("[createActivity]");
		}
	}

	public static void onActivityDestroyed(Activity activity) {
		ArrayList<ActivityStackEntry> stack;
		synchronized (stacksByTask) {
			final int taskId = activity.getTaskId();
			stack = stacksByTask.get(taskId);

			if (stack == null) {
				DebugLog.info(TAG, "[destroyActivity] not exists tid=" + taskId);
			} else {
				ActivityStackEntry exists = findStack(stack, activity);
				if (exists == null) {
					DebugLog.warn(TAG, "[destroyActivity] not exists " + Integer.toHexString(activity.hashCode()) + ": " + activity.getComponentName().getClassName());
				} else {
					DebugLog.d(TAG, "[destroyActivity] tid=" + taskId + " remove stack: " +
						Integer.toHexString(activity.hashCode()) + ": " + activity.getComponentName().getClassName());
					stack.remove(exists);

					// Empty lists are removed, so the map holds only tasks with live activities
					// and a later create for the same id starts a fresh list.
					if (stack.isEmpty()) {
						DebugLog.d(TAG, "[destroyActivity] remove tid=" + taskId);
						stacksByTask.remove(taskId);
					}
				}
			}

			dumpStacks("[destroyActivity]");
		}
	}

	/**
	 * Call only with the stacksByTask lock held: it iterates the shared map, and a change from
	 * another thread during the loop could throw ConcurrentModificationException.
	 */
	private static void dumpStacks(String msg) {
		for (int taskId : stacksByTask.keySet()) {
			StringBuilder sb = new StringBuilder();
			sb.append("\n\ttid=").append(taskId);

			ArrayList<ActivityStackEntry> stack = stacksByTask.get(taskId);
			if (stack != null) {
				for (ActivityStackEntry entry : stack) {
					sb.append("\n\t\t").append(Integer.toHexString(entry.hashCode)).append(": ").append(entry.className);
				}
			}

			DebugLog.d(TAG, msg + " dumpStack" + sb);
		}
	}

	/**
	 * A linear search that matches on hash code plus class name rather than object identity,
	 * because entries keep no reference to the activity.
	 */
	private static ActivityStackEntry findStack(ArrayList<ActivityStackEntry> stack, Activity activity) {
		for (ActivityStackEntry entry : stack) {
			if (entry.matches(activity)) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Stops at the first running process whose package list contains the fixed package name and
	 * returns true only if that process is IMPORTANCE_FOREGROUND. Later processes are not checked.
	 * Returns false when the list is null or no process matches.
	 */
	public static boolean isAppInForeground(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();

		if (processList != null) {
			for (ActivityManager.RunningAppProcessInfo process_info : processList) {
				if (process_info.pkgList != null) {
					for (String pkg : process_info.pkgList) {
						if ("com.lanretix.android.welsavio".equals(pkg)) {
							return process_info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Starts the earliest recorded activity of the caller's task again with
	 * FLAG_ACTIVITY_CLEAR_TOP, which lets the system finish the activities above it. Nothing
	 * starts when the task is unknown or its list is empty. Example: a task holding [Main,
	 * Detail], called from Detail, starts Main; called from Main itself, it also copies Main's
	 * current extras.
	 */
	public static void moveTopActivity(Activity activity) {
		String className, topClassName = null;

		className = activity.getComponentName().getClassName();
		final int taskId = activity.getTaskId();

		DebugLog.d(TAG, "[moveTopActivity] tid=" + taskId + " activity class=" + className);

		synchronized (stacksByTask) {
			dumpStacks("[moveTopActivity]");

			ArrayList<ActivityStackEntry> stack = stacksByTask.get(taskId);
			if (stack == null) {
				DebugLog.info(TAG, "[checkTopActivity] not exists tid=" + taskId);
			} else {
				// Despite the name top, index 0 is the first entry added, which is the bottom of
				// the recorded stack.
				ActivityStackEntry top = stack.isEmpty() ? null : stack.get(0);
				if (top == null) {
					DebugLog.warn(TAG, "[checkTopActivity] not exists " + Integer.toHexString(activity.hashCode()) + ": " + activity.getComponentName().getClassName());
				} else {
					DebugLog.d(TAG, "[checkTopActivity] tid=" + taskId + ": " +
						Integer.toHexString(activity.hashCode()) + ": " + activity.getComponentName().getClassName());
					topClassName = top.className;
				}
			}
		}

		// Only the class name is copied out of the locked block, so startActivity runs without
		// holding the lock.
		if (StringUtils.isNotEmpty(topClassName)) {
			Intent intent = new Intent();
			intent.setClassName(activity, topClassName);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Extras are carried over only when the caller is the same class it restarts, so that
			// activity keeps its current input.
			if (TextUtils.equals(className, topClassName)) {
				Intent orig = activity.getIntent();
				Bundle extras = (orig == null ? null: orig.getExtras());
				if (extras != null) {
					intent.putExtras(extras);
				}
			}

			DebugLog.d(TAG, "[moveTopActivity] start clear top");
			StorageUtils.dumpIntent(TAG, intent);
			activity.startActivity(intent);
		}
	}

	/**
	 * Identifies an activity by the class name and hashCode captured at creation, so the manager
	 * never holds the activity itself. Two live instances collide only if both values match.
	 */
	private static class ActivityStackEntry {
		String className;
		int hashCode;

		ActivityStackEntry(Activity activity) {
			className = activity.getComponentName().getClassName();
			hashCode = activity.hashCode();

			DebugLog.d(TAG, "[ActivityStack] " + Integer.toHexString(hashCode) + ": " + className);
		}

		boolean matches(Activity activity) {
			return activity.hashCode() == hashCode && TextUtils.equals(activity.getComponentName().getClassName(), className);
		}
	}
}
