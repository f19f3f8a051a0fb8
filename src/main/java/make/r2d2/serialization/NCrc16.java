/*
 * Computes a 16-bit table-driven CRC as a java.util.zip.Checksum, consuming input one byte at a
 * time. A static 256-entry table is built once per class and shared by all instances, while each
 * instance keeps its own running register. The array overload feeds each byte in order through the
 * single-byte update, so both paths give identical results. The register starts at 0xFFFF and
 * reset returns it there. getValue reports a value derived from the register without changing it,
 * so a value can be read mid-stream and more bytes added afterward.
 */
package make.r2d2.serialization;

import java.util.zip.Checksum;

/**
 * Instances keep mutable state without synchronization, so a caller sharing one instance across
 * threads must order its calls itself.
 */
public class NCrc16 implements Checksum {

	/**
	 * Indexed by the low byte of the register XORed with the input byte; each entry is the 16-bit
	 * value folded into the shifted-down register for that index.
	 */
	private static final int[] TABLE = new int[256];

	// Lookup table for the reflected CRC-16 polynomial 0x8408
	static {
		// Index 0 is never assigned here and keeps Java's default of 0, so a step whose index is 0
		// leaves just the shifted-down high byte.
		TABLE[1] = 0x1189;
		TABLE[2] = 0x2312;
		TABLE[3] = 0x329b;
		TABLE[4] = 0x4624;
		TABLE[5] = 0x57ad;
		TABLE[6] = 0x6536;
		TABLE[7] = 0x74bf;
		TABLE[8] = 0x8c48;
		TABLE[9] = 0x9dc1;
		TABLE[10] = 0xaf5a;
		TABLE[11] = 0xbed3;
		TABLE[12] = 0xca6c;
		TABLE[13] = 0xdbe5;
		TABLE[14] = 0xe97e;
		TABLE[15] = 0xf8f7;
		TABLE[16] = 0x1081;
		TABLE[17] = 0x108;
		TABLE[18] = 0x3393;
		TABLE[19] = 0x221a;
		TABLE[20] = 0x56a5;
		TABLE[21] = 0x472c;
		TABLE[22] = 0x75b7;
		TABLE[23] = 0x643e;
		TABLE[24] = 0x9cc9;
		TABLE[25] = 0x8d40;
		TABLE[26] = 0xbfdb;
		TABLE[27] = 0xae52;
		TABLE[28] = 0xdaed;
		TABLE[29] = 0xcb64;
		TABLE[30] = 0xf9ff;
		TABLE[31] = 0xe876;
		TABLE[32] = 0x2102;
		TABLE[33] = 0x308b;
		TABLE[34] = 0x210;
		TABLE[35] = 0x1399;
		TABLE[36] = 0x6726;
		TABLE[37] = 0x76af;
		TABLE[38] = 0x4434;
		TABLE[39] = 0x55bd;
		TABLE[40] = 0xad4a;
		TABLE[41] = 0xbcc3;
		TABLE[42] = 0x8e58;
		TABLE[43] = 0x9fd1;
		TABLE[44] = 0xeb6e;
		TABLE[45] = 0xfae7;
		TABLE[46] = 0xc87c;
		TABLE[47] = 0xd9f5;
		TABLE[48] = 0x3183;
		TABLE[49] = 0x200a;
		TABLE[50] = 0x1291;
		TABLE[51] = 0x318;
		TABLE[52] = 0x77a7;
		TABLE[53] = 0x662e;
		TABLE[54] = 0x54b5;
		TABLE[55] = 0x453c;
		TABLE[56] = 0xbdcb;
		TABLE[57] = 0xac42;
		TABLE[58] = 0x9ed9;
		TABLE[59] = 0x8f50;
		TABLE[60] = 0xfbef;
		TABLE[61] = 0xea66;
		TABLE[62] = 0xd8fd;
		TABLE[63] = 0xc974;
		TABLE[64] = 0x4204;
		TABLE[65] = 0x538d;
		TABLE[66] = 0x6116;
		TABLE[67] = 0x709f;
		TABLE[68] = 0x420;
		TABLE[69] = 0x15a9;
		TABLE[70] = 0x2732;
		TABLE[71] = 0x36bb;
		TABLE[72] = 0xce4c;
		TABLE[73] = 0xdfc5;
		TABLE[74] = 0xed5e;
		TABLE[75] = 0xfcd7;
		TABLE[76] = 0x8868;
		TABLE[77] = 0x99e1;
		TABLE[78] = 0xab7a;
		TABLE[79] = 0xbaf3;
		TABLE[80] = 0x5285;
		TABLE[81] = 0x430c;
		TABLE[82] = 0x7197;
		TABLE[83] = 0x601e;
		TABLE[84] = 0x14a1;
		TABLE[85] = 0x528;
		TABLE[86] = 0x37b3;
		TABLE[87] = 0x263a;
		TABLE[88] = 0xdecd;
		TABLE[89] = 0xcf44;
		TABLE[90] = 0xfddf;
		TABLE[91] = 0xec56;
		TABLE[92] = 0x98e9;
		TABLE[93] = 0x8960;
		TABLE[94] = 0xbbfb;
		TABLE[95] = 0xaa72;
		TABLE[96] = 0x6306;
		TABLE[97] = 0x728f;
		TABLE[98] = 0x4014;
		TABLE[99] = 0x519d;
		TABLE[100] = 0x2522;
		TABLE[101] = 0x34ab;
		TABLE[102] = 0x630;
		TABLE[103] = 0x17b9;
		TABLE[104] = 0xef4e;
		TABLE[105] = 0xfec7;
		TABLE[106] = 0xcc5c;
		TABLE[107] = 0xddd5;
		TABLE[108] = 0xa96a;
		TABLE[109] = 0xb8e3;
		TABLE[110] = 0x8a78;
		TABLE[111] = 0x9bf1;
		TABLE[112] = 0x7387;
		TABLE[113] = 0x620e;
		TABLE[114] = 0x5095;
		TABLE[115] = 0x411c;
		TABLE[116] = 0x35a3;
		TABLE[117] = 0x242a;
		TABLE[118] = 0x16b1;
		TABLE[119] = 0x738;
		TABLE[120] = 0xffcf;
		TABLE[121] = 0xee46;
		TABLE[122] = 0xdcdd;
		TABLE[123] = 0xcd54;
		TABLE[124] = 0xb9eb;
		TABLE[125] = 0xa862;
		TABLE[126] = 0x9af9;
		TABLE[127] = 0x8b70;
		TABLE[128] = 0x8408;
		TABLE[129] = 0x9581;
		TABLE[130] = 0xa71a;
		TABLE[131] = 0xb693;
		TABLE[132] = 0xc22c;
		TABLE[133] = 0xd3a5;
		TABLE[134] = 0xe13e;
		TABLE[135] = 0xf0b7;
		TABLE[136] = 0x840;
		TABLE[137] = 0x19c9;
		TABLE[138] = 0x2b52;
		TABLE[139] = 0x3adb;
		TABLE[140] = 0x4e64;
		TABLE[141] = 0x5fed;
		TABLE[142] = 0x6d76;
		TABLE[143] = 0x7cff;
		TABLE[144] = 0x9489;
		TABLE[145] = 0x8500;
		TABLE[146] = 0xb79b;
		TABLE[147] = 0xa612;
		TABLE[148] = 0xd2ad;
		TABLE[149] = 0xc324;
		TABLE[150] = 0xf1bf;
		TABLE[151] = 0xe036;
		TABLE[152] = 0x18c1;
		TABLE[153] = 0x948;
		TABLE[154] = 0x3bd3;
		TABLE[155] = 0x2a5a;
		TABLE[156] = 0x5ee5;
		TABLE[157] = 0x4f6c;
		TABLE[158] = 0x7df7;
		TABLE[159] = 0x6c7e;
		TABLE[160] = 0xa50a;
		TABLE[161] = 0xb483;
		TABLE[162] = 0x8618;
		TABLE[163] = 0x9791;
		TABLE[164] = 0xe32e;
		TABLE[165] = 0xf2a7;
		TABLE[166] = 0xc03c;
		TABLE[167] = 0xd1b5;
		TABLE[168] = 0x2942;
		TABLE[169] = 0x38cb;
		TABLE[170] = 0xa50;
		TABLE[171] = 0x1bd9;
		TABLE[172] = 0x6f66;
		TABLE[173] = 0x7eef;
		TABLE[174] = 0x4c74;
		TABLE[175] = 0x5dfd;
		TABLE[176] = 0xb58b;
		TABLE[177] = 0xa402;
		TABLE[178] = 0x9699;
		TABLE[179] = 0x8710;
		TABLE[180] = 0xf3af;
		TABLE[181] = 0xe226;
		TABLE[182] = 0xd0bd;
		TABLE[183] = 0xc134;
		TABLE[184] = 0x39c3;
		TABLE[185] = 0x284a;
		TABLE[186] = 0x1ad1;
		TABLE[187] = 0xb58;
		TABLE[188] = 0x7fe7;
		TABLE[189] = 0x6e6e;
		TABLE[190] = 0x5cf5;
		TABLE[191] = 0x4d7c;
		TABLE[192] = 0xc60c;
		TABLE[193] = 0xd785;
		TABLE[194] = 0xe51e;
		TABLE[195] = 0xf497;
		TABLE[196] = 0x8028;
		TABLE[197] = 0x91a1;
		TABLE[198] = 0xa33a;
		TABLE[199] = 0xb2b3;
		TABLE[200] = 0x4a44;
		TABLE[201] = 0x5bcd;
		TABLE[202] = 0x6956;
		TABLE[203] = 0x78df;
		TABLE[204] = 0xc60;
		TABLE[205] = 0x1de9;
		TABLE[206] = 0x2f72;
		TABLE[207] = 0x3efb;
		TABLE[208] = 0xd68d;
		TABLE[209] = 0xc704;
		TABLE[210] = 0xf59f;
		TABLE[211] = 0xe416;
		TABLE[212] = 0x90a9;
		TABLE[213] = 0x8120;
		TABLE[214] = 0xb3bb;
		TABLE[215] = 0xa232;
		TABLE[216] = 0x5ac5;
		TABLE[217] = 0x4b4c;
		TABLE[218] = 0x79d7;
		TABLE[219] = 0x685e;
		TABLE[220] = 0x1ce1;
		TABLE[221] = 0xd68;
		TABLE[222] = 0x3ff3;
		TABLE[223] = 0x2e7a;
		TABLE[224] = 0xe70e;
		TABLE[225] = 0xf687;
		TABLE[226] = 0xc41c;
		TABLE[227] = 0xd595;
		TABLE[228] = 0xa12a;
		TABLE[229] = 0xb0a3;
		TABLE[230] = 0x8238;
		TABLE[231] = 0x93b1;
		TABLE[232] = 0x6b46;
		TABLE[233] = 0x7acf;
		TABLE[234] = 0x4854;
		TABLE[235] = 0x59dd;
		TABLE[236] = 0x2d62;
		TABLE[237] = 0x3ceb;
		TABLE[238] = 0xe70;
		TABLE[239] = 0x1ff9;
		TABLE[240] = 0xf78f;
		TABLE[241] = 0xe606;
		TABLE[242] = 0xd49d;
		TABLE[243] = 0xc514;
		TABLE[244] = 0xb1ab;
		TABLE[245] = 0xa022;
		TABLE[246] = 0x92b9;
		TABLE[247] = 0x8330;
		TABLE[248] = 0x7bc7;
		TABLE[249] = 0x6a4e;
		TABLE[250] = 0x58d5;
		TABLE[251] = 0x495c;
		TABLE[252] = 0x3de3;
		TABLE[253] = 0x2c6a;
		TABLE[254] = 0x1ef1;
		TABLE[255] = 0xf78;
	}

	/**
	 * Holds the 16-bit register in a signed short, so 0xFFFF is stored as -1; every read masks
	 * with 0xFF or 0xFFFF to undo sign extension.
	 */
	private short m_sum = (short) 0xFFFF;

	/**
	 * Because 0xFFFF minus any 16-bit value equals that value with all bits flipped, this is the
	 * register's ones' complement; a fresh instance with no input reports 0.
	 */
	@Override
	public long getValue() {
		// The result is 0xFFFF minus the register read as unsigned. For example, a register of
		// 0x00FF gives 0xFF00.
		return 0xFFFF - (m_sum & 0xFFFF);
	}

	@Override
	public void reset() {
		// Must be called between independent messages; otherwise bytes from the earlier message
		// stay folded into the register.
		m_sum = (short) 0xFFFF;
	}

	@Override
	public void update(byte[] b, int off, int len) {

		// There is no bounds check beyond Java's own: a len of 0 or less processes nothing, and a
		// range past the array end throws ArrayIndexOutOfBoundsException after the earlier bytes
		// have already been absorbed.
		int end = off + len;
		for (int i = off; i < end; i++) {
			update(b[i]);
		}
	}

	@Override
	public void update(int b) {

		// In one step the register's high byte moves down to the low position and is XORed with
		// the table entry chosen by the old low byte XOR the input's low byte; only the low 8 bits
		// of b count. For example, from reset with b = 0xFF the shift gives 0xFF, the index is
		// (0xFF ^ 0xFF) = 0, TABLE[0] is 0, so the register becomes 0x00FF.
		m_sum = (short) (((m_sum >> 8) & 0xFF) ^ TABLE[(m_sum ^ (b & 0xFF)) & 0xFF]);
	}
}
