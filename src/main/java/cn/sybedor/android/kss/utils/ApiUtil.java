/*
 * Computes a file's SHA-1 digest as a lowercase hex string, reading the file in 4096-byte chunks
 * and rethrowing any failure unchecked. BLOCK_SIZE is 4 MiB (4 × 1024 × 1024 = 4194304 bytes).
 */
package cn.sybedor.android.kss.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class ApiUtil {

	public final static int BLOCK_SIZE = 4194304;

	private static String byteArrayToHexString(byte[] bytearray) {
		String result = "";
		for (int i = 0; i < bytearray.length; i++) {
			result += byteToHexString(bytearray[i]);
		}
		return result;
	}

	/**
	 * 字节转换为16进制数据
	 * 
	 * @param inByte
	 *            字节
	 * @return 返回16进制字符串
	 */
	private static String byteToHexString(byte inByte) {
		char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char[] ob = new char[2];
		// The unsigned shift plus mask yields the high nibble even for negative bytes: -85 (0xAB)
		// widens to 0xFFFFFFAB, shifts to 0x0FFFFFFA, masks to 0xA, giving 'a' then 'b'.
		ob[0] = HEX_DIGITS[(inByte >>> 4) & 0X0F];
		ob[1] = HEX_DIGITS[inByte & 0X0F];
		String s = new String(ob);
		return s;
	}

	/**
	 * 计算文件的Sha1值
	 */
	public static String calSha1(File file) {
		BufferedInputStream buInputStream = null;
		try {
			buInputStream = new BufferedInputStream(new FileInputStream(file));
			byte[] buffer = new byte[4096];
			int len;
			MessageDigest md = MessageDigest.getInstance("sha-1");
			while ((len = buInputStream.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			// A SHA-1 digest is 20 bytes, so the returned string is 40 hex characters.
			byte[] code = md.digest();
			return byteArrayToHexString(code);
		} catch (Throwable e) {
			// Checked exceptions such as FileNotFoundException leave unwrapped without a throws
			// clause; the finally block still closes the stream.
			throw sneakyThrow(e);
		} finally {
			KssUtility.closeInputStream(buInputStream);
		}

	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t; 
	}
	
}
