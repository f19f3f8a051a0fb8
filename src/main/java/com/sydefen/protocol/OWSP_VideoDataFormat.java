/*
 * Holds an OWSP video format record and converts it to and from its fixed 16-byte wire form.
 * serialize writes codec, bitrate, width and height as 4- and 2-byte values passed through
 * ChangeByteOrder, then the four single-byte fields. deserialize reads the same fields back in the
 * same order, starting at a given offset. The field order in both methods defines the layout and
 * must stay in step with GetStructSize.
 */
package com.sydefen.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

////////////////////////////////////////////////////////////////////////////////////////////
//OWSP视频信息。字节序为小端
////////////////////////////////////////////////////////////////////////////////////////////
 
public class OWSP_VideoDataFormat
{  
	/**
	 * 16 = 4 (codec) + 4 (bitrate) + 2 (width) + 2 (height) + 4 single bytes.
	 */
	public static int GetStructSize(){return 16;}
	
	public int codec;			//编码格式
	public int bitrate;			//码率(kbps)
	public short width;			//图像宽度
	public short height;		//图像高度
	public byte  framerate;		//帧率
	public byte  colorDepth;	//颜色深度
	public byte  frameInterval;	//每隔X帧出现一个I帧
	public byte  reserve;		//保留

	/**
	 * Output layout: codec at bytes 0-3, bitrate 4-7, width 8-9, height 10-11, then framerate,
	 * colorDepth, frameInterval, reserve at 12-15.
	 */
	public byte[] serialize() throws IOException { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    DataOutputStream dos = new DataOutputStream(baos);
	    MyUtil m_util = new MyUtil();
	            
	    // ChangeByteOrder reorders the bytes from int2bytes before writing, to give the
	    // little-endian order named in the header.
	    dos.write(m_util.ChangeByteOrder(m_util.int2bytes(codec), 4),     0, 4);
	    dos.write(m_util.ChangeByteOrder(m_util.int2bytes(bitrate), 4),   0, 4);
	    dos.write(m_util.ChangeByteOrder(m_util.short2bytes(width), 2),   0, 2);
	    dos.write(m_util.ChangeByteOrder(m_util.short2bytes(height), 2),  0, 2);
	    
	    dos.writeByte(framerate);        
	    dos.writeByte(colorDepth);
	    dos.writeByte(frameInterval);
	    dos.writeByte(reserve);
	    
	    baos.close();  
	    dos.close();
	    
	    // toByteArray still works after close, because closing a ByteArrayOutputStream has no
	    // effect.
	    return baos.toByteArray();
	} 
	
	/**
	 * iReadBefore is where the record starts inside data, and the stream covers only the bytes
	 * after it; fewer than 16 remaining bytes make readByte throw EOFException.
	 */
	public static OWSP_VideoDataFormat deserialize(byte[]data, int iReadBefore) throws IOException
	{  
	    ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, data.length-iReadBefore);  
	    DataInputStream dis = new DataInputStream(bais);  
	    OWSP_VideoDataFormat format = new OWSP_VideoDataFormat();
	    MyUtil m_util = new MyUtil();

	    // One 4-byte buffer is reused for every multi-byte field.
	    byte[] buffer = new byte[4];
	    // Return values of read are ignored, so a short input leaves stale bytes from the previous
	    // field in buffer.
	    dis.read(buffer, 0, 4);
	    format.codec = m_util.bytes2int(buffer);
	    
	    dis.read(buffer, 0, 4);
	    format.bitrate = m_util.bytes2int(buffer);
	    
	    // Only buffer[0] and buffer[1] are refilled here, yet bytes2short is handed the whole
	    // 4-byte buffer.
	    dis.read(buffer, 0, 2);
	    format.width = m_util.bytes2short(buffer);
	    dis.read(buffer, 0, 2);
	    format.height = m_util.bytes2short(buffer);

	    format.framerate = dis.readByte();
	    format.colorDepth = dis.readByte();
	    format.frameInterval = dis.readByte();
	    format.reserve = dis.readByte();
	    
	    bais.close();  
	    dis.close();
	    
	    return format;
	}  
}
