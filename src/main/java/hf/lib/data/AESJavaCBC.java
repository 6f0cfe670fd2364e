/*
 * Encrypts strings with AES/CBC/PKCS5Padding under a fresh key for every call, and hides that key
 * inside the returned text, so decrypt needs only the constructor's IV and the output string.
 * getEncrypt derives the per-call key from the MD5 of a random UUID. encrypt hex-encodes the
 * ciphertext, and encryptBreak mixes the key and the hex into one string. decryptBreak reads the
 * marker character at index 16 to split that string back into key and hex, and decrypt then runs
 * the matching cipher. Errors are printed and end in a null return.
 */
package hf.lib.data;

import java.security.InvalidAlgorithmParameterException;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes 的 cbc
 */
public class AESJavaCBC
{
	private final int    KEY_LENGTH     = 16;
	private final String HEX            = "0123456789ABCDEF";
	private final String ALGORITHM_AES  = "AES";
	private final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * Set once in the constructor and shared by every cipher built; only the key changes per call.
	 */
	private IvParameterSpec iv;

	private class CipherEx
	{
		Cipher cipher;
		String key;
	}

	public AESJavaCBC (final String key) throws InvalidAlgorithmParameterException
	{
		// Exactly 16 characters are required because their bytes become the CBC IV, which must be
		// 16 bytes long.
		if (Empty.isEmpty(key) || key.length() != KEY_LENGTH)
			throw new InvalidAlgorithmParameterException("key length of " + KEY_LENGTH);
		iv = new IvParameterSpec(key.getBytes());
	}

	private String generateEncryptKey ()
	{
		final String md5 = StrUtil.getMD5Upper(UUID.randomUUID().toString());
		return getEven16(md5);
	}

	/**
	 * Keeps the characters at even indices 0, 2, ... 30 of the 32-character MD5 hex, giving 16
	 * characters. A longer input also picks index 32, yields 17 characters and returns null.
	 */
	private String getEven16 (final String value)
	{
		if (Empty.isEmpty(value) || value.length() < 32) return null;
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length() && i <= 32; i++)
			if (i % 2 == 0) sb.append(value.charAt(i));
		final String sRst = sb.toString();
		if (Empty.isEmpty(sRst) || sRst.length() != KEY_LENGTH) return null;
		return sRst;
	}

	private CipherEx getEncrypt () // 加密
	{
		try
		{
			final String key = generateEncryptKey();
			if (Empty.isEmpty(key)) return null;
			final CipherEx cipherEx = new CipherEx();
			cipherEx.key = key;
			// The key is 16 hex characters, so getBytes gives 16 bytes, an AES-128 key.
			final SecretKeySpec sks = new SecretKeySpec(key.getBytes(), ALGORITHM_AES);
			final Cipher cipherEncrypt = Cipher.getInstance(TRANSFORMATION);
			cipherEncrypt.init(Cipher.ENCRYPT_MODE, sks, iv);
			cipherEx.cipher = cipherEncrypt;
			return cipherEx;
		}
		catch (final Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}

	private Cipher getDecrypt (final byte[] key) // 解密
	{
		try
		{
			final SecretKeySpec sks = new SecretKeySpec(key, ALGORITHM_AES);
			final Cipher cipherDecrypt = Cipher.getInstance(TRANSFORMATION);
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
			final CipherEx cipherEx = getEncrypt();
			if (cipherEx == null || cipherEx.cipher == null
					|| Empty.isEmpty(cipherEx.key)) return null;
			// The key must travel with the output because each call generated a new one that the
			// caller never sees.
			return encryptBreak(cipherEx.key, toHex(cipherEx.cipher
					.doFinal(buf)));
		}
		catch (final Exception ext)
		{
			ext.printStackTrace();
		}
		return null;
	}

	private String encryptBreak (final String key, final String hex)
	{
		if (Empty.isEmpty(hex) || Empty.isEmpty(key)
				|| key.length() != KEY_LENGTH) return null;
		final int length = hex.length();
		// Short form: hex of at most 32 characters (one block, so plaintext under 16 bytes) is
		// stored as key, marker "0", then hex. For example, "hi" gives 16 + 1 + 32 = 49
		// characters.
		if (length <= 32) return key + "0" + hex;
		final Random random = new Random();
		// Each of the 16 key characters is followed by a chunk of 1 to iRandomLength hex
		// characters. Because iRandomLength is length/16, the chunks sum to at most length, so
		// substring never runs past the hex. For 64 hex characters the chunks are 1 to 4 long. The
		// cap at 14 keeps loc + 1 at most 15, a single hex digit.
		int iRandomLength = length / KEY_LENGTH;
		if (iRandomLength >= 14) iRandomLength = 14;
		// 生成长度数组
		final int[] loc = new int[KEY_LENGTH];
		for (int i = 0; i < KEY_LENGTH; i++)
			loc[i] = random.nextInt(iRandomLength) + 1;
		// 拼接乱数
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < loc.length; i++)
			sb.append(getHex(loc[i] + 1));
		// Marker "1" tells decryptBreak that the interleaved long form follows.
		sb.append("1");
		// 拼接打散
		int index = 0;
		String value = null;
		for (int i = 0; i < loc.length; i++)
		{
			value = hex.substring(index);
			sb.append(key.substring(i, i + 1));
			sb.append(value.substring(0, loc[i]));
			index += loc[i];
		}
		// Any hex left after the 16 chunks is appended unchanged.
		if (index < hex.length())
		{
			value = hex.substring(index);
			sb.append(value);
		}
		return sb.toString();
	}

	public String decrypt (final String base16)
	{
		return decrypt(base16, StrUtil.UTF_8);
	}

	public String decrypt (final String base16, final String format)
	{
		try
		{
			final String[] sArr = decryptBreak(base16);
			if (Empty.isEmpty(sArr) || sArr.length != 2
					|| Empty.isEmpty(sArr[0]) || Empty.isEmpty(sArr[1]))
				return null;
			final byte[] buf = toByte(sArr[1]);
			if (Empty.isEmpty(buf)) return null;
			final Cipher cipher = getDecrypt(sArr[0].getBytes());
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

	private String[] decryptBreak (final String base16)
	{
		// Input needs more than 17 characters: 16 of key or lengths, the marker, then data.
		if (Empty.isEmpty(base16) || base16.length() <= KEY_LENGTH + 1)
			return null;
		try
		{
			final String[] sArr = new String[2];
			// getInt gives -1 for a non-hex marker, which falls to default and leaves both slots
			// null, so decrypt returns null.
			final int type = getInt(base16.substring(KEY_LENGTH, KEY_LENGTH + 1));
			final String s1 = base16.substring(0, KEY_LENGTH);
			final String s2 = base16.substring(KEY_LENGTH + 1);
			String value = null;
			switch (type)
			{
				case 0:
					sArr[0] = s1;
					sArr[1] = s2;
					break;
				case 1:
					// 获取长度参数
					final int loc[] = new int[KEY_LENGTH];
					for (int i = 0; i < loc.length; i++)
						loc[i] = getInt(s1.substring(i, i + 1));
					// 拼接key
					final StringBuilder sbKey = new StringBuilder();
					final StringBuilder sbValue = new StringBuilder();
					int index = 0;
					for (int i = 0; i < loc.length; i++)
					{
						// Each step takes one key character, then loc[i] - 1 hex characters. A
						// length digit of 3 takes one key character and two hex characters and
						// moves index on by 3.
						value = s2.substring(index);
						sbKey.append(value.substring(0, 1));
						sbValue.append(value.substring(1, loc[i]));
						index += loc[i];
					}
					// Characters after the sixteenth chunk are the untouched hex tail.
					if (index < s2.length()) sbValue.append(s2.substring(index));
					sArr[0] = sbKey.toString();
					sArr[1] = sbValue.toString();
					break;
				default:
					break;
			}
			return sArr;
		}
		catch (final Exception exc)
		{
			exc.printStackTrace();
			Logger.e("decryptBreak " + exc.toString());
		}
		return null;
	}

	/**
	 * 16进制字符串转字节数组
	 */
	public byte[] toByte (final String hex)
	{
		if (Empty.isEmpty(hex)) return null;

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
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	// 十六进制换十进制
	// hex换int
	private int getInt (final String hex)
	{
		try
		{
			return NumConversion.hex2Dec(hex);
		}
		catch (final Exception exc)
		{
			exc.printStackTrace();
			Logger.e("getInt " + exc.toString());
		}
		return -1;
	}

	// 十进制换十六进制
	// int换hex
	private String getHex (final int dec)
	{
		try
		{
			return NumConversion.dec2Hex(dec);
		}
		catch (final Exception exc)
		{
			exc.printStackTrace();
			Logger.e("getHex " + exc.toString());
		}
		return null;
	}
}
