/*
 * Presents a modal dialog listing MIDI output devices by name and keeps the name picked with OK.
 * The list comes from the MIDI system, or, on Mac OS X, from the output lines of a helper program
 * named midiprocess.mac in the working directory when that file exists. OK stores the selected
 * name in result and hides the dialog only if something is selected; Cancel hides it and leaves
 * result as it was. Because the dialog is modal, a caller reads getResult after setVisible(true)
 * returns.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * ChooseMidi
 * For selecting a MIDI output device
 */
public class ChooseMidi extends JDialog {
    private JList theList;
    private String result =null; 
    /**
     * Maps device name to MidiDevice and is filled only when the list comes from the MIDI system;
     * a repeated name keeps the last device.
     */
    private Hashtable lookup = new Hashtable();

    public ChooseMidi(JFrame parent, String title) {
	super(parent, "Choose MIDI Interface",true);
	theList = createJList();
	setLayout(new BorderLayout());
	add(new JScrollPane(theList),"Center");
	JPanel bottom  = new JPanel(new FlowLayout());
	JButton ok = new JButton("OK");
	bottom.add(ok);
	JButton cancel = new JButton("Cancel");
	bottom.add(cancel);
	ok.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent a) {
		    goOK();
		}
	    });
	cancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent a) {
		    setVisible(false);
		}
	    });

	add(bottom,"South");
	setBounds(200,200,300,300);
    }

    private JList createJList() {
	JList toReturn = null;
	// Only an exact os.name value of Mac OS X tries the helper program; every other platform, and
	// a Mac without the file, queries the MIDI system.
	if (System.getProperty("os.name").
	    equals("Mac OS X")) {
	    File dir = new File(System.getProperty("user.dir"));
	    File program = new File(dir,"midiprocess.mac");
	    if (program.exists()) {
		toReturn = loadFromProcess(program);
	    } else {
		toReturn = regularJList();
	    }
	} else {
	    toReturn = regularJList();
	}
	return toReturn;
    }

    private void goOK() {
	boolean b = getSelected();
	if (b) {
	    setVisible(false);
	} else {
	    JOptionPane.showMessageDialog(this,"Nothing Selected","Selection Error",
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    private JList regularJList() {
	JList toReturn;
	try {
	    ArrayList v = new ArrayList();
	    MidiDevice.Info[] midiDeviceInfo = MidiSystem.getMidiDeviceInfo();
	    for (int i = 0; i < midiDeviceInfo.length; i++) {
		MidiDevice md = MidiSystem.getMidiDevice(midiDeviceInfo[i]);
		// Keeps devices that accept output: zero receivers means none, while -1 means unlimited
		// and is kept.
		if (md.getMaxReceivers() != 0) {
		    String nm = midiDeviceInfo[i].getName();
		    v.add(nm);
		    lookup.put(nm,md);
		}
	    }
	    String[] devices = (String[]) v.toArray(new String[v.size()]);
	    toReturn = new JList(devices);
	} catch (Exception e) {
	    // Any failure while querying replaces the whole list with a single message entry, which
	    // can itself be selected and returned.
	    toReturn = new JList(new String[] {"MIDI Failure! No Devices"});
	}
	return toReturn;
    }

    public String getResult() {
	return result;
    }

    private boolean getSelected() {
	// Set even when nothing is selected, so an OK with no selection resets result to null.
	result = (String) theList.getSelectedValue();
	boolean b;
	if (result==null) {
	    b=false;
	} else {
	    b=true; 
	}
	return b;
    }

    /**
     * Builds a fresh list the same way the dialog does and checks for an exact name match; on the
     * MIDI-system path this also refills lookup.
     */
    public boolean checkExists(String testit) {
	boolean retval = false;
	JList list = createJList();
	ListModel lm = list.getModel();
	for (int i = 0; i < lm.getSize(); i++) {
	    if (((String)lm.getElementAt(i)).equals(testit)) {
		retval=true;
		break;
	    }
	}
	return retval;
    }

    public JList loadFromProcess(File program) {
	JList toReturn;
	Process process = null;
	try {
	    // Its error output is discarded, so it can't fill up and stall the program.
	    process = new ProcessBuilder(program.getAbsolutePath()).
		redirectError(ProcessBuilder.Redirect.DISCARD).start();
	    InputStream ips = process.getInputStream();
	    InputStreamReader ipsr = new InputStreamReader(ips);
	    BufferedReader bread = new BufferedReader(ipsr);
	    ArrayList vect = new ArrayList();
	    // Each line of the program's standard output becomes one entry, in order; no output gives
	    // an empty list.
	    String next = bread.readLine();
	    while (next!=null) {
		vect.add(next);
		next = bread.readLine();
	    }
	    String[] devices = (String[]) vect.
		toArray(new String[vect.size()]);
	    bread.close();
	    toReturn = new JList(devices);
	} catch (Exception e) {
	    e.printStackTrace();
	    toReturn = new JList(new String[0]);
	} finally {
	    // Also closes its streams, the reader's among them.
	    if (process!=null) {
		process.destroy();
	    }
	}
	return toReturn;
    }

    public static void main(String[] args) {
	JFrame frame = new JFrame();
	ChooseMidi cmidi = new ChooseMidi(frame,"USB Oxygen 8 v2");
	cmidi.setVisible(true);
	String res = cmidi.getResult();
	System.out.println(res);
	frame.dispose();
    }
}
