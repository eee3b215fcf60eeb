package com.example.drmlib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {

	/**
	 * Shared instance whose native methods work only after the "drmlib" library below has loaded.
	 */
	static NativeLib lib;

	static {
		lib = new NativeLib();
		// If loading fails, class initialization fails and every method of this class becomes
		// unusable, not just the native ones.
		System.loadLibrary("drmlib");
	}
	/**
	 * Encrypt a plain text message with the given secret key.
	 * @param key key used for encrypting the message
	 * @param messagePlainText the message to be encrypted
	 * @return Base64 of the IV followed by the AES encrypted bytes
	 */
	public static String encrypt(String key, String messagePlainText) {
		try {

			// AES in CBC mode needs a 16-byte IV. A fresh random one per call makes equal
			// plaintexts encrypt differently.
			byte[] iv = new byte[16];

			new SecureRandom().nextBytes(iv);

			IvParameterSpec ivspec = new IvParameterSpec(iv);
			// The UTF-8 bytes of the key must be 16, 24 or 32 long, or init throws and the method
			// returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);

			byte[] encrypted = cipher.doFinal(messagePlainText.getBytes());

			// Output layout is IV then ciphertext. A 5-byte message pads to one 16-byte block,
			// giving 16 + 16 = 32 bytes before Base64.
			byte [] tmp = new byte[encrypted.length + 16];
			System.arraycopy(iv, 0, tmp, 0, 16);
			System.arraycopy(encrypted, 0, tmp, 16, encrypted.length);

			return Base64.encodeToString(tmp, Base64.DEFAULT);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decrypt an encrypted message with the given secret key.
	 * @param key key used for decrypting the message
	 * @param aesString Base64 of the IV followed by the AES encrypted bytes
	 * @return the decrypted message
	 */
	public static String decrypt(String key, String aesString) {
		try {
			// Base64.DEFAULT may contain line breaks, and decoding with the same flag accepts
			// them.
			byte [] combined = Base64.decode(aesString, Base64.DEFAULT);

			// The first 16 bytes are the IV written by encrypt. Input under 16 bytes, bad padding
			// or a wrong key all end in null.
			byte [] iv = Arrays.copyOfRange(combined, 0, 16);
			byte [] message = Arrays.copyOfRange(combined, 16, combined.length);

			IvParameterSpec ivspec = new IvParameterSpec(iv);
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);

			byte[] plainText = cipher.doFinal(message);

			String s = new String(plainText, StandardCharsets.UTF_8);

			return s;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder hexString = new StringBuilder();
		// The 0xFF mask stops sign extension, so {0x0A, (byte) 0xFF} gives "0aff" rather than
		// "affffffff".
		for (byte b : bytes) {
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}


	/**
	 * cipherText goes both into the native derivation and into decrypt. The SHA-256 of the derived
	 * string, hex-formatted natively, becomes the AES key.
	 */
	public static String decryptPass(String gIMEI, String gPhoneInfo, String gProductCode, String cipherText)
	{
		try
		{
			String thisComInfo = lib.psw(gIMEI, gPhoneInfo, gProductCode, cipherText, "PSW_SALT_PLACEHOLDER");
			MessageDigest md256 = MessageDigest.getInstance("SHA-256");
			byte[] sha256 = md256.digest(thisComInfo.getBytes(StandardCharsets.UTF_8));
			String plain = AESCrypt.decrypt( lib.byteToHexKey(sha256), cipherText);
			return plain;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static String SHA1(String text)
	{
		try
		{
			// Digests with SHA-512. The 64-byte hash is formatted by the native method.
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			byte[] sha1hash = md.digest(text.getBytes(StandardCharsets.UTF_8));
			return lib.byteToHexSHA1(sha1hash);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String SHA256(String text)
	{
		try
		{
			// Digests with SHA-384. The 48-byte hash is formatted by the native method.
			MessageDigest md256 = MessageDigest.getInstance("SHA-384");
			byte[] sha256 = md256.digest(text.getBytes(StandardCharsets.UTF_8));
			return lib.byteToHexSHA256(sha256);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

}
