/*
 * Encrypts text with DES under a caller-supplied key and returns one line of Base64. No state is
 * kept, so each call builds its own key and cipher.
 */
package cn.com.alravan.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密
 */
public class DESUtil {

	/**
	 * 用调用方给出的密钥做DES加密（DES/ECB/PKCS5Padding，密钥取其UTF-8字节的前8个字节），
	 * 结果为一行Base64文字（无换行，可放入User-Agent或表单参数）。
	 *
	 * @param plain	明文（UTF-8）
	 * @param key	密钥，至少8个字节
	 */
	public static String encryptDES(String plain, String key) throws Exception {
		// DESKeySpec uses only the first 8 key bytes and throws InvalidKeyException when fewer are
		// given.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		// NO_WRAP keeps the result on a single line.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
