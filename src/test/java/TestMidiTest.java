/*
 * Drives the librarian window through its menus and buttons on the Swing event thread. Before each
 * test, standard output is redirected and a.syx is loaded. Each test checks the list or the
 * printed lines after a send. The static helpers edt, click, find and showing are also used by
 * ChooseMidiTest. They find components by type and button text, and wait for windows by polling.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the librarian window as a user does, with the synthesiser stand-in from stubs/ as its
 * output; the stand-in prints what it gets, so the tests read standard output.
 */
public class TestMidiTest {
    /**
     * Written in the same hex form the output device prints, so each constant both builds the test
     * files and matches a printed line.
     */
    static final String OPEN = "f0 44 03 00 00 70 00 f7";
    static final String DATA = "f0 44 03 00 00 74 01 02 f7";
    static final String CLOSE = "f0 44 03 00 00 71 f7";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestMidi frame;
    private JList list;
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldOut = System.out;

    @Before
    public void openWindow() throws Exception {
	// Redirected before the window is built, so every line printed during the test ends up in out.
	System.setOut(new PrintStream(out,true));
	edt(new Runnable() {
		public void run() {
		    frame = new TestMidi(new String[0]);
		    frame.setVisible(true);
		}
	    });
	list = (JList) find(frame,JList.class,null);
	// a.syx yields four blocks: open, data, close, and the unknown f0 7e f7. The lone 0x11 lies
	// between blocks and is dropped.
	load(sysex("a.syx",OPEN+" 11 "+DATA+" "+CLOSE+" f0 7e f7"));
    }

    @After
    public void closeWindow() {
	System.setOut(oldOut);
	// The window is disposed so that showing() in the next test cannot find it.
	frame.dispose();
    }

    @Test
    public void loadListsBlocksInOrderAndAppends() throws Exception {
	// A second load appends to the list: b.syx adds its close block as the fifth entry.
	load(sysex("b.syx",CLOSE));
	String[] labels = { "VZ OPEN VOICE (a.syx)", "VZ DATA (a.syx)", "VZ CLOSE (a.syx)",
			    "UNKNOWN SYSEX (a.syx)", "VZ CLOSE (b.syx)" };
	ListModel model = list.getModel();
	assertEquals(labels.length,model.getSize());
	for (int i = 0; i < labels.length; i++) {
	    // The shown text comes from the renderer, so each element is rendered as it would appear
	    // unselected and unfocused.
	    Component cell = list.getCellRenderer().
		getListCellRendererComponent(list,model.getElementAt(i),i,false,false);
	    assertEquals(labels[i],((JLabel) cell).getText());
	}
    }

    @Test
    public void sendSendsTheSelectedBlock() throws Exception {
	select(1);
	click(button("Send"),true);
	// Only the selected block, the data block at index 1, is printed.
	assertEquals(DATA+"\n",out.toString());
    }

    @Test
    public void sendBlockSendsOpenDataCloseOnlyFromAnOpenBlock() throws Exception {
	select(1);
	assertTrue(button("Send").isEnabled());
	// Send Block is enabled only when an open block is selected, so it is off for the data block.
	assertFalse(button("Send Block").isEnabled());
	select(0);
	click(button("Send Block"),true);
	// Sending from the open block at index 0 prints it, then the data and close blocks that follow
	// it, in that order.
	assertEquals(OPEN+"\n"+DATA+"\n"+CLOSE+"\n",out.toString());
    }

    @Test
    public void clearBlocksEmptiesTheList() throws Exception {
	select(0);
	click((AbstractButton) find(frame,JMenuItem.class,"Clear Blocks"),true);
	assertEquals(0,list.getModel().getSize());
	// With the list empty, both send buttons are disabled.
	assertFalse(button("Send").isEnabled());
	assertFalse(button("Send Block").isEnabled());
    }

    @Test
    public void chooseOutputListsTheStandInAndKeepsSendWorking() throws Exception {
	// No wait, because the dialog this opens could hold the event thread until it closes.
	click((AbstractButton) find(frame,JMenuItem.class,"Choose Output"),false);
	final ChooseMidi dialog = (ChooseMidi) showing(ChooseMidi.class);
	final JList names = (JList) find(dialog,JList.class,null);
	edt(new Runnable() {
		public void run() {
		    names.setSelectedValue("Synthesiser Stand-in",false);
		}
	    });
	assertEquals("Synthesiser Stand-in",names.getSelectedValue());
	click((AbstractButton) find(dialog,JButton.class,"OK"),true);
	// The empty task runs only after the events queued by OK, so the checks that follow see the
	// dialog closed.
	edt(new Runnable() { public void run() {} });
	assertFalse(dialog.isShowing());
	select(2);
	click(button("Send"),true);
	// Index 2 is the close block; printing it shows that sending still reaches an output after the
	// choice.
	assertEquals(CLOSE+"\n",out.toString());
    }

    private File sysex(String name, String hex) throws Exception {
	String[] parts = hex.split(" ");
	byte[] bytes = new byte[parts.length];
	for (int i = 0; i < parts.length; i++) {
	    // Each token is read in base 16 and cast, so "f7" gives 247 and then the byte -9.
	    bytes[i] = (byte) Integer.parseInt(parts[i],16);
	}
	File f = folder.newFile(name);
	FileOutputStream fos = new FileOutputStream(f);
	fos.write(bytes);
	fos.close();
	return f;
    }

    /**
     * File > Load Sysex, then the file chooser's Open on f.
     */
    private void load(final File f) throws Exception {
	// The chooser could block the event thread, so the click is only queued.
	click((AbstractButton) find(frame,JMenuItem.class,"Load Sysex"),false);
	final JFileChooser jfc = (JFileChooser) showing(JFileChooser.class);
	edt(new Runnable() {
		public void run() {
		    jfc.setSelectedFile(f);
		    // approveSelection acts as pressing Open on the chooser.
		    jfc.approveSelection();
		}
	    });
	// Waits until the events posted by approving, including the load itself, have run.
	edt(new Runnable() { public void run() {} });
    }

    private void select(final int i) throws Exception {
	edt(new Runnable() {
		public void run() {
		    list.setSelectedIndex(i);
		}
	    });
    }

    private JButton button(String text) {
	return (JButton) find(frame,JButton.class,text);
    }

    static void edt(Runnable r) throws Exception {
	// invokeAndWait returns only after r has run, and passes on any exception from r wrapped, so a
	// failure inside r fails the test.
	SwingUtilities.invokeAndWait(r);
    }

    /**
     * Clicks on the event thread; a click that opens a modal dialog must not wait.
     */
    static void click(final AbstractButton b, boolean wait) throws Exception {
	Runnable r = new Runnable() {
		public void run() {
		    b.doClick();
		}
	    };
	if (wait) {
	    edt(r);
	} else {
	    SwingUtilities.invokeLater(r);
	}
    }

    /**
     * The first component of the type, and with the text if one is given, in c or below it,
     * menus included.
     */
    static Component find(Component c, Class type, String text) {
	// A non-null text is compared through AbstractButton, so it is given only for button types;
	// JList lookups pass null.
	if (type.isInstance(c) && (text==null || text.equals(((AbstractButton) c).getText()))) {
	    return c;
	}
	if (c instanceof JMenu) {
	    // A menu's items sit in its popup menu, not among its own children, so the search goes
	    // there instead.
	    c = ((JMenu) c).getPopupMenu();
	}
	if (c instanceof Container) {
	    Component[] kids = ((Container) c).getComponents();
	    for (int i = 0; i < kids.length; i++) {
		Component found = find(kids[i],type,text);
		if (found!=null) {
		    return found;
		}
	    }
	}
	return null;
    }

    /**
     * Waits up to ten seconds for a showing window that is or holds a component of the type.
     */
    static Component showing(Class type) throws Exception {
	// 200 tries of 50 ms each give the ten-second limit.
	for (int tries = 0; tries < 200; tries++) {
	    Window[] all = Window.getWindows();
	    for (int i = 0; i < all.length; i++) {
		// Windows that are not showing, such as disposed ones, are skipped.
		Component found = all[i].isShowing() ? find(all[i],type,null) : null;
		if (found!=null) {
		    return found;
		}
	    }
	    Thread.sleep(50);
	}
	throw new AssertionError("No window shows a "+type.getName());
    }
}
