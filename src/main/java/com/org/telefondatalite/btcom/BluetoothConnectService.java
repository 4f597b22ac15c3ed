/*
 * Runs one RFCOMM link at a time on a background thread, either by listening as a server or by
 * dialing a given device. It reports state changes, the device name and each chunk of received
 * bytes to the handler. Start, connect and stop each close the current sockets first, while
 * holding the object's lock. When a link drops on its own, the reader thread goes back to
 * listening, and a failed outgoing connect does the same.
 */
package com.org.telefondatalite.btcom;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Канал RFCOMM с панелью: ждёт подключения (или подключается сам), читает и пишет текстовые
 * команды. Состояния: 0 нет связи, 1 ожидание, 2 подключение, 3 связь есть. Сообщения в Handler
 * BtComServ: MESSAGE_STATE_CHANGE, MESSAGE_READ, MESSAGE_WRITE, MESSAGE_DEVICE_NAME.
 */
public class BluetoothConnectService {

	private static final String NAME = "BtComServ";
	// последовательный порт (SPP)
	private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	/**
	 * Values 0-3 as in the class comment. It is read and written only under the lock, and every
	 * change is posted to the handler as arg1.
	 */
	private int mState = 0;
	private BluetoothServerSocket mServerSocket;
	private BluetoothSocket mSocket;
	private Thread mThread;

	public BluetoothConnectService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BtComServ.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/** Ожидание подключения панели. */
	public synchronized void start() {
		close();
		try {
			// If listening cannot start, the state drops to 0 and no thread is created.
			mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SERIAL_UUID);
		} catch (IOException e) {
			setState(0);
			return;
		}
		final BluetoothServerSocket server = mServerSocket;
		setState(1);
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocks until one device connects. The server socket is then closed so only
					// that link is served, and this same thread becomes its reader.
					BluetoothSocket socket = server.accept();
					server.close();
					connected(socket);
				} catch (IOException e) {
				}
			}
		});
		mThread.start();
	}

	/** Подключение к панели. */
	public synchronized void connect(final BluetoothDevice device, final boolean secure) {
		close();
		setState(2);
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BluetoothSocket socket = secure ? device.createRfcommSocketToServiceRecord(SERIAL_UUID)
							: device.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
					socket.connect();
					connected(socket);
				} catch (IOException e) {
					// A failed connect falls back to listening for the panel instead of stopping.
					start();
				}
			}
		});
		mThread.start();
	}

	/**
	 * Runs on the accept or connect thread and blocks there, reading until the link ends.
	 */
	private void connected(BluetoothSocket socket) throws IOException {
		InputStream in = socket.getInputStream();
		synchronized (this) {
			mSocket = socket;
			// The device name is sent before state 3, so the handler already knows the peer when
			// it sees the connected state.
			Message msg = mHandler.obtainMessage(BtComServ.MESSAGE_DEVICE_NAME);
			Bundle bundle = new Bundle();
			bundle.putString(BtComServ.DEVICE_NAME, socket.getRemoteDevice().getName());
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			setState(3);
		}
		byte[] buffer = new byte[1024];
		try {
			int bytes;
			// Each chunk is copied because the buffer is reused for the next read. For example, a
			// 12-byte read posts a 12-byte array as obj with arg1 12. A read of 0 or less, or an
			// IOException from a closed socket, ends the loop.
			while ((bytes = in.read(buffer)) > 0) {
				mHandler.obtainMessage(BtComServ.MESSAGE_READ, bytes, -1,
						Arrays.copyOf(buffer, bytes)).sendToTarget();
			}
		} catch (IOException e) {
		}
		// связь потеряна: снова ждём панель
		synchronized (this) {
			// Listening restarts only if this socket is still current. close() nulls mSocket
			// first, so a link ended by stop, start or connect restarts nothing here.
			if (mSocket == socket) start();
		}
	}

	public void write(byte[] out) {
		OutputStream stream;
		synchronized (this) {
			// Writes are dropped unless connected. The stream is fetched under the lock but
			// written outside it, so a slow write does not block state changes.
			if (mState != 3) return;
			try {
				stream = mSocket.getOutputStream();
			} catch (IOException e) {
				return;
			}
		}
		try {
			stream.write(out);
			stream.flush();
			// The handler hears of a write only after a successful flush; a failing write is
			// dropped silently.
			mHandler.obtainMessage(BtComServ.MESSAGE_WRITE, -1, -1, out).sendToTarget();
		} catch (IOException e) {
		}
	}

	public synchronized void stop() {
		close();
		setState(0);
	}

	/**
	 * Callers hold the lock. Closing the socket makes the reader's blocked read fail, which ends
	 * its loop.
	 */
	private void close() {
		BluetoothSocket socket = mSocket;
		mSocket = null;
		try {
			if (mServerSocket != null) mServerSocket.close();
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
		mServerSocket = null;
	}
}
