/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes ciphertext
 * around as uppercase hex text. The constructor's key bytes serve as both the secret key and the
 * initialisation vector. Each encrypt or decrypt call builds a new Cipher from those two specs, so
 * calls share no cipher state. Exceptions inside those calls are printed and end in a null return.
 */
package hf.lib.data;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESJava
{
	private final String    HEX                   = "0123456789ABCDEF";
	private final String    ALGORITHM_AES         = "AES";
	private final String    TRANSFORMATION        = "AES/CBC/PKCS5Padding";

	private SecretKeySpec   sks;
	private IvParameterSpec iv;

	public AESJava (final String key)
	{
		init(key.getBytes());
	}

	public AESJava (final byte[] key)
	{
		init(key);
	}

	/**
	 * The same bytes become the IV, and CBC needs a 16-byte IV, so the key must be 16 bytes; other
	 * lengths make getEncrypt and getDecrypt print the error and return null.
	 */
	private void init (final byte[] key)
	{
		sks = new SecretKeySpec(key, ALGORITHM_AES);
		iv = new IvParameterSpec(key);
	}

	private Cipher getEncrypt () // 加密
	{
		try
		{
			Cipher cipherEncrypt = Cipher.getInstance(TRANSFORMATION);
			cipherEncrypt.init(Cipher.ENCRYPT_MODE, sks, iv);
			return cipherEncrypt;
		}
		catch (final Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}

	private Cipher getDecrypt () // 解密
	{
		try
		{
			Cipher cipherDecrypt = Cipher.getInstance(TRANSFORMATION);
			cipherDecrypt.init(Cipher.DECRYPT_MODE, sks, iv);
			return cipherDecrypt;
		}
		catch (final Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}

	public String encrypt (final String value)
	{
		return encrypt(value, StrUtil.UTF_8);
	}

	public String encrypt (final String value, final String format)
	{
		try
		{
			final byte[] buf = value.getBytes(Empty.isEmpty(format) ? StrUtil.UTF_8 : format);
			if (Empty.isEmpty(buf)) return null;
			final Cipher cipher = getEncrypt();
			if (cipher == null) return null;
			final byte[] result = cipher.doFinal(buf);
			if (Empty.isEmpty(result)) return null;
			// PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte input gives 16 cipher
			// bytes and 32 hex characters.
			return toHex(result);
		}
		catch (final Exception ext)
		{
			ext.printStackTrace();
		}
		return null;
	}

	public String decrypt (final String base16)
	{
		return decrypt(base16, StrUtil.UTF_8);
	}

	public String decrypt (final String base16, final String format)
	{
		try
		{
			final byte[] buf = toByte(base16);
			if (Empty.isEmpty(buf)) return null;
			final Cipher cipher = getDecrypt();
			if (cipher == null) return null;
			final byte[] result = cipher.doFinal(buf);
			if (Empty.isEmpty(result)) return null;
			return new String(result, Empty.isEmpty(format) ? StrUtil.UTF_8 : format);
		}
		catch (final Exception ext)
		{
			ext.printStackTrace();
		}
		return null;
	}

	/**
	 * 16进制字符串转字节数组
	 */
	public byte[] toByte (final String hex)
	{
		if (Empty.isEmpty(hex)) return null;

		// Two hex characters make one byte, so an odd trailing character is dropped: "ABC" parses
		// only "AB", and a single character gives len 0 and null.
		final int len = hex.length() / 2;
		if (len > 0)
		{
			final byte[] result = new byte[len];
			try
			{
				for (int i = 0; i < len; i++)
					result[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
				return result;
			}
			catch (final Exception exc)
			{
				exc.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 字节数组转16进制字符串
	 */
	public String toHex (final byte[] encode)
	{
		if (Empty.isEmpty(encode)) return null;
		final StringBuffer result = new StringBuffer(2 * encode.length);
		for (final byte buf : encode)
			appendHex(result, buf);
		return result.toString();
	}

	private void appendHex (final StringBuffer sb, final byte b)
	{
		// The mask after the shift undoes sign extension: for byte -1, b >> 4 is -1, and & 0x0f
		// gives 15, so both nibbles map to 'F'.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
