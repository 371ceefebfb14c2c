/*
 * Checks that the file, HTTP and byte-array VMagReader implementations return the same bytes for
 * the same range of issue 1001, and null rather than partial data when a range or source cannot be
 * read.
 */
package viva.android.vmag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.AppHost;

@RunWith(RobolectricTestRunner.class)
public class VMagReaderTest {

	private static final String URL = "/mag/1001.vmag";

	/** The whole issue file, as the stand-in sends it without a range. */
	private static byte[] whole() throws Exception {
		// A plain GET with no Range header returns the whole file.
		InputStream in = new URL(AppHost.server.url() + URL).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static File file(byte[] data) throws Exception {
		// One fixed file name, overwritten by each call.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mag1001.vmag");
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void eachReaderGivesExactlyTheBytesOfTheRangeAsked() throws Exception {
		byte[] data = whole();
		VMagReader[] readers = { new FileVMagReader(file(data)), new HttpVMagReader(AppHost.server.url() + URL), new ByteArrayReader(data) };
		for (VMagReader r : readers) {
			// getBytes takes an offset and a length: (100, 1000) must equal bytes 100 to 1099, and
			// (length - 1, 1) the last byte.
			assertArrayEquals(Arrays.copyOfRange(data, 0, 18), r.getBytes(0, 18));
			assertArrayEquals(Arrays.copyOfRange(data, 100, 1100), r.getBytes(100, 1000));
			assertArrayEquals(Arrays.copyOfRange(data, data.length - 1, data.length), r.getBytes(data.length - 1, 1));
		}
	}

	@Test
	public void eachReaderGivesNullWhenTheRangeCannotBeRead() throws Exception {
		byte[] data = whole();
		VMagReader[] readers = { new FileVMagReader(file(data)), new HttpVMagReader(AppHost.server.url() + URL), new ByteArrayReader(data) };
		for (VMagReader r : readers) {
			// A range reaching one byte past the end gives null, not the bytes that do exist.
			assertNull(r.getBytes(data.length - 10, 11)); // past the end
			assertNull(r.getBytes(data.length, 1));
			assertNull(r.getBytes(-1, 10));
		}
		assertNull(new FileVMagReader(new File("/no/such/mag.vmag")).getBytes(0, 18));
		assertNull(new HttpVMagReader(AppHost.server.url() + "/mag/9999.vmag").getBytes(0, 18)); // 404
		// The down flag makes the server fail, and finally restores it so later tests find the
		// server up.
		AppHost.server.down = true;
		try {
			assertNull(new HttpVMagReader(AppHost.server.url() + URL).getBytes(0, 18)); // 503
		} finally {
			AppHost.server.down = false;
		}
	}
}
