/*
 * Checks that ClearCacheService, started with a directory path in its intent, deletes that
 * directory with its contents but not the directory above it.
 */
package viva.android.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheServiceTest {

	@Test
	public void deletesTheWorkspaceItIsGiven() throws Exception {
		File workspace = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "solnorix/vmag/ws");
		File page = new File(workspace, "a001/p1.html");
		page.getParentFile().mkdirs();
		assertTrue(page.createNewFile());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearCacheService.class)
				.putExtra(ClearCacheService.KEY_CACHE_PATH, workspace.getAbsolutePath());
		// The deletion is awaited by polling up to 50 times, running the app 100 ms each time,
		// about 5 seconds in all.
		Robolectric.buildService(ClearCacheService.class, intent).create().startCommand(0, 1);
		for (int t = 0; t < 50 && workspace.exists(); t++)
			AppHost.run(100);
		assertFalse(workspace.exists());
		// Only the given directory goes; its parent vmag directory stays.
		assertTrue(workspace.getParentFile().exists());
	}
}
