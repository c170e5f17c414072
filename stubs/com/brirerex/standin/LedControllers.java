package com.brirerex.standin;

import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.Utility;
import com.smarthome.Algorithm.CryptoUtility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the LED controllers, which are hardware: simulated controllers on loopback, each
 * with its own address (127.0.0.2, 127.0.0.3, ...) and 6-byte id, on Utility.DEVICEPORT. A
 * socket bound to the loopback broadcast address on that port takes the app's broadcasts and every
 * controller answers from its own address; a unicast command reaches the one addressed. Replies are frames in the app's own
 * format. Each command received is printed as one line and kept in {@link #received}.
 */
public class LedControllers {
	private final List<Controller> controllers = new ArrayList<Controller>();
	private DatagramSocket broadcastSocket;
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public LedControllers(int count) {
		for (int i = 0; i < count; i++) {
			controllers.add(new Controller("127.0.0." + (i + 2),
					new byte[] { (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, 0, 0, (byte) (i + 1) }));
		}
	}

	public Controller get(int index) {
		return controllers.get(index);
	}

	public void start() throws IOException {
		broadcastSocket = bind(new InetSocketAddress("127.255.255.255", Utility.DEVICEPORT));
		listen(broadcastSocket, null);
		for (Controller controller : controllers) {
			controller.socket = bind(new InetSocketAddress(controller.address, Utility.DEVICEPORT));
			listen(controller.socket, controller);
		}
	}

	public void stop() {
		broadcastSocket.close();
		for (Controller controller : controllers) {
			controller.socket.close();
		}
	}

	private static DatagramSocket bind(InetSocketAddress address) throws IOException {
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(address);
		return socket;
	}

	/** Hands each frame that arrives on the socket to its controller, or to all of them. */
	private void listen(final DatagramSocket socket, final Controller only) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[1100];
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						socket.receive(packet);
					} catch (IOException e) {
						return;
					}
					byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
					for (Controller controller : controllers) {
						if (only == null || only == controller) {
							controller.answer(frame, packet.getSocketAddress());
						}
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** One simulated controller: its current levels, stored tasks and temperature. */
	public class Controller {
		public final String address;
		public final byte[] id;
		public final String password = Utility.DEVICEPASSWORD;
		public int temperature = 25;
		public int white, red, blue;
		public byte[] version = { 1, 0, 2, 5 };
		/** Day task segments: start minute, stop minute, white, red, blue. */
		public final List<int[]> ledTask = new ArrayList<int[]>();
		public byte[] cycleTask, clock;
		DatagramSocket socket;

		Controller(String address, byte[] id) {
			this.address = address;
			this.id = id;
		}

		void answer(byte[] frame, SocketAddress from) {
			int end = frame.length - 2;
			if (end < 27 || frame[0] != (byte) 0xa5) {
				return;
			}
			byte[] crc = Utility.shortToByte(new DeviceOperator().getCRC(frame, end - 1));
			if (crc[1] != frame[end] || crc[0] != frame[end + 1]) {
				return;
			}
			byte command = frame[3];
			byte[] data = Arrays.copyOfRange(frame, 27, end);
			byte[] reply = new byte[0];
			String line;
			switch (command) {
			case (byte) 0x93:
				line = "search";
				break;
			case (byte) 0x96:
				line = "query info";
				reply = new byte[] { 0, 0, 0, 0, (byte) white, (byte) red, (byte) blue, 0, (byte) temperature };
				break;
			case (byte) 0xa0:
				line = "device version";
				reply = version;
				break;
			case 0x31:
				white = data[0] & 0xff;
				red = data[1] & 0xff;
				blue = data[2] & 0xff;
				line = "light control " + levels(data, 0);
				break;
			case 0x36:
				white = red = blue = 0;
				Calendar now = Calendar.getInstance();
				int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
				for (int[] segment : ledTask) {
					if (segment[0] <= minute && minute < segment[1]) {
						white = segment[2];
						red = segment[3];
						blue = segment[4];
					}
				}
				line = "quit control, back to " + white + "," + red + "," + blue;
				break;
			case 0x32:
				if (data[0] == 1) {
					ledTask.clear();
				}
				line = "LED task " + data[0] + ":";
				for (int i = 0, pos = 2; i < data[1]; i++, pos += 12) {
					ledTask.add(new int[] { data[pos] * 60 + data[pos + 1], data[pos + 2] * 60 + data[pos + 3],
							data[pos + 4] & 0xff, data[pos + 5] & 0xff, data[pos + 6] & 0xff });
					line += String.format(" %02d:%02d-%02d:%02d %s", data[pos], data[pos + 1], data[pos + 2],
							data[pos + 3], levels(data, pos + 4));
				}
				break;
			case 0x33:
				cycleTask = data;
				line = "cycle task:";
				for (int i = 0, pos = 1; i < data[0]; i++, pos += 10) {
					line += " " + ((data[pos] & 0xff) << 8 | data[pos + 1] & 0xff) + "min " + levels(data, pos + 2);
				}
				break;
			case 0x30:
				clock = data;
				line = String.format("time sync 20%02d-%02d-%02d %02d:%02d:%02d weekday %d", data[0], data[1],
						data[2], data[3], data[4], data[5], data[6]);
				break;
			case 0x34:
				white = red = blue = 0;
				ledTask.clear();
				cycleTask = null;
				line = "factory reset";
				break;
			default:
				line = String.format("command 0x%02x", command) + " " + Utility.bytesToHexString(data, data.length);
			}
			line = "controller " + address + " " + Utility.bytesToHexString(id, 6) + ": "
					+ String.format("0x%02x ", command) + line;
			System.out.println(line);
			received.add(line);
			try {
				byte[] answer = frame(command, reply);
				socket.send(new DatagramPacket(answer, answer.length, from));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** Start, length, command, response 0 (success), id, encrypted password, payload, CRC. */
		byte[] frame(byte command, byte[] payload) throws Exception {
			int length = 27 + payload.length;
			byte[] frame = new byte[length + 2];
			frame[0] = (byte) 0xa5;
			System.arraycopy(Utility.shortToByte((short) (length - 1)), 0, frame, 1, 2);
			frame[3] = command;
			System.arraycopy(id, 0, frame, 5, 6);
			byte[] secret = CryptoUtility.Encrypt(Utility.MASTERPWD.getBytes(), password.getBytes(), password.length());
			System.arraycopy(secret, 0, frame, 11, 16);
			System.arraycopy(payload, 0, frame, 27, payload.length);
			byte[] crc = Utility.shortToByte(new DeviceOperator().getCRC(frame, length - 1));
			frame[length] = crc[1];
			frame[length + 1] = crc[0];
			return frame;
		}

		private String levels(byte[] data, int from) {
			String text = "" + (data[from] & 0xff);
			for (int i = from + 1; i < from + 8; i++) {
				text += "," + (data[i] & 0xff);
			}
			return text;
		}
	}
}
