/*
 * Converts between an int and its four-byte big-endian form, where index 0 holds the most
 * significant byte.
 */
package com.taltevel.frame.util;

/**
 * 字节类型数据转换
 * 
 */
public class CharactorUtil {

	// 将字节数组转换为int
	public static int bytesToInt(byte[] b) {
		// The masks strip the sign extension of negative bytes, so {1,2,3,4} gives 0x01020304.
		// Only the first four bytes are read.
		return b[3] & 0xff | b[2] << 8 & 0xff00 | b[1] << 16 & 0xff0000
				| b[0] << 24 & 0xff000000;
	}

	// 将int转换为字节数组
	public static byte[] intToByte(int i) {
		byte[] bytes = new byte[4];
		bytes[3] = (byte) (0xff & i);
		bytes[2] = (byte) ((0xff00 & i) >> 8);
		bytes[1] = (byte) ((0xff0000 & i) >> 16);
		bytes[0] = (byte) ((0xff000000 & i) >> 24);
		return bytes;
	}

	/**
	 * Round-trips Integer.MAX_VALUE, printing 127, -1, -1, -1 and then 2147483647.
	 */
	public static void main(String[] args) {

		int i = Integer.MAX_VALUE;
		byte[] bb=intToByte(i);
		for (int j = 0; j < bb.length; j++) {
			System.out.println(bb[j]);
		}

		int c = bytesToInt(bb);
		System.out.println(c);
	}
}
