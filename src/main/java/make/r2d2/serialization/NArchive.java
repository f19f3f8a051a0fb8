/*
 * Sequential little-endian reads and writes over one ByteBuffer whose position is the cursor;
 * loading is only reported by isLoading, never checked by the calls.
 */
package make.r2d2.serialization;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 小端字节序的缓冲区存档：loading 为 true 时从缓冲区读，为 false 时向缓冲区写
 */
public class NArchive {

	private ByteBuffer buffer;
	private final boolean loading;
	private final boolean growable;

	private NArchive(byte[] buf, boolean loading, boolean growable) {
		this.buffer = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
		this.loading = loading;
		this.growable = growable;
	}

	/** 包装已有的缓冲区 */
	public static NArchive createFromBuffer(byte[] buf, boolean loading) {
		return new NArchive(buf, loading, false);
	}

	/** 写入时自动增长的缓冲区 */
	public static NArchive createBuffer(boolean loading) {
		return new NArchive(new byte[64], loading, true);
	}

	public void open() {
		// Only the position is reset; the limit is left as it is.
		buffer.position(0);
	}

	public void close() {
	}

	public boolean isLoading() {
		return loading;
	}

	/** 已读或已写的字节数 */
	public int getOffset() {
		return buffer.position();
	}

	public long readLong() {
		return buffer.getLong();
	}

	public byte readByte() {
		return buffer.get();
	}

	public int readInt() {
		return buffer.getInt();
	}

	public void writeLong(long v) {
		ensure(8);
		buffer.putLong(v);
	}

	public void writeByte(byte v) {
		ensure(1);
		buffer.put(v);
	}

	public void writeInt(int v) {
		ensure(4);
		buffer.putInt(v);
	}

	public void writeShort(short v) {
		ensure(2);
		buffer.putShort(v);
	}

	private void ensure(int n) {
		if (growable && buffer.remaining() < n) {
			// Example: with 62 of 64 bytes written, writeInt needs 4, so a (64 + 4) * 2 = 136 byte
			// buffer receives the 62 bytes through flip and put, and writing continues at 62. A
			// wrapped buffer never grows, so writing past its end throws BufferOverflowException.
			ByteBuffer bigger = ByteBuffer.allocate((buffer.capacity() + n) * 2).order(ByteOrder.LITTLE_ENDIAN);
			buffer.flip();
			bigger.put(buffer);
			buffer = bigger;
		}
	}
}
