/*
 * Describes a seekable byte file with read, write, positioning and end-of-file queries.
 */
package make.r2d2.serialization;

public interface NFile {
	int SEEK_SET = 0;
	int SEEK_CUR = 1;
	int SEEK_END = 2;
	
	boolean open();
	int read(byte[] buf, int count) throws Exception;
	int write(byte[] buf, int count);
	void seek(int offset, int from);
	int tell();
	void flush();
	void close();
	boolean isEof();
}
