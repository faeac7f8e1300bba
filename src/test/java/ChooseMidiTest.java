/*
 * Tests the output-device dialog through the helpers in TestMidiTest. Pressing OK with nothing
 * selected shows a "Nothing Selected" error and leaves the dialog open. Pressing OK with a name
 * selected closes the dialog and makes getResult return that name. checkExists accepts only a
 * whole device name. loadFromProcess lists each line a program prints and gives an empty list when
 * the program cannot be started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChooseMidiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void okNeedsASelectionAndGivesTheChosenName() throws Exception {
	final ChooseMidi cmidi = new ChooseMidi(new JFrame(),"");
	// The dialog is shown with invokeLater so the test thread is not held if showing it blocks;
	// showing() then polls until it is up.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    cmidi.setVisible(true);
		}
	    });
	TestMidiTest.showing(ChooseMidi.class);
	AbstractButton ok = (AbstractButton) TestMidiTest.find(cmidi,JButton.class,"OK");
	// No wait here, because the error pane it opens could hold the event thread until it is
	// dismissed.
	TestMidiTest.click(ok,false);
	JOptionPane error = (JOptionPane) TestMidiTest.showing(JOptionPane.class);
	assertEquals("Nothing Selected",error.getMessage());
	TestMidiTest.click((AbstractButton) TestMidiTest.find(error,JButton.class,"OK"),true);
	assertTrue(cmidi.isShowing());
	final JList names = (JList) TestMidiTest.find(cmidi,JList.class,null);
	TestMidiTest.edt(new Runnable() {
		public void run() {
		    // The selection is made on the event thread; false means the list is not scrolled to
		    // it.
		    names.setSelectedValue("Synthesiser Stand-in",false);
		}
	    });
	TestMidiTest.click(ok,true);
	assertFalse(cmidi.isShowing());
	assertEquals("Synthesiser Stand-in",cmidi.getResult());
	// Disposing the owner removes both windows, so a later showing() scan cannot find them.
	cmidi.getOwner().dispose();
    }

    @Test
    public void checkExistsNeedsAnExactName() {
	ChooseMidi cmidi = new ChooseMidi(null,"");
	assertTrue(cmidi.checkExists("Synthesiser Stand-in"));
	// A prefix of a device name is rejected.
	assertFalse(cmidi.checkExists("Synthesiser"));
    }

    @Test
    public void loadFromProcessListsEachLineAndNothingOnFailure() throws Exception {
	File program = folder.newFile("midiprocess.mac");
	FileWriter w = new FileWriter(program);
	// The script prints two lines, so the list should get exactly two entries, in the same order.
	w.write("#!/bin/sh\necho 'USB Oxygen 8 v2'\necho 'Port 2'\n");
	w.close();
	// The file must be executable so it can be started directly as a process.
	program.setExecutable(true);
	ChooseMidi cmidi = new ChooseMidi(null,"");
	ListModel names = cmidi.loadFromProcess(program).getModel();
	assertEquals(2,names.getSize());
	assertEquals("USB Oxygen 8 v2",names.getElementAt(0));
	assertEquals("Port 2",names.getElementAt(1));
	File missing = new File(folder.getRoot(),"missing");
	// A path that does not exist gives an empty list, not an exception.
	assertEquals(0,cmidi.loadFromProcess(missing).getModel().getSize());
    }
}
