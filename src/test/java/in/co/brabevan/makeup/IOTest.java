/*
 * Tests IO's helpers: reading a whole stream to bytes or text, returning null for a null or
 * failing stream, closing quietly and decoding a bitmap. Tracked records its close() call so each
 * test can check that IO closes the streams it reads.
 */
package in.co.brabevan.makeup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IOTest {

	/** A stream over the given bytes that remembers being closed. */
	static class Tracked extends ByteArrayInputStream {
		/**
		 * Set by close() and never reset, so it shows whether close happened at least once.
		 */
		boolean closed;

		Tracked(byte[] bytes) {
			super(bytes);
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	public void readsWholeStreamsAndClosesThem() {
		// 3000 bytes with only the last one non-zero, so a read that stops early or drops the tail
		// fails the array comparison.
		byte[] bytes = new byte[3000];
		bytes[2999] = 7;
		Tracked in = new Tracked(bytes);
		assertArrayEquals(bytes, IO.readData(in));
		assertTrue(in.closed);

		// The text includes characters that take several bytes in UTF-8, so readString must decode
		// as UTF-8 to return it unchanged.
		Tracked text = new Tracked("crème ✓".getBytes(StandardCharsets.UTF_8));
		assertEquals("crème ✓", IO.readString(text));
		assertTrue(text.closed);

		assertNull(IO.readData(null));
		assertNull(IO.readString((InputStream) null));
	}

	@Test
	public void readErrorGivesNullAndCloseIsQuiet() {
		// Every read throws, and readData is expected to return null rather than pass the
		// exception on.
		InputStream failing = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("broken");
			}
		};
		assertNull(IO.readData(failing));
		IO.close(null);
		// close must swallow the IOException that this Closeable throws, just as it must accept
		// null.
		IO.close(() -> {
			throw new IOException("broken");
		});
	}

	@Test
	public void readsBitmapFromStreamAndNullForMissingAsset() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a 6 by 4 PNG so the decoded bitmap's size can be checked against it.
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Bitmap read = IO.readBitmap(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(6, read.getWidth());
		assertEquals(4, read.getHeight());

		// An asset name that doesn't exist gives null instead of an exception.
		assertNull(IO.readBitmap(RuntimeEnvironment.getApplication().getAssets(), "missing.png"));
	}
}
