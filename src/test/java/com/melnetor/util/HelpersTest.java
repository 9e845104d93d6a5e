/*
 * Tests StreamUtil.readImageBytes, CipherUtils.decrypt and ToastUtil.show. PieceStream caps each
 * read at 1000 bytes and records when it is closed. The first two tests therefore fail on code
 * that expects one read to return everything or that leaves the stream open.
 */
package com.melnetor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Bytes that come in pieces of at most 1000, as from a pipe, and that know whether they were closed. */
	private static class PieceStream extends ByteArrayInputStream {
		boolean closed;

		PieceStream(byte[] data) {
			super(data);
		}

		@Override
		public synchronized int read(byte[] b, int off, int len) {
			// With the cap, a 3000-byte photo needs three reads.
			return super.read(b, off, Math.min(len, 1000));
		}

		@Override
		public void close() {
			// Closing only sets the flag; the bytes stay readable.
			closed = true;
		}
	}

	private static byte[] bytes(int count) {
		byte[] data = new byte[count];
		for (int i = 0; i < count; i++)
			data[i] = (byte) (i * 7);
		return data;
	}

	@Test
	public void aPhotoIsReadWholeAndItsStreamClosed() {
		byte[] photo = bytes(3000);
		PieceStream stream = new PieceStream(photo);
		Uri uri = Uri.parse("content://photos/1");
		shadowOf(context.getContentResolver()).registerInputStream(uri, stream);
		// registerInputStream makes the resolver hand out this stream for the Uri.
		assertArrayEquals(photo, StreamUtil.readImageBytes(context, uri));
		assertTrue(stream.closed);
	}

	@Test
	public void aStreamThatReadsInPiecesIsDecryptedWhole() throws Exception {
		byte[] plain = bytes(20000);
		// For the round trip to match, the decrypt call must use the same DES/CBC/PKCS5Padding
		// scheme, key and IV as this cipher.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("testkey1".getBytes(), "DES"),
				new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Since 20000 is a multiple of 8, PKCS5 adds a full block, so 20008 cipher bytes arrive in
		// 1000-byte pieces.
		new CipherUtils().decrypt(new PieceStream(cipher.doFinal(plain)), out, "testkey1");
		assertArrayEquals(plain, out.toByteArray());
	}

	@Test
	public void aToastShowsAPercentSignAsItIs() {
		ToastUtil.show(context, "Saved 100% of the video");
		// The toast must show the text literally, without treating "%" as a format specifier.
		assertEquals("Saved 100% of the video", ShadowToast.getTextOfLatestToast());
	}
}
