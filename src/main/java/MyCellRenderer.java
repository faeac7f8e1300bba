/*
 * Renders each list entry using the prebuilt label of the matching FileBlock, swapping in the
 * block's red label when the entry is selected.
 */
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * MyCellRenderer
 * Display blocks in a JList, with the selected block shown in red
 */
class MyCellRenderer implements ListCellRenderer { 
    private ArrayList<FileBlock> blocks;

    public MyCellRenderer(ArrayList<FileBlock> blocks) {
	this.blocks= blocks;
    }

    public Component getListCellRendererComponent(JList list,
						  Object value,
						  int index,
						  boolean isSelected,
						  boolean cellHasFocus) {
	// Matches by identity against the shared block list, so the value must be the very object
	// stored there; a value not in the list gets null.
	for (int i = 0; i < blocks.size(); i++) {
	    if (value==blocks.get(i)) {
		FileBlock block = blocks.get(i);
		JLabel jlabel = block.getLabel();
		if (isSelected) {
		    jlabel = block.getSelectedLabel();
		}
		return jlabel;
	    }
	}
	return null;
    }

}
