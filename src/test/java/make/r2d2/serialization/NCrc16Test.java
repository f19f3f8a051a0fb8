package make.r2d2.serialization;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class NCrc16Test {

	private static long crc(String text) {
		NCrc16 crc = new NCrc16();
		byte[] b = text.getBytes(StandardCharsets.US_ASCII);
		crc.update(b, 0, b.length);
		return crc.getValue();
	}

	/** CRC-16/X-25 check values; for "hello" the register ends with its top bit set. */
	@Test
	public void givesTheSixteenBitChecksum() {
		assertEquals(0x906E, crc("123456789"));
		assertEquals(0x34BD, crc("hello"));
	}
}
