/*
 * Wraps the headset service binder, covering both the plain connect/disconnect calls and the
 * headset-specific ones. While no proxy is attached, each of the four operations queues its device
 * in its own list. When the connection callback fires, it stores the proxy, notifies the listener,
 * then replays the queues in this order: connect, connectHeadset, disconnect, disconnectHeadset.
 * Each queue is cleared after its replay. A static flag records whether the most recent
 * connectHeadset call succeeded. close() clears every queue, calls unbindService and drops all
 * references; finalization also calls it.
 */
package android.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BluetoothSCOService {
	private static final String TAG = "BluetoothSCOService";
	/**
	 * Static, so all instances share it. Only connectHeadset writes it: true when the service
	 * reports success, false on every other path, including a null device, a queued request and an
	 * exception.
	 */
	public static boolean blconnectHeadset = false;
	/**
	 * Starts null because it has no initializer. Every operation checks it to decide between
	 * calling the service and queueing the device.
	 */
	private IBluetoothHeadset _service;
	private List<BluetoothDevice> _lstConnect = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> _lstConnectHeadset = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> _lstDisConnect = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> _lstDisConnectHeadset = new ArrayList<BluetoothDevice>();
	/**
	 * Also passed to unbindService in close.
	 */
	private ServiceConnection _Connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected()    Bluetooth Service Proxy object connected");
			_service = IBluetoothHeadset.Stub.asInterface(service);
			
			// The listener hears about the attach before any queued request is replayed.
			if (_serviceListener != null)
				_serviceListener.onServiceConnected();
			
			if (_lstConnect != null && !_lstConnect.isEmpty()) {
				Log.d(TAG, "Connect queue not empty connecting devices...");
		        
		        // Process any queued up connects to the service.
		        Iterator<BluetoothDevice> iter = _lstConnect.iterator();
		        BluetoothDevice device = null;
		        while (iter.hasNext()) {
		        	device = iter.next();
					Log.d(TAG, "Connecting BT device " + device.getName());
		        	// The proxy is now set, so connect calls the service rather than adding to the
		        	// list being iterated.
		        	connect(device);
		        }
		        // Each queue is cleared after its loop whether or not the replayed calls
		        // succeeded, so failures are not retried.
		        _lstConnect.clear();
			}
			if (_lstConnectHeadset != null && !_lstConnectHeadset.isEmpty()) {
				Log.d(TAG, "ConnectHeadset queue not empty connecting devices...");
		        
		        // Process any queued up connects to the service.
		        Iterator<BluetoothDevice> iter = _lstConnectHeadset.iterator();
		        BluetoothDevice device = null;
		        while (iter.hasNext()) {
		        	device = iter.next();
					Log.d(TAG, "Connecting BT device " + device.getName());
		        	// Each replay updates blconnectHeadset, so after the loop it reflects only the
		        	// last queued device. For example, with queue [A, B] where A succeeds and B
		        	// fails, it ends up false.
		        	connectHeadset(device);
		        }
		        _lstConnectHeadset.clear();
			}
			if (_lstDisConnect != null && !_lstDisConnect.isEmpty()) {
				Log.d(TAG, "Disconnect queue not empty connecting devices...");
		        
		        // Process any queued up disconnects to the service.
		        Iterator<BluetoothDevice> iter = _lstDisConnect.iterator();
		        BluetoothDevice device = null;
		        while (iter.hasNext()) {
		        	device = iter.next();
		        	Log.d(TAG, "Disconnecting BT device " + device.getName());
		        	disconnect(device);
		        }
		        _lstDisConnect.clear();
			}
			if (_lstDisConnectHeadset != null && !_lstDisConnectHeadset.isEmpty()) {
				Log.d(TAG, "DisconnectHeadset queue not empty connecting devices...");
		        
		        // Process any queued up disconnects to the service.
		        Iterator<BluetoothDevice> iter = _lstDisConnectHeadset.iterator();
		        BluetoothDevice device = null;
		        while (iter.hasNext()) {
		        	device = iter.next();
		        	Log.d(TAG, "Disconnecting BT device " + device.getName());
		        	disconnectHeadset(device);
		        }
		        _lstDisConnectHeadset.clear();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "Proxy object disconnected");
			// Later calls queue again until the next attach.
			_service = null;
			
			if (_serviceListener != null)
				_serviceListener.onServiceDisconnected();

		}
	};

	private IServiceListener _serviceListener;
	private Context _context;

	/**
	 * Only stores the context and the listener.
	 */
	public BluetoothSCOService(Context c, BluetoothServiceListener serviceListener) {
		_context = c;
		_serviceListener = serviceListener;

		if (_service == null) {
			Log.e(TAG, "Could not bind to Bluetooth Headset Service");
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Runs close before super.finalize, which the finally block guarantees even if close
			// throws.
			close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Synchronized on the instance. After it returns, all four queues and the context are null.
	 */
	public synchronized void close() {
		Log.d(TAG, "close()");
		
		if (_lstConnect != null)
			_lstConnect.clear();
		_lstConnect = null;
		if (_lstConnectHeadset != null)
			_lstConnectHeadset.clear();
		_lstConnectHeadset = null;
		
		if (_lstDisConnect != null)
			_lstDisConnect.clear();
		_lstDisConnect = null;
		
		if (_lstDisConnectHeadset != null)
			_lstDisConnectHeadset.clear();
		_lstDisConnectHeadset = null;

		if (_Connection != null) {
			try {
				_context.unbindService(_Connection);
			} catch (IllegalArgumentException e) {
				// nothing was bound
			}
			// With the connection nulled, a second close, such as the one from finalize, skips
			// unbindService.
			_Connection = null;
		}

		_serviceListener = null;
		_service = null;
		_context = null;

	}

	
    /**
     * Returns true only when an attached service reports success. A null device returns false
     * without being queued. With no proxy, the device is queued and false is returned;
     * onServiceConnected replays it later.
     */
    public boolean connectHeadset(BluetoothDevice device) {
    	Log.d(TAG, "connectHeadset(" + (device != null ? device.getAddress() : null) + ")");
        if (device != null) {
            if (_service != null) {
                try {
                    if (_service.connectHeadset(device)) {
                    	Log.d(TAG, "connected BT Device - " + device.getAddress());
                    	blconnectHeadset = true;
                        // Returns the flag just set, which here is always true.
                        return blconnectHeadset;
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                } catch (Exception e) {
                	Log.e(TAG, e.toString());
                }
            } else {
            	_lstConnectHeadset.add(device);
            	Log.d(TAG, "connectHeadset - Proxy not attached to service.   Adding to queue.");
            }
        }
        // Reached on every path except success: a null device, a queued device, a false result or
        // an exception.
        blconnectHeadset = false;
        return false;
    }


    /**
     * Same pattern as connectHeadset but uses the service's connect and does not touch
     * blconnectHeadset.
     */
    public boolean connect(BluetoothDevice device) {
    	Log.d(TAG, "connect(" + (device != null ? device.getAddress() : null) + ")");
        if (device != null) {
            if (_service != null) {
                try {
                    if (_service.connect(device)) {
                    	Log.d(TAG, "connected BT Device - " + device.getAddress());
                        return true;
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                } catch (Exception e) {
                	Log.e(TAG, e.toString());
                }
            } else {
            	_lstConnect.add(device);
            	Log.d(TAG, "connect - Proxy not attached to service.   Adding to queue.");
            }
        }
        return false;
    }

    /**
     * True means only that the remote call finished without throwing; nothing from it is checked.
     * blconnectHeadset is left unchanged.
     */
    public boolean disconnectHeadset(BluetoothDevice device) {
    	Log.d(TAG, "disconnectHeadset()");
    	
        if (device != null) {
            if (_service != null) {
                try {
                    _service.disconnectHeadset(device);
                	Log.d(TAG, "disconnected BT Device - " + device.getAddress());
                    return true;
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                } catch (Exception e) {
                	Log.e(TAG, e.toString());
                }
            } else {
            	_lstDisConnectHeadset.add(device);
            	Log.d(TAG, "disconnectHeadset - Proxy not attached to service.   Adding to queue.");
            	
            }
        }
        return false;
    }
    
    /**
     * Same as disconnectHeadset but calls the service's disconnect and queues into its own list
     * when no proxy is attached.
     */
    public boolean disconnect(BluetoothDevice device) {
    	Log.d(TAG, "disconnect()");
    	
        if (device != null) {
            if (_service != null) {
                try {
                    _service.disconnect(device);
                    Log.d(TAG, "disconnected BT Device - " + device.getAddress());
                    return true;
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                } catch (Exception e) {
                	Log.e(TAG, e.toString());
                }
            } else {
            	_lstDisConnect.add(device);
            	Log.d(TAG, "disconnect - Proxy not attached to service.   Adding to queue.");
            	
            }
        }
        return false;
    }


}
