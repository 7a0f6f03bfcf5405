package com.zalnorex.tools.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreferencesBackupTest.ShadowFileBackupHelperBase.class)
public class PreferencesBackupTest {

	/** The platform writes the files natively, which the host lacks: here each file is one whole entity under its key. */
	@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
	public static class ShadowFileBackupHelperBase {
		@Implementation
		protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
				ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
			for (int i = 0; i < files.length; i++) {
				byte[] bytes = Files.readAllBytes(Paths.get(files[i]));
				data.writeEntityHeader(keys[i], bytes.length);
				data.writeEntityData(bytes, bytes.length);
			}
		}
	}

	@Test
	public void backsUpTheUserPreferencesFileUnderSharedPreferences() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("UserPreferences", 0).edit().putString("login", "marie").commit();
		PreferencesBackup agent = Robolectric.buildBackupAgent(PreferencesBackup.class).create().get();
		BackupDataOutput data = BackupDataOutputFactory.newInstance();
		agent.onBackup(null, data, ParcelFileDescriptor.open(new File(context.getCacheDir(), "state"),
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));
		List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(data)).getEntities();
		assertEquals(1, entities.size());
		assertEquals("shared_preferences:UserPreferences", entities.get(0).key());
		assertTrue(new String(entities.get(0).data(), StandardCharsets.UTF_8).contains("marie"));
	}
}
