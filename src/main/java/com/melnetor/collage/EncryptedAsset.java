/*
 * Asset base whose openAsset decrypts each asset file fully into memory with CipherUtils and
 * returns a byte stream over the result, so every loader inherited from CollageAsset works on
 * decrypted bytes.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.CipherUtils;
import com.melnetor.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * 采用加密存储的asset的扩展程度， 加载时占将加密文件内容解密到ByteArrayInputStream传递到上层
 */
public class EncryptedAsset extends CollageAsset {
    private CipherUtils decryptor = null;

    public EncryptedAsset(Context context, String path) {
        super(context, path);
        decryptor = new CipherUtils();
    }

    /**
     * 打开Asset并创建InputStream
     * @param name
     */
    @Override
    protected InputStream openAsset(String name) {
        InputStream stream = super.openAsset(name);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // The whole file is decrypted into memory before anything is returned, so memory use
            // grows with the file size.
            decryptor.decrypt(stream, os, "ASSET_PASSWORD_PLACEHOLDER");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closing a ByteArrayOutputStream has no effect on toByteArray, so its bytes are still
        // read below.
        StreamUtil.closeQuietly(os);
        StreamUtil.closeQuietly(stream);

        // After a decryption error the stream holds whatever bytes were written, possibly none,
        // and is never null.
        return new ByteArrayInputStream(os.toByteArray());
    }
}
