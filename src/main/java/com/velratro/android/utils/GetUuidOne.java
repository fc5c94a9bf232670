/*
 * Derives a stable device uuid from ANDROID_ID, reads and writes it as UTF-8 text files, and turns
 * it into a time-based code. GetSeed turns the uuid's hex digits into ints, and GetDateWith hashes
 * those together with the current second, so the same uuid and second always give the same code.
 */
package com.velratro.android.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.UUID;

/**
 * 设备uuid、它的本地副本，以及由uuid和时间算出口令
 */
public class GetUuidOne {

	/** 设备的uuid：由ANDROID_ID得出，同一设备每次相同 */
	public static String GetUuid(Context context) {
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// nameUUIDFromBytes gives a name-based (MD5) uuid, so the same id always maps to the same
		// uuid; String.valueOf turns a null id into the text "null" instead of throwing.
		return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes())
				.toString();
	}

	/** 读文件，没有这个文件时返回null */
	public static String readFile(String path) throws IOException {
		File file = new File(path);
		// A missing file is reported as null rather than as an exception, so callers can tell
		// absence apart from a read error.
		if (!file.exists()) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			// readFully fills the whole array or throws EOFException, so a file that shrinks
			// during the read fails instead of returning partial text.
			in.readFully(data);
		} finally {
			in.close();
		}
		return new String(data, "utf-8");
	}

	/** 写文件，没有目录时先建目录 */
	public static void saveFile(String text, String path) throws IOException {
		File file = new File(path);
		// mkdirs returns false when the directories already exist, which does no harm here;
		// FileOutputStream then creates or truncates the file.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("utf-8"));
		} finally {
			out.close();
		}
	}

	public static void deleteFile(File file) {
		file.delete();
	}

	/** uuid的十六进制数字作种子 */
	public static int[] GetSeed(String uuid) {
		// Dashes are dropped before the digits are read: "09aF-1" becomes "09aF1", which gives the
		// seed {0, 9, 10, 15, 1}.
		String hex = uuid.replace("-", "");
		int[] seed = new int[hex.length()];
		for (int i = 0; i < seed.length; i++) {
			// Character.digit accepts either case of a to f and returns -1 for any other
			// character, which goes into the seed unchanged.
			seed[i] = Character.digit(hex.charAt(i), 16);
		}
		return seed;
	}

	/** 种子和时间（精确到秒）经SHA-1摘要，写成十进制数字，至少六位 */
	public static String GetDateWith(int[] seed, Date time) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (int n : seed) {
				// Each seed value is fed in as a single byte, so a -1 becomes 0xFF.
				digest.update((byte) n);
			}
			// Dividing by 1000 drops the milliseconds: 1700000000000 and 1700000000999 both feed
			// "1700000000", so any two times within the same second give the same code.
			digest.update(String.valueOf(time.getTime() / 1000).getBytes());
			// BigInteger(1, ...) reads the 20-byte digest as a positive number, which can run to
			// 49 decimal digits; %06d only pads short values with leading zeros and never cuts
			// long ones.
			return String.format("%06d", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
