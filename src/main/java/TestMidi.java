/*
 * Runs a window that loads sysex files into a list of FileBlocks and sends either a selected block
 * or a three-block open, data and close group to a MIDI receiver. The blocks list is shared with
 * the cell renderer and copied into a fresh list model after every load or clear. Selection
 * changes call checkButtons to enable the two send buttons. Output starts as the system default
 * receiver and can be replaced through the ChooseMidi dialog, after which sends go to the chosen
 * device's receiver.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TestMidi extends JFrame {
    private File lastFile;
    private ArrayList blocks;
    private JList theList;
    private MyCellRenderer renderer;
    private Receiver receiver;
    private MidiDevice device;
    private JButton send;
    private JButton sendBlock;
    private JComboBox delays;

    public TestMidi(String[] args) {
	// The file chooser opens here first and later at the last successfully loaded file.
	lastFile = new File(".");
	blocks = new ArrayList();
	theList = new JList();
	setBounds(50,50,600,600);
	setTitle("Casio VZ Bulk Librarian");
	setLayout(new BorderLayout());
	theList.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent aE) {
		    checkButtons();
		}
	    });

	theList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	add(new JScrollPane(theList),"Center");
        JMenuBar bar = new JMenuBar(); 
        JMenu fileMenu = new JMenu("File");
	JMenuItem loadSysex = new JMenuItem("Load Sysex");
	fileMenu.add(loadSysex);
	loadSysex.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    goLoad();
		}
	    });

	JMenuItem clearBlocks = new JMenuItem("Clear Blocks");
	fileMenu.add(clearBlocks);
	clearBlocks.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Cleared in place rather than replaced, since the renderer holds this same list
		    // object.
		    blocks.clear();
		    remakeList();
		}
	    });

	JMenuItem quitItem = new JMenuItem("Quit");
	fileMenu.add(quitItem);
	quitItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    doQuit();
		}
	    });
	bar.add(fileMenu);
	JMenu midiMenu = new JMenu("Midi");
	JMenuItem chooseOutput = new JMenuItem("Choose Output");
	midiMenu.add(chooseOutput);
	chooseOutput.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent aE) {
		    goChooseOutput();
		}
	    });
	bar.add(midiMenu);
	setJMenuBar(bar);
	
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
		    doQuit();
		}
	    });

	renderer = new MyCellRenderer(blocks);
	theList.setCellRenderer(renderer);
	
	JPanel southPanel = new JPanel(new FlowLayout());
	send = new JButton("Send");
	send.setEnabled(false);
	southPanel.add(send);
	sendBlock = new JButton("Send Block");
	sendBlock.setEnabled(false);
	southPanel.add(sendBlock);
	southPanel.add(new JLabel("Delay: "));
	delays = new JComboBox(new String[] { "0ms", "10ms",
					      "50ms","100ms",
					      "200ms","500ms"});
	southPanel.add(delays);
	// Index 2 selects 50ms as the default delay between grouped messages.
	delays.setSelectedIndex(2);

	add(southPanel,"South");
	send.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent aE) {
		    doSend();
		}
	    });

	sendBlock.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent aE) {
		    doSendBlock();
		}
	    });

	try {
	    // If this fails, receiver stays null and both send actions do nothing until an output is
	    // chosen.
	    receiver = MidiSystem.getReceiver();
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this,e.getMessage(),"Unable to Create Midi Out",
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    private void goChooseOutput() {
	ChooseMidi cmidi = new ChooseMidi(this,"");
	cmidi.setVisible(true);
	String result = cmidi.getResult();
	if (result!=null) {    
	    try {
		MidiDevice.Info[] midiDeviceInfo = MidiSystem.getMidiDeviceInfo();
		// Every device accepting output whose name equals the chosen one is switched to in turn,
		// so with repeated names the last match ends up as the output.
		for (int i = 0; i < midiDeviceInfo.length; i++) {
		    MidiDevice md = MidiSystem.getMidiDevice(midiDeviceInfo[i]);
		    if (md.getMaxReceivers() != 0) {
			if (midiDeviceInfo[i].getName().equals(result)) {
			    // Opened here also when the default receiver opened it, so closing that
			    // receiver below leaves it open.
			    if (!md.isOpen() || md!=device) {
				md.open();
			    }
			    Receiver newReceiver = md.getReceiver();
			    // The previous output is released once the new one is ready.
			    if (receiver!=null) {
				receiver.close();
			    }
			    if (device!=null && device!=md) {
				device.close();
			    }
			    receiver=newReceiver;
			    device=md;
			}
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(this,e.getMessage(), 
					      "Can't Set Midi Output",
					      JOptionPane.ERROR_MESSAGE);
	    }

	}
    }

    private void remakeList() {
	// A new model is built each time, and setModel clears the list's selection.
	DefaultListModel dlm = new DefaultListModel();
	for (int i = 0; i < blocks.size(); i++) {
	    dlm.add(i,blocks.get(i));
	}
	theList.setModel(dlm);
    }

    private void doSend() {
	int pos = theList.getSelectedIndex();
	if (pos>=0 && pos<blocks.size()) {
	    FileBlock block = (FileBlock) blocks.get(pos);
	    // Without a receiver the send is skipped with no message.
	    if (receiver!=null) {
		SysexMessage message = new SysexMessage();
		byte[] data = block.getData();
		try { 
		    message.setMessage(data,data.length);
		    receiver.send(message,System.currentTimeMillis());
		} catch (Exception e) {
		    JOptionPane.showMessageDialog(this,e.getMessage(),"Midi Exception",
						  JOptionPane.ERROR_MESSAGE);
		}
	    }
	}
    }

    private void doSendBlock() {
	String delay = (String) delays.getSelectedItem();
	int pos = theList.getSelectedIndex();
	// Only bounds are checked here, requiring the selected block and the next two to exist; the
	// type pattern is enforced just by the button being enabled in checkButtons.
	if (pos>=0 && pos+2<blocks.size()) {
	    if (receiver!=null) {
		SysexMessage message = new SysexMessage();
		try {
		    // One SysexMessage is reused, with setMessage replacing its bytes each time. The delay
		    // follows every message, the last included, and runs on the event thread, so with 50ms
		    // the window is blocked for about 150ms.
		    for (int i = 0; i < 3; i++) {
			FileBlock block = (FileBlock) blocks.get(pos+i);
			byte[] data = block.getData();
			message.setMessage(data,data.length);
			receiver.send(message,System.currentTimeMillis());
			doDelay(delay);
		    }
		} catch (Exception e) {
		    JOptionPane.showMessageDialog(this,e.getMessage(),"Midi Exception",
						  JOptionPane.ERROR_MESSAGE);
		}
	    }
	}
    }

    private void doDelay(String delay) {
	int millis = 200;
	// Strips the two-letter suffix and parses the rest, so 100ms gives 100; the 200 default
	// applies only to text without that suffix.
	if (delay.toLowerCase().endsWith("ms")) {
	    millis = Integer.parseInt(delay.substring(0,delay.length()-2));
	}
	try {
	    // Sleeps on the calling thread; an interrupt just ends the wait early.
	    Thread.sleep(millis);
	} catch (InterruptedException e) {}
    }

    private void doQuit() {
        // Ends the process at once, for both the Quit item and closing the window.
        System.exit(0);
    }

    public static void main(String[] args) throws Exception {
        new TestMidi(args).setVisible(true);
    }

    private void goLoad() {
        JFileChooser jfc = new JFileChooser(lastFile);
        int returnVal = jfc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
	    try { 
		load(jfc.getSelectedFile());
		// Remembered only after load succeeds, so a failed file does not move the chooser.
		lastFile = jfc.getSelectedFile();
		remakeList();
	    } catch (IOException e) {
		JOptionPane.showMessageDialog(this,e.getMessage(), 
					      "Unable to Load Sysex",
					      JOptionPane.ERROR_MESSAGE);
	    }
        }
    }

    public void load(File fi) throws IOException {
	// The whole file is read into one array sized by its length and split by FileBlock.parse. The
	// blocks are appended, so loading several files accumulates them in load order.
	byte[] temp = new byte[(int)fi.length()];
	FileInputStream fis = new FileInputStream(fi);
	fis.read(temp);
	fis.close();
	FileBlock[] allfound = FileBlock.parse(temp,fi);
	for (int i = 0; i < allfound.length; i++) {
	    blocks.add(allfound[i]);
	}
    }

    private void checkButtons() {
	boolean send = false;
	boolean sendBlock = false;
	int pos = theList.getSelectedIndex();
	// Send needs any valid selection. Send Block also needs the selected block and the next two to
	// be an open block of any of the three open kinds, then VZ_DATA, then VZ_CLOSE; for example,
	// selecting index 3 with types open voice, data and close at 3, 4 and 5 enables it.
	if (pos>=0 && pos<blocks.size()) {
	    send=true;
	    if (pos+2<blocks.size()) {
		FileBlock first = (FileBlock) blocks.get(pos);
		FileBlock second = (FileBlock) blocks.get(pos+1);
		FileBlock third = (FileBlock) blocks.get(pos+2);
		if ((first.getTypeCode()==FileBlock.VZ_OPEN_VOICE||
		     first.getTypeCode()==FileBlock.VZ_OPEN_OP||
		     first.getTypeCode()==FileBlock.VZ_OPEN_VOICE_OP) &&
		    second.getTypeCode()==FileBlock.VZ_DATA &&
		    third.getTypeCode()==FileBlock.VZ_CLOSE) {
		    sendBlock=true;
		}
	    }
	    
	}
	this.send.setEnabled(send);
	this.sendBlock.setEnabled(sendBlock);
	}
}
