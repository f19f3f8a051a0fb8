/*
 * Holds one frame header and moves it to or from an NArchive, reading when the archive is loading
 * and writing otherwise, in a fixed order of time, msNo, type and length.
 */
package make.r2d2.serialization;

public class NFrame {
	
	public static final int MS_NO_GPS = -1;
	public static final int MS_NO_INDOOR = -2;

	public static final int MS_NO_FEV = 1;

	// 100 ns ticks since 1601-01-01 (Windows FILETIME)
	private long m_dataTime = System.currentTimeMillis() * 10000 + 116444736000000000L;
	private int m_msNo = MS_NO_FEV;
	private int m_frameType;
	private int m_dataLength;
	/**
	 * Kept only in memory; Serialization neither reads nor writes it.
	 */
	private int m_offset = 0;

	public void Serialization(NArchive ar) throws Exception {

        // Both branches must keep the same field order and widths, or stored frames will load into
        // the wrong fields.
        if (ar.isLoading()) {
        	m_dataTime = ar.readLong();
        	m_msNo =  ar.readByte();
        	m_frameType = ar.readInt();  
            m_dataLength = ar.readInt();  
        } else {
        	ar.writeLong(m_dataTime);
        	// The cast keeps only the low 8 bits, so msNo values outside byte range do not survive
        	// a store and load.
        	ar.writeByte((byte)m_msNo);
        	ar.writeInt(m_frameType);
        	ar.writeInt(m_dataLength);
        }
	}

	public long getDataTime() {
		return m_dataTime;
	}

	public void setDataTime(long val) {
		m_dataTime = val;
	}

	public int getMsNo() {
		return m_msNo;
	}

	public void setMsNo(int val) {
		m_msNo = val;
	}

	public int getFrameType() {
		return m_frameType;
	}

	public void setFrameType(int val) {
		m_frameType = val;
	}

	public int getDataLength() {
		return m_dataLength;
	}

	public void setDataLength(int val) {
		m_dataLength = val;
	}
	
	public int measureDataLength() throws Exception {
		// Serializes into a throwaway buffer archive only to count bytes through its offset, then
		// closes it.
		NArchive measTool = NArchive.createBuffer(false);
		measTool.open();
		Serialization(measTool);
		// subtract the frame header itself (8 + 1 + 4 + 4 bytes)
		int length = measTool.getOffset() - 17;
		measTool.close();
		return length;
	}

	public void setOffset(int offset) {
		m_offset = offset;
	}

	public int getOffset() {
		return m_offset;
	}

}
