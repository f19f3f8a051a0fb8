/*
 * Parses a video mode response: a 4-byte deviceId, a 2-byte channel and a 2-byte reserve, followed
 * by a 16-byte video format handed to OWSP_VideoDataFormat.deserialize. Fields are read in wire
 * order after the first iReadBefore bytes.
 */
package com.sydefen.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

////////////////////////////////////////////////////////////////////////////////////////////
//视频模式反馈信息。字节序为小端
////////////////////////////////////////////////////////////////////////////////////////////
 
public class _TLV_V_VideoModeResponse
{  
	/**
	 * 8 = 4 (deviceId) + 2 (channel) + 2 (reserve), plus 16 for the nested video format.
	 */
	public static int GetStructSize(){return  8+16;}
	
	public int deviceId;
	public short channel;
	public short reserve;
	public OWSP_VideoDataFormat videoFormat;
	

	public static _TLV_V_VideoModeResponse deserialize(byte[]data, int iReadBefore) throws IOException
	{  
	    ByteArrayInputStream bais = new ByteArrayInputStream(data);  
	    DataInputStream dis = new DataInputStream(bais);
	    _TLV_V_VideoModeResponse response = new _TLV_V_VideoModeResponse();
	    MyUtil m_util = new MyUtil();
	    
	    // skip the bytes that precede this structure
	    dis.read(data, 0, iReadBefore);
	    
	    // Sized 16 so the same buffer can carry the nested format; the earlier fields use only its
	    // leading bytes.
	    byte[] buffer = new byte[16];
	    dis.read(buffer, 0, 4);
	    response.deviceId = m_util.bytes2int(buffer);
	    
	    dis.read(buffer, 0, 2);
	    response.channel = m_util.bytes2short(buffer);
	    dis.read(buffer, 0, 2);
	    response.reserve = m_util.bytes2short(buffer);
	    
	    dis.read(buffer, 0, 16);
	    // Offset 0 because buffer holds only the format's bytes.
	    response.videoFormat = OWSP_VideoDataFormat.deserialize(buffer, 0);
	    
	    bais.close();  
	    dis.close();
	    
	    return response;
	}  
}
