/*
 * Splits a byte array from a sysex file into blocks that each run from an F0 byte to the next F7
 * byte, and tags each block with a kind read from its header. parse does the splitting and builds
 * one FileBlock per complete block. The constructor classifies the bytes and builds two labels
 * once: a plain one, and a red one prefixed with asterisks for display when the block is selected.
 */
import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * FileBlock
 * A single contiguous section from the sysex file
 */

class FileBlock {
    private byte[] data;

    private int type;

    public static final int VZ_DATA = 0;
    public static final int VZ_OPEN_VOICE = 1;
    public static final int VZ_OPEN_OP = 2;
    public static final int VZ_OPEN_VOICE_OP = 3;
    public static final int VZ_CLOSE = 4;

    public static final int UNKNOWN = -1;

    private File origin;

    private JLabel label;
    private JLabel selectedLabel;

    public FileBlock(byte[] d, File origin) {
	data=d;
	this.origin=origin;
	type = UNKNOWN;
	// The (byte) casts are needed because Java bytes are signed: 0xf0 alone is the int 240 and
	// would never equal a byte. A block needs at least seven bytes and the header F0 44 03 00;
	// byte 4 is not examined. Byte 5 picks the kind and, for 0x70, byte 6 picks the subtype, so F0
	// 44 03 00 xx 70 01 is VZ_OPEN_OP; anything else stays UNKNOWN.
	if ((data.length>=7) && 
	    (data[0]==(byte) 0xf0) &&
	    (data[1]==0x44) &&
	    (data[2]==3) &&
	    (data[3]==0)) {
	    if (data[5] == 0x70) {
		if (data[6]==0)
		    type = VZ_OPEN_VOICE;
		else if (data[6]==1)
		    type = VZ_OPEN_OP;
		else if (data[6]==2)
		    type = VZ_OPEN_VOICE_OP;
	    } else if (data[5] ==0x71) {
		type = VZ_CLOSE;
	    } else if (data[5]==0x74) {
		type = VZ_DATA;
	    }
	}
	// Now make a jlabel...
	makeLabel();
    }

    private void makeLabel() {
	String s = typeToString()+" ("+origin.getName()+")";
	label = new JLabel(s);
	selectedLabel = new JLabel("*** "+s);
	selectedLabel.setForeground(Color.red);
    }

    private String typeToString() {
	switch (type) {
	case VZ_DATA:
	    return "VZ DATA";
	case VZ_OPEN_VOICE:
	    return "VZ OPEN VOICE";
	case VZ_OPEN_OP:
	    return "VZ OPEN OP";
	case VZ_OPEN_VOICE_OP:
	    return "VZ OPEN VOICE OP";
	case VZ_CLOSE:
	    return "VZ CLOSE";
	default:
	    return "UNKNOWN SYSEX";
	}
    }

    public byte[] getData() {
	return data;
    }

    public static FileBlock[] parse(byte[] all, File origin) {
	ArrayList v = new ArrayList();
	int pos = 0;
	while (pos<all.length) {
	    // Bytes outside a block are skipped. For 00 F0 01 F7 05 the block F0 01 F7 is taken and
	    // pos moves to 4; no further F0 is found, so the loop ends. A start with no later F7 is
	    // dropped along with the rest of the input.
	    while (pos<all.length && all[pos]!=(byte) 0xf0) { pos++; }
	    int endpos = pos; 
	    while (endpos<all.length && all[endpos]!=(byte) 0xf7) { endpos++; }
	    if (endpos<all.length) {
		endpos++;
		byte[] block = new byte[endpos-pos];
		for (int i = 0; i < block.length; i++) {
		    block[i]=all[pos+i];
		}
		FileBlock tobe = new FileBlock(block,origin);
		v.add(tobe);
	    }
	    pos=endpos;
	}
	FileBlock[] toReturn = (FileBlock[]) v.
	    toArray(new FileBlock[v.size()]);
	return toReturn;
    }

    public int getTypeCode() {
	return type;
    }

    public String getType() {
	String toReturn="?";
	switch (type) {
	case VZ_DATA :
	    toReturn="VZ Voice Data";
	    break;
	case VZ_OPEN_VOICE:
	    toReturn="VZ Start Voice";
	    break;
	case VZ_OPEN_OP:
	    toReturn="VZ Start Operation";
	    break;
	case VZ_OPEN_VOICE_OP:
	    toReturn="VZ Start Operation";
	    break;
	case VZ_CLOSE:
	    toReturn="VZ Close Block";
	    break;
	case UNKNOWN:
	    toReturn="Unknown Sysex Block";
	    break;
	}
	return toReturn;
    }

    public JLabel getLabel() {
	return label;
    }

    public JLabel getSelectedLabel() {
	return selectedLabel;
    }
}
