/*
 * Decrypts filter assets on the way in by overriding FilterResource's stream-opening hook, so
 * every asset read through loadBitmap, loadScaledBitmap or readText is first decrypted fully into
 * memory and handed back as a byte-array stream.
 */
package com.melnetor.filter;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import com.melnetor.util.CipherUtils;
import com.melnetor.util.StreamUtil;

public class EncryptedFilterResource extends FilterResource {
	private CipherUtils decryptor = null;
	
	public EncryptedFilterResource(Context ctx, String src) {
		super(ctx, src);
		decryptor = new CipherUtils();
	}
	
	@Override
	protected InputStream openStream(String assetPath) {
		InputStream inputStream = super.openStream(assetPath);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	    
	    try {
			// Decrypts the whole asset into baos before returning. On a security or I/O failure
			// the stack trace is printed and whatever bytes were written so far are returned.
			decryptor.decrypt(inputStream, baos, "ASSET_PASSWORD_PLACEHOLDER");
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // Closing a ByteArrayOutputStream keeps its contents, so toByteArray below still sees the
	    // decrypted bytes.
	    StreamUtil.closeQuietly(baos);
	    StreamUtil.closeQuietly(inputStream);
	    return new ByteArrayInputStream(baos.toByteArray());
	}
	
}
