/*
 * StandInProvider
 * A stand-in for the synthesiser, a MIDI device that these machines lack. It offers Java Sound one
 * output device through Java Sound's own service interface; the device's receivers print each
 * message they get as one line of hex bytes on standard output. Not part of the program.
 */
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StandInProvider extends MidiDeviceProvider {
    private static final Device DEVICE = new Device();

    public MidiDevice.Info[] getDeviceInfo() {
	return new MidiDevice.Info[] { DEVICE.getDeviceInfo() };
    }

    /**
     * The info argument is ignored and any value gives the one device, where Java Sound expects
     * IllegalArgumentException for a device not supplied.
     */
    public MidiDevice getDevice(MidiDevice.Info info) {
	return DEVICE;
    }

    static class Device implements MidiDevice {
	private Info info = new Info("Synthesiser Stand-in","stubs","Prints what it receives","1") {};
	private boolean open;

	public Info getDeviceInfo() {
	    return info;
	}

	public void open() {
	    open = true;
	}

	public void close() {
	    open = false;
	}

	public boolean isOpen() {
	    return open;
	}

	public long getMicrosecondPosition() {
	    return -1;
	}

	public int getMaxReceivers() {
	    return -1;
	}

	public int getMaxTransmitters() {
	    return 0;
	}

	public Receiver getReceiver() {
	    return new Receiver() {
		    public void send(MidiMessage message, long timeStamp) {
			byte[] bytes = message.getMessage();
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
			    line.append(String.format(i==0 ? "%02x" : " %02x",bytes[i] & 0xff));
			}
			System.out.println(line);
		    }

		    public void close() {}
		};
	}

	public List<Receiver> getReceivers() {
	    return new ArrayList<Receiver>();
	}

	public Transmitter getTransmitter() throws MidiUnavailableException {
	    throw new MidiUnavailableException("The stand-in has no transmitters");
	}

	public List<Transmitter> getTransmitters() {
	    return new ArrayList<Transmitter>();
	}
    }
}
