package com.melnetor.util;

/** The filters' name for CipherUtils. */
public class CryptoUtil extends CipherUtils {
}
