package com.zalnorex.tools.cloud;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the shared preferences file named by PREFERENCES_FILE_NAME under one key; changing
 * either name drops earlier backups on restore.
 */
public class PreferencesBackup extends BackupAgentHelper {
	
	public static final String PREFERENCES_FILE_NAME = "UserPreferences";
	
	// Name of the preferences file to back up
	static final String PREFS = PREFERENCES_FILE_NAME;
	
	// A key to uniquely identify the set of backup data
	static final String PREFS_BACKUP_KEY = "shared_preferences";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
