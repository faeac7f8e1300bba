/*
 * Checks how FileBlock classifies a sysex message from its header bytes. Checks how parse cuts a
 * byte stream into blocks, each running from an 0xf0 to the next 0xf7.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FileBlockTest {
    private static byte[] bytes(int[] values) {
	byte[] b = new byte[values.length];
	for (int i = 0; i < values.length; i++) {
	    // The cast keeps the low eight bits, so 0xf0 becomes the byte -16, just as it is read from
	    // a file.
	    b[i] = (byte) values[i];
	}
	return b;
    }

    private static int type(int[] values) {
	// The file only labels the block; it is not read.
	return new FileBlock(bytes(values),new File("a.syx")).getTypeCode();
    }

    @Test
    public void typeComesFromTheHeader() {
	assertEquals(FileBlock.VZ_OPEN_VOICE,type(new int[] {0xf0,0x44,3,0,0,0x70,0,0xf7}));
	assertEquals(FileBlock.VZ_OPEN_OP,type(new int[] {0xf0,0x44,3,0,0,0x70,1,0xf7}));
	assertEquals(FileBlock.VZ_OPEN_VOICE_OP,type(new int[] {0xf0,0x44,3,0,0,0x70,2,0xf7}));
	assertEquals(FileBlock.VZ_CLOSE,type(new int[] {0xf0,0x44,3,0,0,0x71,0xf7}));
	assertEquals(FileBlock.VZ_DATA,type(new int[] {0xf0,0x44,3,0,0,0x74,5,0xf7}));
	// A second byte of 0x43 instead of 0x44 makes the block unknown.
	assertEquals(FileBlock.UNKNOWN,type(new int[] {0xf0,0x43,3,0,0,0x71,0xf7}));
	// Without the closing 0xf7 the block is unknown even though the rest of its header matches.
	assertEquals(FileBlock.UNKNOWN,type(new int[] {0xf0,0x44,3,0,0,0x71}));
	// After 0x70, only the values 0 to 2 are recognised.
	assertEquals(FileBlock.UNKNOWN,type(new int[] {0xf0,0x44,3,0,0,0x70,3,0xf7}));
    }

    @Test
    public void parseKeepsOnlyTerminatedBlocks() {
	// The leading 0x11 and the 0x22 0x33 lie outside any block. The trailing f0 04 never closes.
	// So only two blocks remain.
	byte[] all = bytes(new int[] {0x11,0xf0,1,0xf7,0x22,0x33,0xf0,2,3,0xf7,0xf0,4});
	FileBlock[] blocks = FileBlock.parse(all,new File("a.syx"));
	assertEquals(2,blocks.length);
	assertArrayEquals(bytes(new int[] {0xf0,1,0xf7}),blocks[0].getData());
	assertArrayEquals(bytes(new int[] {0xf0,2,3,0xf7}),blocks[1].getData());
    }
}
