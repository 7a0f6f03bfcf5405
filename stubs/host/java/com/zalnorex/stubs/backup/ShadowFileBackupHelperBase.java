// Stand-in for the platform's native file-backup writer, missing under Robolectric: a shadow of
// android.app.backup.FileBackupHelperBase that writes each file whole as one entity under its key.
package com.zalnorex.stubs.backup;

import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
public class ShadowFileBackupHelperBase {
	@Implementation
	protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
		// Unlike Android, every file is written; oldState and newState are ignored.
		for (int i = 0; i < files.length; i++) {
			byte[] bytes = Files.readAllBytes(Paths.get(files[i]));
			data.writeEntityHeader(keys[i], bytes.length);
			data.writeEntityData(bytes, bytes.length);
		}
	}
}
