/*
 * Maps each backup data category to a key, icon and title resources, a FileTypes and a ModuleType,
 * and decides which categories take part in each cloud or SD action. isCloudTarget and isSDTarget
 * hold the per-category rule for every ActionKind. The static valuesOf methods filter values()
 * through those rules into fresh arrays in declaration order, sometimes intersecting two kinds,
 * removing one set from another, or adding ADDRESS_BOOK or the Repeal set. Several rules ask
 * DataDefenderGuard at call time, so their results are not fixed per constant. Converters turn
 * target lists into FileTypes or ModuleType lists without duplicates, and lookups map those types
 * back to a constant.
 */
package com.lanretix.android.welsavio.preferences;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import app.contacts.DataDefenderGuard;
import mail.backup.MailAppRegistry;
import app.sms.backup.CmailSupport;

import app.backup.modules.ModuleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constants pass 0 where they have no resource: SMS and MAIL have no stored icon or title, and
 * only IMAGE and VIDEO have a trash icon.
 */
public enum BackupTarget implements ModuleInfo {
	/**
	 * 電話帳
	 */
	ADDRESS_BOOK("target_address", R.drawable.m_img_setting_address, 0, R.string.setting_target_address, FileTypes.ADDRESS_BOOK2, ModuleType.ADDRESS_BOOK),

	/**
	 * 写真
	 */
	IMAGE("target_image", R.drawable.m_img_setting_image, R.drawable.m_img_setting_trash_line, R.string.setting_target_image, FileTypes.PHOTO, ModuleType.IMAGE),

	/**
	 * ビデオ
	 */
	VIDEO("target_video", R.drawable.m_img_setting_video, R.drawable.m_img_setting_trash_line, R.string.setting_target_video, FileTypes.VIDEO, ModuleType.VIDEO),

	/**
	 * ID、パスワード
	 */
	ID_PASSWORD("target_id_password", R.drawable.m_img_setting_id_password, 0, R.string.setting_target_id_password, FileTypes.ID_PASSWORD, ModuleType.ID_PASSWORD),

	/**
	 * カレンダー
	 */
	CALENDAR("target_calendar", R.drawable.m_img_setting_calendar, 0, R.string.setting_target_calendar, FileTypes.CALENDAR, ModuleType.CALENDAR),

	/**
	 * SMS
	 */
	SMS("target_sms", 0, 0, 0, FileTypes.SMS, ModuleType.SMS),

	/**
	 * Mail
	 */
	MAIL("target_mail", 0, 0, 0, FileTypes.EMAIL, ModuleType.MAIL),

	/**
	 * ブックマーク
	 */
	BOOKMARK("target_bookmark", R.drawable.m_img_setting_bookmark, 0, R.string.setting_target_bookmark, FileTypes.BOOKMARK, ModuleType.BOOKMARK),

	/**
	 * 通話履歴
	 */
	CALL_HISTORY("target_call_history", R.drawable.m_img_setting_call_history, 0, R.string.setting_target_call_history, FileTypes.CALL_LOG, ModuleType.CALL_HISTORY),

	/**
	 * ユーザー辞書
	 */
	USER_DICTIONARY("target_user_dictionary", R.drawable.m_img_setting_user_dictionary, 0, R.string.setting_target_user_dictionary, FileTypes.USER_DIC, ModuleType.USER_DICTIONARY),

	/**
	 * アプリケーション
	 */
	APP_LIST("target_apps", R.drawable.m_img_setting_apps, 0, R.string.setting_target_apps, FileTypes.APP_LIST, ModuleType.APPS),

	/**
	 * ランチャー
	 */
	LAUNCHER("target_launcher", R.drawable.m_img_setting_launcher, 0, R.string.setting_target_launcher, FileTypes.APP_MAP, ModuleType.LAUNCHER),

	/**
	 * 壁紙
	 */
	WALLPAPER("target_wallpaper", R.drawable.m_img_setting_wallpaper, 0, R.string.setting_target_wallpaper, FileTypes.WALLPAPER, ModuleType.WALLPAPER),

	/**
	 * 着信音
	 */
	RING_TONE("target_ringtone", R.drawable.m_img_setting_ringtone, 0, R.string.setting_target_ringtone, FileTypes.RINGTONE, ModuleType.RING_TONE),

	/**
	 * 通知音
	 */
	NOTIFICATION_TONE("target_notification", R.drawable.m_img_setting_notification, 0, R.string.setting_target_notification, FileTypes.NOTIFICATION, ModuleType.NOTIFICATION_TONE),

	/**
	 * Wi_Fi設定
	 */
	WIFI_SETTING("target_wifi_setting", R.drawable.m_img_setting_wifi, 0, R.string.setting_target_wifi_setting, FileTypes.WIFI, ModuleType.WIFI_SETTING),

	/**
	 * アプリ設定
	 */
	APP_SETTINGS("target_app_settings", R.drawable.m_img_setting_app_settings, 0, R.string.setting_target_app_settings, FileTypes.BACKUP_SETTING, ModuleType.APP_SETTINGS);

	public FileTypes getFileType() {
		return this.mFileType;
	}

	/**
	 * Keeps the input elements that pass the InList rule, in input order. Every constant passes
	 * InList except APP_SETTINGS, so this filter removes only APP_SETTINGS and never calls
	 * DataDefenderGuard.
	 */
	private static BackupTarget[] valueOfCloudInListCheck(BackupTarget[] array) {
		List<BackupTarget> targets = new ArrayList<BackupTarget>();

		for (BackupTarget target : array) {
			if (target.isCloudTarget(ActionKind.InList)) {
				targets.add(target);
			}
		}

		return targets.toArray(new BackupTarget[0]);
	}

	/**
	 * Yields ADDRESS_BOOK, IMAGE and VIDEO in declaration order.
	 */
	public static BackupTarget[] valueOfStoreConfirmMain() {
		List<BackupTarget> targets = new ArrayList<BackupTarget>();

		for (BackupTarget target : values()) {
			if (target.isStoreDataConfirmMainTarget()) {
				targets.add(target);
			}
		}

		return targets.toArray(new BackupTarget[0]);
	}

	/**
	 * Yields ID_PASSWORD, CALENDAR, SMS and MAIL in declaration order.
	 */
	public static BackupTarget[] valueOfStoreConfirmSub() {
		List<BackupTarget> targets = new ArrayList<BackupTarget>();

		for (BackupTarget target : values()) {
			if (target.isStoreDataConfirmSubTarget()) {
				targets.add(target);
			}
		}

		return targets.toArray(new BackupTarget[0]);
	}

	/**
	 * A nonzero trash icon marks membership, and only IMAGE and VIDEO are built with one, so the
	 * result is those two.
	 */
	public static BackupTarget[] valueOfStoreConfirmTrash() {
		List<BackupTarget> targets = new ArrayList<BackupTarget>();

		for (BackupTarget target : values()) {
			if (target.getTrashIcon() != 0) {
				targets.add(target);
			}
		}

		return targets.toArray(new BackupTarget[0]);
	}

	/**
	 * ターゲットから紐づくFileTypeへ変換
	 * @param targets
	 */
	public static List<FileTypes> targetListToFileTypes(List<BackupTarget> targets) {
		// A null list gives an empty list. Null elements and null file types are skipped, and each
		// FileTypes is kept once at its first position, so [IMAGE, null, IMAGE, VIDEO] gives
		// [PHOTO, VIDEO].
		List<FileTypes> fileTypes = new ArrayList<FileTypes>();
		if (targets != null) {
			for (BackupTarget backupTarget : targets) {
				if (backupTarget != null) {
					FileTypes fileType = backupTarget.getFileType();

					// 登録済みになければ追加
					if ((fileType != null) && !fileTypes.contains(fileType)) {
						fileTypes.add(fileType);
					}
				}
			}
		}

		return fileTypes;
	}

	/**
	 * ターゲットから紐づくFileTypeへ変換
	 * @param targets
	 */
	public static List<FileTypes> targetsToFileTypes(BackupTarget[] targets) {

		// Arrays.asList wraps the array as a list view. A null array stays null, so the call below
		// returns an empty list.
		List<BackupTarget> backupTargetList = null;

		if (targets != null) {
			backupTargetList = Arrays.asList(targets);
		}

		return targetListToFileTypes(backupTargetList);
	}

	/**
	 * Same filtering as targetListToFileTypes but over toModuleType: nulls are skipped, a repeated
	 * type is kept only at its first position, and a null array gives an empty list.
	 */
	public static List<ModuleType> targetsToModuleTypes(BackupTarget[] targets) {
		List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
		if (targets != null) {
			for (BackupTarget backupTarget : targets) {
				if (backupTarget != null) {
					ModuleType moduleType = backupTarget.toModuleType();

					// 登録済みになければ追加
					if ((moduleType != null) && !moduleTypes.contains(moduleType)) {
						moduleTypes.add(moduleType);
					}
				}
			}
		}

		return moduleTypes;
	}

	/**
	 * Overloads the enum's built-in valueOf(String). Compares by reference and returns the first
	 * constant in declaration order with that file type, or null when none matches.
	 */
	public static BackupTarget valueOf(FileTypes fileType) {
		BackupTarget target = null;
		for (BackupTarget t : values()) {
			if (t.mFileType == fileType) {
				target = t;
				break;
			}
		}
		return target;
	}

	/**
	 * Reverse lookup by reference from a ModuleType: first match in declaration order, or null
	 * when none matches.
	 */
	public static BackupTarget valueOfModuleType(ModuleType moduleType) {
		BackupTarget target = null;
		for (BackupTarget t : values()) {
			if (t.mModuleType == moduleType) {
				target = t;
				break;
			}
		}
		return target;
	}

	/**
	 * The DefaultCheck rule admits only ID_PASSWORD, so the array holds that constant alone.
	 */
	public static BackupTarget[] valuesOfCloudDefaultCheck() {

		/* ActionKind.DefaultCheck */
		return valuesOfCloud(ActionKind.DefaultCheck);
	}

	/**
	 * Status is true for ADDRESS_BOOK, IMAGE, VIDEO, ID_PASSWORD, CALENDAR, SMS and MAIL, and no
	 * guard call is involved.
	 */
	public static BackupTarget[] valuesOfCloudStatus() {

		/* ActionKind.Status */
		return valuesOfCloud(ActionKind.Status);
	}

	public boolean isCloudDefaultCheckTarget() {

		/* ActionKind.DefaultCheck */
		return this.isCloudTarget(ActionKind.DefaultCheck);
	}

	/**
	 * With flg set, the target must first pass InList; after that it must pass Sub and then
	 * Delete. APP_SETTINGS passes Sub and Delete but fails InList, so it gives true with flg false
	 * and false with flg true.
	 */
	public boolean isCloudDeleteOtherTarget(boolean flg) {

		boolean checked = false;

		boolean otherChecked = true;

		/* InList */
		if (flg) {
			otherChecked = isCloudTarget(ActionKind.InList);
		}

		/* ActionKind.Sub */
		if (otherChecked) {

			checked = isCloudTarget(ActionKind.Sub);

			/* ActionKind.Delete */
			if (checked) {

				checked = isCloudTarget(ActionKind.Delete);

			}
		}

		return checked;
	}

	/**
	 * Does not depend on the constant it is called on; the label id comes from CmailSupport for
	 * the given flag. getName() calls it with false for SMS.
	 */
	public int getName(boolean providerFlg) {
		return CmailSupport.getLabelResId(providerFlg);
	}

	/**
	 * true selects Backup and false selects Restore. The filter runs over all constants, with no
	 * Main or Sub split.
	 */
	public static BackupTarget[] valuesOfCloudBackupRestore(boolean isBackup) {
		ActionKind action;
		if (isBackup) {
			action = ActionKind.Backup;
		} else {
			action = ActionKind.Restore;
		}

		return BackupTarget.valuesOfCloud(action);
	}

	/**
	 * For backup, the Sub-and-Backup intersection holds SMS and APP_SETTINGS, plus CALENDAR, MAIL
	 * and WIFI_SETTING when their guard checks return true, in declaration order. Restore gives
	 * the same set. With providerFlg, the InList filter then drops APP_SETTINGS.
	 */
	public static BackupTarget[] valuesOfCloudBackupRestoreOther(boolean providerFlg, boolean isBackup) {

		/* ActionKind.Sub */
		ActionKind action = isBackup ? ActionKind.Backup : ActionKind.Restore;
		BackupTarget[] targets = BackupTarget.valuesOfCloud(ActionKind.Sub, action);

		/* InList */
		if (providerFlg) {
			targets = BackupTarget.valueOfCloudInListCheck(targets);
		}

		return targets;
	}

	/**
	 * ADDRESS_BOOK fails Sub, so it never appears in the list above. It always passes Backup and
	 * Restore, so it is inserted at index 0 exactly once. The copy into an ArrayList is needed
	 * because the view from Arrays.asList cannot grow.
	 */
	public static BackupTarget[] valuesOfCloudBackupRestoreOtherWithAddressBook(boolean providerFlg, boolean isBackup) {

		/* ActionKind.Sub */
		BackupTarget[] targets = BackupTarget.valuesOfCloudBackupRestoreOther(providerFlg, isBackup);

		List<BackupTarget> targetList = new ArrayList<BackupTarget>(Arrays.asList(targets));

		/* ADDRESS_BOOK */
		ActionKind action = isBackup ? ActionKind.Backup : ActionKind.Restore;
		boolean addressBookChecked = ADDRESS_BOOK.isCloudTarget(action);

		/* ADDRESS_BOOK */
		if (addressBookChecked) {
			targetList.add(0, ADDRESS_BOOK);
		}

		return targetList.toArray(new BackupTarget[0]);
	}

	/**
	 * Sub-and-Delete covers every constant except ADDRESS_BOOK, IMAGE, VIDEO and ID_PASSWORD, with
	 * no guard calls. providerFlg then removes APP_SETTINGS through the InList filter.
	 */
	public static BackupTarget[] valuesOfCloudDeleteOther(boolean providerFlg) {

		/* ActionKind.Sub */
		BackupTarget[] targets = BackupTarget.valuesOfCloud(ActionKind.Sub, ActionKind.Delete);

		/* InList */
		if (providerFlg) {
			targets = BackupTarget.valueOfCloudInListCheck(targets);
		}

		return targets;
	}

	/**
	 * Gives CALENDAR, SMS and MAIL. WIFI_SETTING, APP_SETTINGS and the plain targets fail Status.
	 */
	public static BackupTarget[] valuesOfCloudStatusOther() {

		/* ActionKind.Sub */
		return BackupTarget.valuesOfCloud(ActionKind.Sub, ActionKind.Status);
	}

	/**
	 * Holds ADDRESS_BOOK, IMAGE and VIDEO, plus CALENDAR, SMS and MAIL when their guard calls
	 * return true. ID_PASSWORD and WIFI_SETTING reject AutoBackup.
	 */
	public static BackupTarget[] valuesOfCloudAutoBackup() {
		return valuesOfCloud(ActionKind.AutoBackup);
	}

	/**
	 * Every constant except ID_PASSWORD and ADDRESS_BOOK passes Delete.
	 */
	public static BackupTarget[] valuesOfCloudDelete() {

		return valuesOfCloud(ActionKind.Delete);
	}

	/**
	 * Both branches give ADDRESS_BOOK, IMAGE, VIDEO and ID_PASSWORD, the only constants that pass
	 * Main.
	 */
	public static BackupTarget[] valuesOfCloudBackupRestoreMain(boolean isBackup) {
		ActionKind second;
		if (isBackup) {
			second = ActionKind.Backup;
		} else {
			second = ActionKind.Restore;
		}

		return valuesOfCloud(ActionKind.Main, second);
	}

	/**
	 * Only WIFI_SETTING passes Deprecated and can pass Restore, so the result is that constant or
	 * empty, depending on setDefenderEnabled(false).
	 */
	public static BackupTarget[] valuesOfCloudRestoreOnlyWhenDataExist() {

		return valuesOfCloud(ActionKind.Deprecated, ActionKind.Restore);
	}

	/**
	 * ADDRESS_BOOK and ID_PASSWORD reject Delete, leaving IMAGE and VIDEO.
	 */
	public static BackupTarget[] valuesOfCloudDeleteMain() {

		return valuesOfCloud(ActionKind.Main, ActionKind.Delete);
	}

	/**
	 * Main-and-Status gives ADDRESS_BOOK, IMAGE, VIDEO and ID_PASSWORD, and Main-and-StatusMain2
	 * gives ID_PASSWORD. Removing the second set leaves ADDRESS_BOOK, IMAGE and VIDEO.
	 */
	public static BackupTarget[] valuesOfCloudStatusMain() {

		BackupTarget[] statusTargets = valuesOfCloud(ActionKind.Main, ActionKind.Status);
		BackupTarget[] status2Targets = valuesOfCloud(ActionKind.Main, ActionKind.StatusMain2);
		if (status2Targets.length == 0) {
			return statusTargets;
		}

		// The ArrayList copy is needed because the fixed-size view from Arrays.asList does not
		// support removal.
		List<BackupTarget> statusTargetList = new ArrayList<BackupTarget>(Arrays.asList(statusTargets));
		List<BackupTarget> status2TargetList = Arrays.asList(status2Targets);

		// 配列の中で同じものを削除
		statusTargetList.removeAll(status2TargetList);

		return statusTargetList.toArray(new BackupTarget[0]);
	}

	/**
	 * Only ID_PASSWORD passes both Main and StatusMain2.
	 */
	public static BackupTarget[] valuesOfCloudStatusMain2() {
		return valuesOfCloud(ActionKind.Main, ActionKind.StatusMain2);
	}

	/**
	 * Restore targets from the Sub list plus ADDRESS_BOOK, built with providerFlg false. Repeal
	 * matches only WIFI_SETTING, which is appended at the end even when the Restore check has
	 * already added it.
	 */
	public static BackupTarget[] valuesOfCloudRestoreWithReductionType() {
		BackupTarget[] targets = valuesOfCloudBackupRestoreOtherWithAddressBook(false, false);
		BackupTarget[] repealTargets = valuesOfCloud(ActionKind.Repeal);

		if (repealTargets.length > 0) {
			// Repeal系も比較対象に含める
			List<BackupTarget> allTargets = new ArrayList<BackupTarget>(Arrays.asList(targets));
			List<BackupTarget> repealTargetList = Arrays.asList(repealTargets);
			allTargets.addAll(repealTargetList);
			return allTargets.toArray(new BackupTarget[0]);
		} else {
			return targets;
		}
	}

	/**
	 * Like getName(boolean), this does not depend on the constant; the resource id comes from
	 * CmailSupport.
	 */
	public int getIcon(boolean providerFlg) {
		return CmailSupport.getIconResId(providerFlg);
	}

	/**
	 * Runs every constant through isCloudTarget in declaration order and returns a new array,
	 * which is empty when nothing matches.
	 */
	public static BackupTarget[] valuesOfCloud(ActionKind action) {

		List<BackupTarget> targets = new ArrayList<BackupTarget>();

		for (BackupTarget target : values()) {
			if (target.isCloudTarget(action)) {
				targets.add(target);
			}
		}

		return targets.toArray(new BackupTarget[0]);
	}

	/**
	 * Cloudバックアップ対象を取得
	 * @param first
	 * @param second
	 */
	public static BackupTarget[] valuesOfCloud(ActionKind first, ActionKind second) {
		// second is evaluated only after first passes, so guard calls tied to Backup or Restore
		// happen only for targets that already passed first.
		List<BackupTarget> targetList = new ArrayList<BackupTarget>();
		for (BackupTarget target : BackupTarget.values()) {
			boolean check1 = target.isCloudTarget(first);
			if (check1) {
				boolean check2 = target.isCloudTarget(second);
				if (check2) {
					// 他の要素も満たされるかもしれないので、breakはしない
					targetList.add(target);
				}
			}
		}
		return targetList.toArray(new BackupTarget[0]);
	}

	/**
	 * Same scan as valuesOfCloud(ActionKind), using the SD rules.
	 */
	public static BackupTarget[] valuesOfSD(ActionKind action) {

		List<BackupTarget> targets = new ArrayList<BackupTarget>();

		for (BackupTarget target : values()) {
			if (target.isSDTarget(action)) {
				targets.add(target);
			}
		}

		return targets.toArray(new BackupTarget[0]);
	}

	/**
	 * SDバックアップ対象を取得
	 * @param first
	 * @param second
	 */
	public static BackupTarget[] valuesOfSD(ActionKind first, ActionKind second) {
		List<BackupTarget> targetList = new ArrayList<BackupTarget>();
		for (BackupTarget target : BackupTarget.values()) {
			boolean check1 = target.isSDTarget(first);
			if (check1) {
				boolean check2 = target.isSDTarget(second);
				if (check2) {
					targetList.add(target);
				}
			}
		}
		return targetList.toArray(new BackupTarget[0]);
	}

	/**
	 * With Backup, this gives ADDRESS_BOOK, IMAGE, VIDEO and SMS, plus CALENDAR, MAIL and
	 * WIFI_SETTING when their guard calls return true.
	 */
	public static BackupTarget[] valuesOfSDMain(ActionKind action) {
		return valuesOfSD(ActionKind.Main, action);
	}

	/**
	 * As on the cloud side, only WIFI_SETTING can qualify, and only when setDefenderEnabled(false)
	 * returns true.
	 */
	public static BackupTarget[] valuesOfSDRestoreOnlyWhenDataExist() {
		return valuesOfSD(ActionKind.Deprecated, ActionKind.Restore);
	}

	public static BackupTarget[] valuesOfSDSub(ActionKind action) {
		return valuesOfSD(ActionKind.Sub, action);
	}

	/**
	 * True for ADDRESS_BOOK, IMAGE, VIDEO and ID_PASSWORD, matching
	 * valuesOfCloudBackupRestoreMain.
	 */
	public boolean isCloudMainTarget(boolean isBackup) {
		ActionKind second;
		if (isBackup) {
			second = ActionKind.Backup;
		} else {
			second = ActionKind.Restore;
		}

		boolean checkRestore = isCloudTarget(ActionKind.Main);

		if (checkRestore) {
			checkRestore = this.isCloudTarget(second);
		}

		return checkRestore;
	}

	/**
	 * Per-constant form of valuesOfCloudBackupRestoreOther. The && chain short-circuits, so once
	 * one check fails the later checks, including any guard call, are skipped.
	 */
	public boolean isCloudOtherTarget(boolean providerFlg, boolean isBackup) {

		ActionKind action = isBackup ? ActionKind.Backup : ActionKind.Restore;
		boolean otherChecked = true;

		/* InList */
		if (providerFlg) {
			otherChecked = isCloudTarget(ActionKind.InList);
		}

		/* ActionKind.Sub */
		otherChecked = otherChecked && isCloudTarget(ActionKind.Sub) && isCloudTarget(action);

		return otherChecked;
	}

	public boolean isCloudOtherTargetWithAddressBook(boolean providerFlg, boolean isBackup) {

		// ADDRESS_BOOK is accepted without evaluating any rule, matching the list version, which
		// always prepends it.
		return (this == ADDRESS_BOOK) || isCloudOtherTarget(providerFlg, isBackup);
	}

	public boolean isCloudDeleteTarget() {

		return isCloudTarget(ActionKind.Delete);
	}

	/**
	 * True only for IMAGE and VIDEO.
	 */
	public boolean isCloudDeleteMainTarget() {

		boolean checked = isCloudTarget(ActionKind.Main);
		if (checked) {
			checked = isCloudTarget(ActionKind.Delete);
		}

		return checked;
	}

	public boolean isCloudStatusTarget() {

		return isCloudTarget(ActionKind.Status);
	}

	/**
	 * True only for CALENDAR, SMS and MAIL.
	 */
	public boolean isCloudStatusOtherTarget() {

		boolean otherChecked = isCloudTarget(ActionKind.Sub);

		boolean statusChecked = false;

		if (otherChecked) {
			statusChecked = isCloudTarget(ActionKind.Status);
		}

		return statusChecked;
	}

	/**
	 * True for ADDRESS_BOOK, IMAGE, VIDEO and ID_PASSWORD.
	 */
	public boolean isCloudStatusMainTarget() {

		boolean mainChecked = isCloudTarget(ActionKind.Main);

		boolean statusChecked = false;

		if (mainChecked) {
			statusChecked = isCloudTarget(ActionKind.Status);
		}

		return statusChecked;
	}

	/**
	 * The cloud rule table. Repeal admits only WIFI_SETTING and DefaultCheck admits only
	 * ID_PASSWORD; both bypass the per-target switch. Every other kind goes through the switch,
	 * where guard results are fetched on each call and not cached.
	 */
	public boolean isCloudTarget(ActionKind action) {

		boolean checked = false;

		/* ActionKind別 */
		switch (action) {
			case Repeal:

				/* Wi_Fi */
				if (this == WIFI_SETTING) {
					checked = true;
				}
				break;
			case DefaultCheck:

				/* ID、パスワード */
				if (this == ID_PASSWORD) {
					checked = true;
				}
				break;
			default: {

				boolean isBackup = (action == ActionKind.Backup);

				// 個別判定のないActionKindは Main / AutoBackup / StatusMain2 以外を対象とする
				boolean commonChecked = !((action == ActionKind.Main) || (action == ActionKind.AutoBackup) || (action == ActionKind.StatusMain2));

				/* ターゲットごとに対応ActionKindをcheck */
				switch (this) {
					// Accepts Main and StatusMain2 but not Sub, which puts ID_PASSWORD in the Main
					// lists and in valuesOfCloudStatusMain2.
					case ID_PASSWORD:

						/* NG */
						checked = !((action == ActionKind.Delete) || (action == ActionKind.Deprecated) || (action == ActionKind.Sub) || (action == ActionKind.AutoBackup));
						break;

					// Accepts Main and AutoBackup but, unlike ID_PASSWORD, rejects StatusMain2.
					case ADDRESS_BOOK:

						/* NG */
						checked = !((action == ActionKind.Delete) || (action == ActionKind.Deprecated) || (action == ActionKind.Sub) || (action == ActionKind.StatusMain2));
						break;

					case IMAGE:
					case VIDEO:

						/* NG */
						checked = !((action == ActionKind.Deprecated) || (action == ActionKind.Sub) || (action == ActionKind.StatusMain2));
						break;

					// Backup, Restore and AutoBackup depend on the guard. Deprecated leaves
					// checked false, and every other kind falls back to commonChecked.
					case CALENDAR:

						if (isBackup || (action == ActionKind.Restore) || (action == ActionKind.AutoBackup)) {
							checked = DataDefenderGuard.isDataDefenderEnabled();
						} else if (action != ActionKind.Deprecated) {
							checked = commonChecked;
						}

						break;

					case MAIL:

						if (isBackup || (action == ActionKind.Restore) || (action == ActionKind.AutoBackup)) {
							checked = DataDefenderGuard.isBackupSupported();
						} else if (action != ActionKind.Deprecated) {
							checked = commonChecked;
						}

						break;

					// Only AutoBackup asks the guard. Backup and Restore fall back to
					// commonChecked, which is true for them.
					case SMS:

						if (action == ActionKind.AutoBackup) {
							checked = DataDefenderGuard.isDefenderAvailable();
						} else if (action != ActionKind.Deprecated) {
							checked = commonChecked;
						}

						break;

					case WIFI_SETTING:

						// Backup passes true and Restore passes false, and the returned value is
						// the answer. Wizard and Status stay false, and AutoBackup, Main and
						// StatusMain2 are false through commonChecked.
						if (isBackup || (action == ActionKind.Restore)) {
							checked = DataDefenderGuard.setDefenderEnabled(isBackup);
						} else if ((action != ActionKind.Wizard) && (action != ActionKind.Status)) {
							checked = commonChecked;
						}

						break;

					case APP_SETTINGS:

						/* OK */
						checked = isBackup || (action == ActionKind.Restore) || (action == ActionKind.Delete) || (action == ActionKind.Sub);
						break;
					case APP_LIST:
					case BOOKMARK:
					case CALL_HISTORY:
					case LAUNCHER:
					case NOTIFICATION_TONE:
					case RING_TONE:
					case USER_DICTIONARY:
					case WALLPAPER:

						/* NG */
						if (!(isBackup || (action == ActionKind.Restore) || (action == ActionKind.Status))) {
							checked = commonChecked;
						}
						break;
					default:
						break;
				}
			}
			break;
		}

		return checked;
	}

	/**
	 * Repeal answers directly. Backup, Deprecated, Main, InList, Restore and Wizard reach the
	 * per-target switch, and any other kind, such as Sub, Delete or Status, returns false at once.
	 */
	public boolean isSDTarget(ActionKind action) {

		boolean checked = false;

		boolean isBackup = false;
		boolean isDeprecated = false;

		/* ActionKind別 */
		switch (action) {
			case Backup:
				isBackup = true;
				break;
			case Repeal:

				/* Wi_Fi */
				return (this == WIFI_SETTING);
			case Deprecated:

				isDeprecated = true;
				break;
			case Main:
			case InList:
			case Restore:
			case Wizard:
				break;
			default:
				return false;
		}

		/* ターゲットごとに対応ActionKindをcheck */
		switch (this) {
			case ADDRESS_BOOK:
			case IMAGE:
			case VIDEO:

				/* NG */
				checked = !isDeprecated;
				break;

			case CALENDAR:

				if (isBackup || (action == ActionKind.Restore)) {
					checked = DataDefenderGuard.isDataDefenderEnabled();
				} else {
					checked = !isDeprecated;
				}

				break;

			case MAIL:

				if (isBackup || (action == ActionKind.Restore)) {
					checked = DataDefenderGuard.isBackupSupported();
				} else {
					checked = !isDeprecated;
				}

				break;

			case SMS:

				/* NG */
				checked = !isDeprecated;
				break;

			case WIFI_SETTING:

				if (isBackup || (action == ActionKind.Restore)) {
					// Backup and Restore ask the guard as in isCloudTarget; every other kind that
					// reaches this point is true except Wizard.
					checked = DataDefenderGuard.setDefenderEnabled(isBackup);
				} else {
					checked = (action != ActionKind.Wizard);
				}

				break;

			case APP_LIST:
			case APP_SETTINGS:

			case BOOKMARK:
			case CALL_HISTORY:
			case ID_PASSWORD:
			case LAUNCHER:
			case NOTIFICATION_TONE:
			case RING_TONE:
			case USER_DICTIONARY:
			case WALLPAPER:

			// All targets listed above share this branch: on SD they are targets only for
			// Deprecated.
			default:

				/* Deprecatedのみ対象 */
				checked = isDeprecated;
				break;
		}

		return checked;
	}

	public boolean isStoreDataConfirmMainTarget() {

		boolean confirmChecked;

		/* ターゲット別 */
		switch (this) {
			case ADDRESS_BOOK:
			case IMAGE:
			case VIDEO:

				confirmChecked = true;
				break;
			default:

				confirmChecked = false;
				break;
		}

		return confirmChecked;
	}

	public boolean isStoreDataConfirmSubTarget() {

		boolean confirmChecked;

		/* ターゲット別 */
		switch (this) {
			case ID_PASSWORD:
			case CALENDAR:
			case MAIL:
			case SMS:

				confirmChecked = true;
				break;
			default:

				confirmChecked = false;
				break;
		}

		return confirmChecked;
	}

	public int getTrashIcon() {
		return trashIcon;
	}

	/**
	 * Enum constructors are implicitly private. icon, trashIcon and title are resource ids, with 0
	 * meaning none.
	 */
	BackupTarget(String key, int icon, int trashIcon, int title, FileTypes fileType, ModuleType moduleType) {
		this.mKey = key;
		this.icon = icon;
		this.trashIcon = trashIcon;
		this.name = title;
		this.mFileType = fileType;
		this.mModuleType = moduleType;
	}

	public String getKey() {
		return mKey;
	}

	@Override
	public int getIcon() {
		// MAIL and SMS were built with icon 0, so theirs comes from MailAppRegistry or
		// CmailSupport. The others return the stored id.
		if (mFileType == FileTypes.EMAIL) {
			return MailAppRegistry.getIconResId();
		} else if (mFileType == FileTypes.SMS) {
			return getIcon(false);
		} else {
			return icon;
		}
	}

	@Override
	public int getName() {
		// Same dispatch as getIcon(): mail and SMS titles come from other classes, and the rest
		// use the stored id.
		if (mFileType == FileTypes.EMAIL) {
			return MailAppRegistry.getTitleResId();
		} else if (mFileType == FileTypes.SMS) {
			return getName(false);
		} else {
			return name;
		}
	}

	@Override
	public ModuleType toModuleType() {
		return mModuleType;
	}

	/**
	 * valueOf and valueOfModuleType search these two fields by reference.
	 */
	private final FileTypes mFileType;
	private final ModuleType mModuleType;

	private final String mKey;
	private final int icon;
	private final int trashIcon;
	private final int name;
}
