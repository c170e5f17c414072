package com.brirerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirerex.activity.SettingActivity;
import com.brirerex.dataprocess.DataProcess;
import com.brirerex.receiver.ConnectionChangeReceiver;
import com.brirerex.socket.ClientSocket;
import com.brirerex.socket.UdpServer;
import com.brirerex.socket.UdpSocket;
import com.brirerex.utility.DeviceDefine;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.ProgressDialogUtil;
import com.brirerex.utility.Utility;
import com.smarthome.Algorithm.CryptoUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class ProtocolTest extends AppTestBase {

	/**
	 * The operator's buffer holds the last request, and only its first getDataLen bytes are the
	 * frame that goes on the wire.
	 */
	private static byte[] sent(DeviceOperator operator) {
		return Arrays.copyOf(operator.getDataBytes(), operator.getDataLen());
	}

	/** Asserts the request frame layout and returns the payload. */
	private static byte[] checkRequest(byte[] frame, int command) throws Exception {
		assertEquals((byte) 0xa5, frame[0]);
		// The length field is the frame length minus 3, so a request with no payload is 29 bytes
		// long and declares 26.
		assertEquals(frame.length - 3, Utility.byteToShort(new byte[] { frame[1], frame[2] }));
		assertEquals((byte) command, frame[3]);
		assertEquals(0x1f, frame[4]);
		// Bytes 5 to 10 are the six bytes of the hex string DEVICEUUID. Bytes 11 to 26 hold the
		// password encrypted with MASTERPWD, and the check decrypts them.
		assertArrayEquals(Utility.hexStringToBytes(Utility.DEVICEUUID), Arrays.copyOfRange(frame, 5, 11));
		byte[] password = CryptoUtility.Decrypt(Utility.MASTERPWD.getBytes(), Arrays.copyOfRange(frame, 11, 27), 16);
		assertEquals(Utility.DEVICEPASSWORD, new String(password));
		// The CRC from getCRC(frame, length - 3) is stored with shortToByte's second byte first.
		byte[] crc = Utility.shortToByte(new DeviceOperator().getCRC(frame, frame.length - 3));
		assertEquals(crc[1], frame[frame.length - 2]);
		assertEquals(crc[0], frame[frame.length - 1]);
		// The payload lies between the 27-byte header and the 2-byte CRC, and it is empty when the
		// request carries no data.
		return Arrays.copyOfRange(frame, 27, frame.length - 2);
	}

	@Test
	public void everyRequestBuilderGivesAFrameInTheProtocolLayout() throws Exception {
		DeviceOperator op = new DeviceOperator();
		// These builders are expected to send no payload, and each is paired with the command byte
		// for frame[3]. controlWifi uses 0x17 when its flag is true and 0x2f when it is false.
		Object[][] plain = {
				{ (Supplier<byte[]>) op::searchDevices, 0x93 }, { (Supplier<byte[]>) op::queryInfo, 0x96 },
				{ (Supplier<byte[]>) op::queryTemperature, 0x3a }, { (Supplier<byte[]>) op::quitTempCtrl, 0x36 },
				{ (Supplier<byte[]>) op::restoreFactorySettings, 0x34 },
				{ (Supplier<byte[]>) op::queryDeviceVersion, 0xa0 },
				{ (Supplier<byte[]>) () -> op.controlWifi("", true), 0x17 } };
		for (Object[] request : plain) {
			((Supplier<?>) request[0]).get();
			assertEquals(0, checkRequest(sent(op), (Integer) request[1]).length);
		}
		op.tempCtrlLed("1,2,3,4,5,6,7,200");
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) 200 }, checkRequest(sent(op), 0x31));
		op.temperatureCtrl(40, 35, 60, 41, 36, 61);
		assertArrayEquals(new byte[] { 40, 35, 60, 41, 36, 61 }, checkRequest(sent(op), 0x39));
		// With the flag false, the text is split on CRLF and each part goes out as a length byte
		// followed by its characters.
		op.controlWifi("ab\r\nxyz", false);
		assertArrayEquals(new byte[] { 2, 'a', 'b', 3, 'x', 'y', 'z' }, checkRequest(sent(op), 0x2f));
		// A day task has two leading bytes, then 12 bytes per segment: start hour and minute, stop
		// hour and minute, and eight levels. Two segments give 26 bytes, and the second starts at
		// offset 14, where 24:00 appears as 24, 0.
		op.setLedTask(2, 2, new String[] { "00:00,06:30", "06:30,24:00" },
				new String[] { "1,2,3,0,0,0,0,0", "4,5,6,0,0,0,0,0" });
		byte[] task = checkRequest(sent(op), 0x32);
		assertEquals(2 + 2 * 12, task.length);
		assertArrayEquals(new byte[] { 2, 2, 0, 0, 6, 30, 1, 2, 3 }, Arrays.copyOf(task, 9));
		assertArrayEquals(new byte[] { 6, 30, 24, 0, 4, 5, 6 }, Arrays.copyOfRange(task, 14, 21));
		// A cycle program has a count byte, then 10 bytes per step: the minutes as a big-endian
		// pair (240 is 0, (byte) 240) and eight levels. The second step therefore starts at offset
		// 11.
		op.setCycleTask(2, new int[] { 30, 240 }, new String[] { "1,2,3,0,0,0,0,0", "4,5,6,0,0,0,0,0" });
		byte[] cycle = checkRequest(sent(op), 0x33);
		assertEquals(1 + 2 * 10, cycle.length);
		assertArrayEquals(new byte[] { 2, 0, 30, 1, 2, 3 }, Arrays.copyOf(cycle, 6));
		assertArrayEquals(new byte[] { 0, (byte) 240, 4, 5, 6 }, Arrays.copyOfRange(cycle, 11, 16));
		op.syncTime();
		byte[] time = checkRequest(sent(op), 0x30);
		assertEquals(7, time.length);
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2000, time[0]);
	}

	/** The request turned into a reply with this response code, its CRC made anew. */
	private static byte[] reply(byte[] request, int response) {
		// Only the response byte changes, so the reply carries the request's id, password and
		// payload, and its CRC must be recomputed.
		byte[] frame = request.clone();
		frame[4] = (byte) response;
		return withCrc(frame);
	}

	private static byte[] withCrc(byte[] frame) {
		byte[] crc = Utility.shortToByte(new DeviceOperator().getCRC(frame, frame.length - 3));
		frame[frame.length - 2] = crc[1];
		frame[frame.length - 1] = crc[0];
		return frame;
	}

	@Test
	public void repliesAreAcceptedOnlyWhenWholeAuthenticAndSuccessful() {
		DeviceOperator op = new DeviceOperator();
		op.tempCtrlLed("9,8,7,6,5,4,3,2");
		byte[] request = sent(op);
		// Response 0 means success: the payload is returned and its length, 8 here, is recorded.
		byte[] good = reply(request, 0);
		byte[] payload = op.explainRecvData(good, good.length);
		assertNotNull(payload);
		assertEquals(8, op.getDataLength());
		assertEquals(9, payload[0]);
		// Parsing copies the reply's id into DEVICEMAC. The forged reply carries DEVICEUUID, so
		// the two match.
		assertEquals(Utility.DEVICEUUID, Utility.DEVICEMAC);

		byte[] badCrc = good.clone();
		badCrc[badCrc.length - 1]++;
		assertNull(op.explainRecvData(badCrc, badCrc.length));

		// A well-formed reply with a failing code is refused, yet getResponseCode still reports
		// the code.
		byte[] failed = reply(request, DeviceDefine.RESPONSECODE.rcInvalid);
		assertNull(op.explainRecvData(failed, failed.length));
		assertEquals(DeviceDefine.RESPONSECODE.rcInvalid, op.getResponseCode());

		byte[] tooLong = good.clone();
		// The declared length grows by one and the CRC is made valid again, so the only cause of
		// the refusal is the length mismatch.
		tooLong[1] += 1;
		withCrc(tooLong);
		assertNull(op.explainRecvData(tooLong, tooLong.length));

		// Requests are built while the password is "other" and parsed after the real password is
		// back, so their replies carry a foreign password.
		String password = Utility.DEVICEPASSWORD;
		Utility.DEVICEPASSWORD = "other";
		try {
			op.queryInfo();
			byte[] foreignQuery = reply(sent(op), 0);
			op.searchDevices();
			byte[] foreignSearch = reply(sent(op), 0);
			Utility.DEVICEPASSWORD = password;
			assertNull(op.explainRecvData(foreignQuery, foreignQuery.length));
			// Only the query reply is refused; search replies are accepted whatever password they
			// carry.
			assertNotNull(op.explainRecvData(foreignSearch, foreignSearch.length));
		} finally {
			Utility.DEVICEPASSWORD = password;
		}
	}

	@Test
	public void responseCodesMapToMessages() {
		assertEquals(R.string.rcSuccess, DeviceDefine.getResMeaning(0x00));
		assertEquals(R.string.rcLengthError, DeviceDefine.getResMeaning(0x03));
		assertEquals(R.string.rcCommand, DeviceDefine.getResMeaning(0x1f));
		assertEquals(R.string.rcPwdError, DeviceDefine.getResMeaning(0x1e));
		assertEquals(R.string.rcUnknowError, DeviceDefine.getResMeaning(0x3f));
	}

	@Test
	public void dataProcessTriesThreeSendsThenGivesUp() throws Exception {
		try (DatagramSocket silent = new DatagramSocket(null)) {
			silent.setReuseAddress(true);
			silent.bind(new InetSocketAddress("127.0.0.9", Utility.DEVICEPORT));
			DeviceOperator op = new DeviceOperator();
			op.queryInfo();
			// doDataProcess returns only after giving up, so every request is already queued when
			// counting starts, and counting ends at the first 100 ms gap.
			assertFalse(new DataProcess(op).doDataProcess("127.0.0.9"));
			silent.setSoTimeout(100);
			int sends = 0;
			try {
				while (true) {
					silent.receive(new DatagramPacket(new byte[100], 100));
					sends++;
				}
			} catch (SocketTimeoutException e) {
				assertEquals(3, sends);
			}
			// Status 3 follows a failed exchange; a successful one leaves status 2.
			assertEquals(3, op.getStatus());
		}
	}

	/**
	 * Runs DataProcess on its own thread and joins it, so every listener call is in the list on
	 * return, each stored as ready flag, message and length.
	 */
	private static List<Object[]> run(DeviceOperator op) throws InterruptedException {
		List<Object[]> calls = new ArrayList<>();
		DataProcess process = new DataProcess(op);
		process.setOnReceiveListener((ready, msg, len) -> calls.add(new Object[] { ready, msg, len }));
		process.start();
		process.join();
		return calls;
	}

	@Test
	public void dataProcessReportsOnceWithTheReplyOrAFailure() throws Exception {
		Utility.DEVICEIP = "127.0.0.2";
		DeviceOperator op = new DeviceOperator();
		op.queryInfo();
		List<Object[]> calls = run(op);
		assertEquals(1, calls.size());
		assertEquals(true, calls.get(0)[0]);
		// A query-info reply has 9 payload bytes, and the last one, at index 8, is the
		// controller's temperature of 25.
		assertEquals(25, ((byte[]) calls.get(0)[1])[8]);
		assertEquals(9, calls.get(0)[2]);

		String password = Utility.DEVICEPASSWORD;
		try {
			// With the wrong password the reply is refused, and the listener gets one call with
			// false and no message.
			Utility.DEVICEPASSWORD = "other";
			op.queryInfo();
			calls = run(op);
		} finally {
			Utility.DEVICEPASSWORD = password;
		}
		assertEquals(1, calls.size());
		assertEquals(false, calls.get(0)[0]);
		assertNull(calls.get(0)[1]);
	}

	@Test
	public void udpCommandsReachTheAddressedControllerAndReadItsReply() {
		DeviceOperator op = new DeviceOperator();
		op.queryInfo();
		Utility.DEVICEIP = "127.0.0.3";
		// Without an address, SendMsg uses DEVICEIP and leaves the raw reply in the operator for
		// explainRecvData.
		assertTrue(UdpSocket.SendMsg(op));
		assertEquals(2, op.getStatus());
		assertNotNull(op.explainRecvData(op.getRecvData(), op.getRecvDataLength()));
		assertEquals("A1B2C3000002", Utility.DEVICEMAC);

		assertTrue(UdpSocket.SendMsg(op, "127.0.0.2"));
		assertNotNull(op.explainRecvData(op.getRecvData(), op.getRecvDataLength()));
		assertEquals("A1B2C3000001", Utility.DEVICEMAC);

		assertFalse(UdpSocket.SendMsg(op, "127.0.0.9"));
		assertEquals(3, op.getStatus());
	}

	/** Answers every datagram with its own bytes and keeps the last one. */
	private static DatagramSocket echo(byte[][] last) throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		// The one-element array hands the last datagram to the test. Closing the socket makes
		// receive throw, which ends the loop.
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					DatagramPacket packet = new DatagramPacket(new byte[100], 100);
					socket.receive(packet);
					last[0] = Arrays.copyOf(packet.getData(), packet.getLength());
					socket.send(packet);
				}
			} catch (Exception e) {
				// closed
			}
		});
		thread.start();
		return socket;
	}

	@Test
	public void textMessagesAreSentWholeAndProbesNeedAnAnswer() throws Exception {
		byte[][] last = new byte[1][];
		try (DatagramSocket echo = echo(last)) {
			// Non-ASCII text encodes to more bytes than characters, so comparing bytes shows the
			// whole encoded text was sent.
			assertTrue(UdpSocket.SendMsg("温度", "127.0.0.1", echo.getLocalPort()));
			assertArrayEquals("温度".getBytes(), last[0]);
			// The probe needs an answer: the silent socket below receives it but never replies,
			// which gives false.
			assertTrue(UdpSocket.isNetConnected("127.0.0.1", echo.getLocalPort()));
		}
		try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			assertFalse(UdpSocket.isNetConnected("127.0.0.1", silent.getLocalPort()));
		}
	}

	@Test
	public void serverSearchBroadcastsTheWholeMessage() throws Exception {
		// getServerIP sends to port 5002, where this socket listens on every address. The 3 s
		// timeout fails the test instead of letting it hang.
		try (DatagramSocket server = new DatagramSocket(5002)) {
			server.setSoTimeout(3000);
			UdpSocket.getServerIP("温度");
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			server.receive(packet);
			assertEquals("温度", new String(packet.getData(), 0, packet.getLength()));
		}
	}

	@Test
	public void tcpCommandTakesOneReplyAndProbeConnects() throws Exception {
		// DEVICEPORT points at the TCP peer during this block and is restored in finally.
		int devicePort = Utility.DEVICEPORT;
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// The peer accepts one connection, reads once and writes back exactly the bytes it
			// read, so the reply equals the request.
			Thread peer = new Thread(() -> {
				try (Socket client = server.accept()) {
					InputStream in = client.getInputStream();
					byte[] request = new byte[100];
					int length = in.read(request);
					client.getOutputStream().write(Arrays.copyOf(request, length));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			peer.start();
			Utility.DEVICEIP = "127.0.0.1";
			Utility.DEVICEPORT = server.getLocalPort();
			DeviceOperator op = new DeviceOperator();
			op.quitTempCtrl();
			assertTrue(ClientSocket.SendMsg(op));
			assertEquals(2, op.getStatus());
			assertArrayEquals(sent(op), Arrays.copyOf(op.getRecvData(), op.getRecvDataLength()));
			// After the peer ends, the probe's connection still completes into the listen backlog
			// of 1, even though nothing calls accept.
			peer.join();
			assertTrue(ClientSocket.isNetConnected("127.0.0.1", server.getLocalPort()));
		} finally {
			Utility.DEVICEPORT = devicePort;
		}
		// A port just freed by closing its socket refuses connections, so the probe returns false.
		int closed;
		try (ServerSocket probe = new ServerSocket(0)) {
			closed = probe.getLocalPort();
		}
		assertFalse(ClientSocket.isNetConnected("127.0.0.1", closed));
	}

	/**
	 * Sends the text to port 10002 on loopback and returns the answer, or null once the client's
	 * timeout passes.
	 */
	private static String ask(DatagramSocket client, String text) throws Exception {
		byte[] bytes = text.getBytes();
		client.send(new DatagramPacket(bytes, bytes.length, new InetSocketAddress("127.0.0.1", 10002)));
		DatagramPacket answer = new DatagramPacket(new byte[100], 100);
		try {
			client.receive(answer);
			return new String(answer.getData(), 0, answer.getLength());
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	@Test
	public void udpServerAnswers123WithOnlyThatPacketsBytesAndStops() throws Exception {
		UdpServer server = new UdpServer(SmartLedApplication.wifiManager);
		server.start();
		try (DatagramSocket client = new DatagramSocket()) {
			client.setSoTimeout(500);
			String first = null;
			// The server thread may not be listening yet, so the first question is retried up to
			// ten times.
			for (int i = 0; i < 10 && first == null; i++) {
				first = ask(client, "123");
			}
			assertEquals("321", first);
			assertNull(ask(client, "hello"));
			// '123' sent after the longer 'hello' must still give '321', so the answer is built
			// from the packet's own length, and '1234' is not taken for '123'.
			assertEquals("321", ask(client, "123"));
			assertNull(ask(client, "1234"));
		}
		server.stopListen();
		server.join(2000);
		assertFalse(server.isAlive());
	}

	@Test
	public void wifiConnectingRefreshesTheBroadcastAddress() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		Utility.BROADCASTIP = null;
		// A phone without Wi-Fi has no Wi-Fi network info.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		new ConnectionChangeReceiver().onReceive(app, change);
		assertNull(Utility.BROADCASTIP);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		new ConnectionChangeReceiver().onReceive(app, change);
		assertNull(Utility.BROADCASTIP);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new ConnectionChangeReceiver().onReceive(app, change);
		// Once Wi-Fi is connected, the broadcast address is recomputed; the leading slash comes
		// from InetAddress.toString.
		assertEquals("/127.255.255.255", Utility.BROADCASTIP);
		// Wi-Fi that has no DHCP info yet leaves the last address in place.
		shadowOf(SmartLedApplication.wifiManager).setDhcpInfo(null);
		new ConnectionChangeReceiver().onReceive(app, change);
		assertEquals("/127.255.255.255", Utility.BROADCASTIP);
	}

	@Test
	public void progressDialogShowsAndDismisses() {
		// dismiss takes no dialog, so ProgressDialogUtil closes the one it showed last.
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ProgressDialogUtil.show(screen, 0, R.string.success);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ProgressDialogUtil.dismiss();
		assertFalse(dialog.isShowing());
	}
}
