/*
 * Declares native methods; AESCrypt loads the drmlib library in its static initializer before
 * calling them.
 */
package com.example.drmlib;

public class NativeLib {
    public native String psw(String gIMEI, String gPhoneInfo, String gProductCode, String cipherText, String key);
    public native String byteToHexKey(byte[] a);
    public native String byteToHexSHA1(byte[] a);
    public native String byteToHexSHA256(byte[] a);
}
