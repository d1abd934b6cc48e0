/*
 * Static helpers for the app: appending timestamped lines to a log file on external storage,
 * converting dates to and from the yyyy-MM-dd HH:mm:ss pattern, lenient string-to-number parsing
 * that falls back to 0, splitting and growing string arrays, hex encoding, and MD5 and HMAC-SHA256
 * digests. Each call builds its own SimpleDateFormat, MessageDigest or Mac, so no formatter or
 * digest object is shared between calls. Several helpers build on others: timeDiff parses through
 * str2date, splitStrToStrArr2 combines splitStr with addToStrArr2, and MD5 hexes through
 * encodeHex.
 */
package com.galberio.gamemaker;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tools {
    private static final String TAG = Tools.class.getSimpleName() + " ";
    public static boolean gameRunning;
	/**
	 * Appends to <external storage>/logs/<filename>, creating the folder and file when absent.
	 * Each entry is wrapped in CRLF pairs and prefixed with the current timestamp and "--:". Any
	 * exception, such as missing storage permission, is only written to logcat.
	 */
	public static void log2File(String filename, String msg) {
		try {
			File filepath = new File(android.os.Environment
					.getExternalStorageDirectory() + "/logs/");
			if (!filepath.exists()) {
				filepath.mkdirs();
			}
			filepath = new File(android.os.Environment
					.getExternalStorageDirectory() + "/logs/" + filename);
			if (!filepath.exists()) {
				filepath.createNewFile();
			}
			// The true flag opens the file in append mode, so earlier entries are kept.
			try (FileOutputStream fos = new FileOutputStream(filepath,true)) {
				fos.write(("\r\n" + getCurrentDateTimeStr() + "--:" + msg + "\r\n")
						.getBytes("UTF-8"));
				fos.close();
			}
		} catch (Exception e) {
			Log.v(TAG, "log2File()" + e.toString());
		}
	}

	public static String getCurrentDateTimeStr() {
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String currentDateTime = dateFormat.format(now); // 24小时制
		return currentDateTime;
	}

	public static String getCurrentDateStr() {
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = dateFormat.format(now);
		return currentDate;
	}

	/**
	 * String转成date时间 24小时制
	 * 
	 * @param dateStr
	 *            日期 yyyy-MM-dd HH:mm:ss
	 * @return 解析失败时为null
	 */
	public static Date str2date(String dateStr) {
		return str2date(dateStr, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * String按指定格式转成date时间
	 * 
	 * @param dateStr
	 *            日期字符串
	 * @param fmtStr
	 *            日期格式
	 * @return 解析失败时为null
	 */
	public static Date str2date(String dateStr, String fmtStr) {
		// Null, empty or unparseable input yields null rather than an exception, since parse
		// errors are swallowed below.
		if (dateStr == null) {
			return null;
		}
		if (dateStr.equals("")) {
			return null;
		}
		Date date = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(fmtStr);
			date = dateFormat.parse(dateStr);
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * date转字符串，24小时制
	 */
	public static String date2str(Date date) {

		if (date == null) {
			return null;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateStr = dateFormat.format(date);
		return dateStr;
	}

	public static boolean intArrContain(int[] arr, int serch) {
		// A null array is treated as empty and gives false.
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == serch) {
				return true;
			}
		}
		return false;
	}

	public static boolean strArrContain(String[] arr, String serch) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i].equals(serch)) {
				return true;
			}
		}
		return false;
	}

	public static String getSdRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * 时间差（当前时间减去给定时间）
	 * 
	 * @param dateStr
	 *            时间 yyyy-MM-dd HH:mm:ss
	 * @param dateType
	 *            Calendar.DAY_OF_YEAR, HOUR_OF_DAY/HOUR, MINUTE, SECOND，其他按毫秒
	 * @return 以dateType为单位的时间差
	 */
	public static float timeDiff(String dateStr, int dateType) {
		// Returns 0 both for missing or unparseable input and for a time equal to now, so callers
		// cannot tell these cases apart.
		if (dateStr == null || dateStr.equals("")) {
			return 0;
		}
		Date dateTime = str2date(dateStr);
		if (dateTime == null) {
			return 0;
		}
		Date curDate = new Date();
		Calendar date1 = Calendar.getInstance();
		date1.setTime(dateTime);
		Calendar date2 = Calendar.getInstance();
		date2.setTime(curDate);
		// Positive when dateStr lies in the past, negative for a future time.
		long diff = date2.getTimeInMillis() - date1.getTimeInMillis();
		// The divisor stays 1 for any other dateType, giving milliseconds. Example: 90000 ms with
		// Calendar.MINUTE gives 90000 / 60000 = 1.5.
		long time = 1;
		if (dateType == Calendar.DAY_OF_YEAR)
			time = 1000L * 60L * 60L * 24L;
		else if (dateType == Calendar.HOUR_OF_DAY || dateType == Calendar.HOUR)
			time = 1000L * 60L * 60L;
		else if (dateType == Calendar.MINUTE)
			time = 1000L * 60L;
		else if (dateType == Calendar.SECOND)
			time = 1000L;
		return (float) diff / time;
	}

	/**
	 * 将字符串分离成一个字符串数组
	 * 
	 * @param srcStr
	 *            需要分离的字符串
	 * @param sepStr
	 *            分隔符
	 * @return
	 */
	public static String[] splitStr(String srcStr, String sepStr) {
		// A null separator returns the whole string as the only element.
		if (sepStr == null) {
			return new String[] { srcStr };
		}
		// Only one leading separator is dropped, so "|a|b" split on "|" gives ["a", "b"] with no
		// empty first element.
		if (srcStr.startsWith(sepStr)) {
			srcStr = srcStr.substring(sepStr.length());
		}
		String ret[];
		// "." and "|" are escaped because split takes a regular expression; any other separator is
		// used as a regex as given.
		if (sepStr.equals(".")) {
			ret = srcStr.split("\\.");
		} else if (sepStr.equals("|")) {
			ret = srcStr.split("\\|");
		} else {
			ret = srcStr.split(sepStr);
		}
		return ret;
	}

	/**
	 * 在字符串数组末尾追加一个字符串，返回新数组
	 */
	public static final String[] addToStrArr(String srcArr[], String sepStr) {
		if (srcArr == null) {
			return new String[] { sepStr };
		} else {
			// Each call allocates a new array one longer and copies every element, so building n
			// rows this way copies O(n²) references.
			String tmpStr[] = new String[srcArr.length + 1];
			System.arraycopy(srcArr, 0, tmpStr, 0, srcArr.length);
			tmpStr[tmpStr.length - 1] = sepStr;
			return tmpStr;
		}
	}

	public static final String[][] addToStrArr2(String srcArr[][],
			String sepStr[]) {
		if (srcArr == null) {
			return new String[][] { sepStr };
		} else {
			String tmpStr[][] = new String[srcArr.length + 1][];
			System.arraycopy(srcArr, 0, tmpStr, 0, srcArr.length);
			tmpStr[tmpStr.length - 1] = sepStr;
			return tmpStr;
		}
	}

	/**
	 * Splits on sepStr1 into rows, then splits each row on sepStr2. Example: "1,2;3,4" with ";"
	 * and "," gives [["1","2"],["3","4"]].
	 */
	public static final String[][] splitStrToStrArr2(String srcStr,
			String sepStr1, String sepStr2) {
		if (srcStr == null) {
			return null;
		}
		String tmpArr[] = splitStr(srcStr, sepStr1);
		String retArr[][] = null;
		if (tmpArr != null) {
			for (int i = 0; i < tmpArr.length; i++) {
				retArr = addToStrArr2(retArr, splitStr(tmpArr[i], sepStr2));
			}
		}

		return retArr;
	}

	public static final String getSubString(String srcStr, String sepStr,
			String endStr) {
		if (srcStr == null || srcStr.equals("")) {
			return null;
		}
		// With a null sepStr the start index stays 0, so the text is taken from the beginning of
		// srcStr.
		int idx = 0;
		if (sepStr != null) {
			idx = srcStr.indexOf(sepStr);
		}
		if (idx <= -1) {
			return null;
		}
		if (endStr == null) {
			if (sepStr != null) {
				// With no endStr, everything after the first sepStr is returned. Example: "a=b=c"
				// with "=" gives "b=c".
				return srcStr.substring(idx + sepStr.length());
			} else {
				return srcStr;
			}
		}
		// The search for endStr starts after sepStr, so an endStr that also occurs inside sepStr is
		// not found there.
		int idx2 = srcStr.indexOf(endStr, sepStr != null ? idx + sepStr.length() : idx);
		if (idx2 <= -1) {
			return null;
		} else {
			if (sepStr != null) {
				// Example: "key=val;x" with "=" and ";" gives "val".
				return srcStr.substring(idx + sepStr.length(), idx2);
			} else {
				return srcStr.substring(0, idx2);
			}
		}
	}

	public static final int str2int(String str) {
		int ret = 0;
		// Null, empty or malformed input returns 0, so a parsed "0" and bad input look the same.
		if (str == null || str.equals("")) {
			return ret;
		}

		try {
			if (str.startsWith("0x") || str.startsWith("0X")) {
				try {
					// Hex values above Integer.MAX_VALUE fail here and are reparsed as long, then
					// narrowed: "0xFFFFFFFF" gives 4294967295L, cast to -1.
					ret = Integer.parseInt(str.substring(2),16);
				} catch (Exception e) {
					ret = (int)Long.parseLong(str.substring(2),16);
				}
			} else if (str.indexOf(".") != -1) {
				// A decimal point routes through double and truncates toward zero: "3.9" gives 3,
				// "-3.9" gives -3.
				ret = (int) Double.parseDouble(str);
			} else {
				ret = Integer.parseInt(str);
			}
		} catch (Exception e) {
		}

		return ret;
	}
	
	public static final long str2long(String str) {
		long ret = 0;
		if (str == null || str.equals("")) {
			return ret;
		}
		
		try {
			// Hex values beyond Long range, or any malformed text, fall through to the empty catch
			// and return 0.
			if (str.startsWith("0x") || str.startsWith("0X")) {
				ret = Long.parseLong(str.substring(2),16);
			} else {
				ret = Long.parseLong(str);
			}
		} catch (Exception e) {
		}
		
		return ret;
	}

	public static final float str2float(String str) {
		float ret = 0.0f;
		if (str == null || str.equals("")) {
			return ret;
		}

		try {
			ret = Float.parseFloat(str);
		} catch (Exception e) {
		}

		return ret;
	}

	public static String strTable[] = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "A", "B", "C", "D", "E", "F" };

	public static String bytes2Hex(byte[] bt) {
		String strReturn = "";
		for (int i = 0; i < bt.length; i++) {
			// The unsigned shift plus mask keeps only the high nibble even for negative bytes:
			// (byte)0xAB gives "A" then "B". Output is uppercase.
			strReturn += strTable[(bt[i] >>> 4) & 0x0F];
			strReturn += strTable[bt[i] & 0x0F];
		}
		return strReturn;
	}

	public static byte[] hex2Bytes(String str) {

		if (str == null || str.trim().length() == 0
				|| str.trim().length() % 2 != 0) {
			return null;
		}

		// The length check above uses the trimmed string but this split uses str as given.
		int len = str.length() / 2;
		byte[] buffer = new byte[len];
		for (int i = 0; i < len; i++) {
			// Each pair of characters is parsed as one base-16 byte; a non-hex pair throws
			// NumberFormatException to the caller.
			buffer[i] = (byte) (Integer.parseInt(str.substring(i * 2, i * 2 + 2),
					16) & 0xFF);
		}
		return buffer;
	}

	/**
	 * Returns exactly len bytes: the UTF-8 encoding truncated to len, or zero-padded. Example:
	 * "ab" with len 4 gives {0x61, 0x62, 0, 0}.
	 */
	public static byte[] getFixLenStr(String str, int len) {
		try {
			byte[] b = str.getBytes("UTF-8");
			byte[] nb = new byte[len];
			int copyLen = Math.min(b.length, len);
			if (copyLen > 0) {
				System.arraycopy(b, 0, nb, 0, copyLen);
			}
			return nb;
		} catch (IOException e) {
			e.printStackTrace();
			// A negative len throws NegativeArraySizeException, which this catch does not handle.
			return null;
		}
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean strIsNullOrEmpty(String str) {
		// The literal text "null" in any case also counts as empty.
		return str == null || "".equals(str)
				|| "null".equalsIgnoreCase(str);
	}
	
	public  static String MD5(String pwd) {
		try {
			// 使用UTF-8字符集将此 String 编码为 byte序列
			byte[] btInput = pwd.getBytes("utf-8");

			// 信息摘要是安全的单向哈希函数，它接收任意大小的数据，并输出固定长度的哈希值。
			MessageDigest mdInst = MessageDigest
					.getInstance("MD5");
			// MessageDigest对象通过使用 update方法处理数据， 然后通过digest方法被匹配摘要。
			mdInst.update(btInput);
			// 摘要更新之后，通过调用digest（）执行哈希计算，获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			return new String(encodeHex(md));

		} catch (NoSuchAlgorithmException e) {
			// Both failures are turned into unchecked exceptions, so callers need no try block.
			throw new IllegalStateException("System doesn't support MD5 algorithm.");
		} catch (UnsupportedEncodingException e2) {
			throw new IllegalStateException("System doesn't support your  EncodingException.");
		}

	}
	
	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * byte数组转16进制字符数组
	 * 
	 * @param data
	 * @return
	 */
	public static char[] encodeHex(byte[] data) {
		int l = data.length;
		// Output is twice the input length, one uppercase hex character per nibble: byte 0x3C
		// gives '3','C'.
		char[] out = new char[l << 1];
		// two characters from the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
			out[j++] = DIGITS[0x0F & data[i]];
		}
		return out;
	}

	private final static String HMAC_256_ALGORITHM = "HmacSHA256";

	/**
	 * 创建签名
	 * 
	 * @param data
	 *            签名字符串
	 * @param key
	 *            钥匙
	 * @return 签名完后字符串 由0-9 a-f 组成长度为64的字符串，出错时为null
	 */
	public static String HmacSHA256(String data, String key) {
		String result=null;
		try {
			// Key and data use the platform default charset, unlike MD5, which encodes as UTF-8.
			final byte keyBytes[] = key.getBytes();
			final SecretKeySpec signingKey = new SecretKeySpec(keyBytes,
					HMAC_256_ALGORITHM);
			final Mac mac = Mac.getInstance(HMAC_256_ALGORITHM);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(data.getBytes());
			result = byteArrayToHexString(rawHmac);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error HmacSHA256 ===========" + e.getMessage());
		}
		return result;
	}

	private static String byteArrayToHexString(byte[] bytearray) {
		String result = "";
		String temp = "";

		for (int i = 0; bytearray != null && i < bytearray.length; i++) {
			temp = Integer.toHexString(bytearray[i] & 0xFF);
			// toHexString drops leading zeros, so single-digit values are padded: 0x0A becomes
			// "0a". The result is lowercase, unlike encodeHex.
			if (temp.length() == 1) {
				result = result + "0";
			}
			result = result + temp;
		}

		return result.toLowerCase();
	}

}
