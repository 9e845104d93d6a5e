package com.melnetor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
	private static String ALGORITHM = "DES";
	/**
	 * Decryption only succeeds if the data was encrypted with these same 8 IV bytes and the same
	 * key.
	 */
	private static byte[] IV = new byte[] {
		0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08
	};

	/**
	 * The streams are not closed here; the caller opens and closes them.
	 */
	public void decrypt(InputStream pInputStream, OutputStream pOutputStream, String pKey) throws GeneralSecurityException, IOException {
		Key key = createKey(pKey);
		// the IV is useless to ECB, but CBC mode needs it
		AlgorithmParameterSpec IvParameters = new IvParameterSpec(IV);
		Cipher cipher = Cipher.getInstance(ALGORITHM + "/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, IvParameters);
		processStream(pInputStream, pOutputStream, cipher);
	}

	private static void processStream(InputStream pInputStream, OutputStream pOutputStream, Cipher pCipher) throws IOException, GeneralSecurityException {

		// DES has an 8-byte block, so data is read in 8000-byte chunks. outputBytes is sized by
		// getOutputSize so update never writes past it.
		int blockSize = pCipher.getBlockSize() * 1000;
		int outputSize = pCipher.getOutputSize(blockSize);

		int readLength = 0;
		byte[] inputBytes = new byte[blockSize];
		byte[] outputBytes = new byte[outputSize];

		boolean next = true;
		while (next) {

			// A read may give fewer bytes than asked for before the end; only -1 ends the stream
			readLength = pInputStream.read(inputBytes);
			if (readLength > 0) {
				int outputLength = pCipher.update(inputBytes, 0, readLength, outputBytes);

				pOutputStream.write(outputBytes, 0, outputLength);
			} else {
				next = false;
			}
		}
		if (readLength > 0) {
			outputBytes = pCipher.doFinal(inputBytes, 0, readLength);
		} else {
			// doFinal emits the last buffered block and strips the PKCS5 padding. It throws if the
			// total length is not a multiple of 8 or the padding is bad.
			outputBytes = pCipher.doFinal();
		}
		pOutputStream.write(outputBytes);
	}

	/**
	 * The key bytes come from the platform default charset. Fewer than 8 bytes makes SecretKeySpec
	 * throw IllegalArgumentException.
	 */
	private static Key createKey(String pKey) throws GeneralSecurityException {
		// DES takes the first 8 bytes of the password; some providers refuse a longer key.
		Key key = new SecretKeySpec(pKey.getBytes(), 0, 8, ALGORITHM);
		return key;
	}
}
