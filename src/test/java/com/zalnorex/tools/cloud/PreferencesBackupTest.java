/*
 * Checks that the backup agent writes the UserPreferences shared-preferences file as one backup
 * entity. A value is committed first, then the agent is built and created through Robolectric. Its
 * onBackup output is read back through the shadow of BackupDataOutput.
 */
package com.zalnorex.tools.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

@RunWith(RobolectricTestRunner.class)
public class PreferencesBackupTest {

	@Test
	public void backsUpTheUserPreferencesFileUnderSharedPreferences() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the preferences file is on disk before the agent reads
		// it.
		context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putString("login", "marie").commit();
		PreferencesBackup agent = Robolectric.buildBackupAgent(PreferencesBackup.class).create().get();
		BackupDataOutput data = BackupDataOutputFactory.newInstance();
		// The old state is null, as on a first backup. The new-state descriptor opens a file in
		// the cache directory, creating it if it is absent.
		agent.onBackup(null, data, ParcelFileDescriptor.open(new File(context.getCacheDir(), "state"),
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));
		List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(data)).getEntities();
		assertEquals(1, entities.size());
		// The key joins the shared_preferences prefix and the file name with a colon. The data is
		// the file itself, so the committed value appears in its UTF-8 text.
		assertEquals("shared_preferences:UserPreferences", entities.get(0).key());
		assertTrue(new String(entities.get(0).data(), StandardCharsets.UTF_8).contains("marie"));
	}
}
