package com.melnetor.util;

/** The collages' name for CipherUtils. */
public class Decryptor extends CipherUtils {
}
