/*
 * Packs ints and shorts into big-endian bytes and reads little-endian bytes back; ChangeByteOrder
 * reverses the first n bytes in place to bridge the two.
 */
package com.sydefen.protocol;

/**
 * 字节与整数的转换：int2bytes/short2bytes 输出大端，bytes2int/bytes2short 按小端读取
 */
public class MyUtil {

	// 大端：高位在前
	public byte[] int2bytes(int num) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (num >>> (24 - i * 8));
		}
		return b;
	}

	public byte[] short2bytes(short num) {
		byte[] b = new byte[2];
		b[0] = (byte) (num >>> 8);
		b[1] = (byte) num;
		return b;
	}

	// 倒转前 n 个字节
	public byte[] ChangeByteOrder(byte[] b, int n) {
		// Example: int2bytes(0x01020304) gives 01 02 03 04; reversing four bytes and calling
		// bytes2int returns 0x01020304.
		for (int i = 0; i < n / 2; i++) {
			byte t = b[i];
			b[i] = b[n - 1 - i];
			b[n - 1 - i] = t;
		}
		return b;
	}

	// 小端：b[0] 为最低位
	public int bytes2int(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	public short bytes2short(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}
}
