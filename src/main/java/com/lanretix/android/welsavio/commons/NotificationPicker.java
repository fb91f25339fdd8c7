/*
 * Holds the server's notifications, filtered and defaulted once at construction. It picks the
 * first entry, after sorting, that suits a requested type. Deposit_Status and Restore accept
 * notification IDs 2 to 7 inclusive. Push instead asks NotificationStore when the ID was last
 * shown. It requires a push flag of 1, a timestamp newer than that time, an elapsed interval and a
 * supported app version.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;

import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse.Response.NotificationInfo;
import com.lanretix.android.welsavio.preferences.NotificationStore;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NotificationPicker {
	private final Context context;
	private final List notifications;
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.JAPAN);

	public enum NotificationType {
		Deposit_Status, Restore, Push
	}

	/**
	 * The array is copied into a LinkedList so invalid entries can be removed while the loop walks
	 * the original array. Valid entries get their defaults filled in place.
	 */
	public NotificationPicker(Context context, NotificationInfo[] infos) {
		this.context = context;
		this.notifications = new LinkedList(Arrays.asList(infos));
		for (final NotificationInfo notificationInfo : infos) {
			if (notificationInfo.isInvalidData()) {
				notifications.remove(notificationInfo);
			} else {
				notificationInfo.setDefaultValue();
			}
		}
	}

	/**
	 * Any type not listed here falls through to true.
	 */
	private boolean isEligible(final NotificationType notificationType, final NotificationInfo info) {
		switch (notificationType) {
			case Deposit_Status:
			case Restore:
				return isNotificationIdInRange(info);
			case Push:
				// A push flag that is not numeric makes parseInt throw out of pickNotification.
				return Integer.parseInt(info.getPushFlag()) == 1 &&
						!isAlreadyRead(info.getNotificationId(), info.getTimestamp(), notificationType) &&
						isIntervalElapsed(info.getNotificationId(), info.getInterval(), notificationType) &&
						isAppVersionSupported(info.getAppVer());
			default:
				break;
		}
		return true;
	}

	private boolean isAppVersionSupported(final String targetVersion) {
		if (StringUtils.isEmpty(targetVersion)) {
			return false;
		}

		try {
			// Supported when the built-in constant is at least targetVersion, since compare gives
			// -1 only when the constant is smaller. An equal or lower target passes, one above it
			// fails, and an empty or unparsable target is unsupported.
			return Integer.compare(1510103, Integer.parseInt(targetVersion)) != -1;
		} catch (Throwable e) {
			DebugLog.logThrowable(e, "targetVersion=" + targetVersion);
		}

		return false;
	}

	/**
	 * Push uses the recorded display time; other types use the hide time.
	 */
	private long getLastShownTime(final String notificationId, final NotificationType notificationType) {
		return notificationType.equals(NotificationType.Push) ? NotificationStore.getInstance(context).getDisplayTime(notificationId, true)
				: NotificationStore.getInstance(context).getHideTime(notificationId);
	}

	/**
	 * Zero means never shown, so unread. Otherwise it counts as read when its timestamp is at or
	 * before the last shown time, and a parse failure also counts as read.
	 */
	private boolean isAlreadyRead(final String notificationId, final String notifyTimeString, final NotificationType notificationType) {
		final long lastShown = getLastShownTime(notificationId, notificationType);
		if (lastShown == 0) {
			return false;
		}

		try {
			final Date lastShownDate = new Date(lastShown);
			final Date notifyTime = dateTimeFormat.parse(notifyTimeString);
			return notifyTime != null && notifyTime.compareTo(lastShownDate) <= 0;
		} catch (final Throwable e) {
			DebugLog.printStackTrace(e);
		}

		return true;
	}

	/**
	 * The interval is in hours, e.g. "24" gives 86,400,000 ms. For a never-shown ID lastShown is
	 * 0, so the whole current epoch time is compared against the interval.
	 */
	private boolean isIntervalElapsed(final String notificationId, final String hours, final NotificationType notificationType) {
		final long now = System.currentTimeMillis();
		final long lastShown = getLastShownTime(notificationId, notificationType);
		final long interval = Long.parseLong(hours) * 3600000L;
		return now - lastShown > interval;
	}

	private boolean isNotificationIdInRange(final NotificationInfo info) {
		final int idInt = Integer.parseInt(info.getNotificationId());
		return idInt >= 2 && idInt <= 7;
	}

	public NotificationInfo pickNotification(final NotificationType notificationType) {
        // Sorts the shared list in place on every call, so the match is the eligible entry that
        // comes first in NotificationInfo's natural order.
        Collections.sort(notifications);
		NotificationInfo found = null;
		for (Object o : notifications) {
			final NotificationInfo info = (NotificationInfo) o;
			if (isEligible(notificationType, info)) {
				found = info;
				break;
			}
		}
		if (found != null) {
			DebugLog.trace("info: " + found);
		} else {
			DebugLog.trace("nothing");
		}
		return found;
	}
}
