/*
 * Wraps the A2DP service binder so that connect and disconnect requests can be issued before the
 * proxy is attached. While the proxy reference is null, each request is added to a queue for its
 * operation. When the connection callback fires, it stores the proxy, notifies the listener, then
 * replays the connect queue before the disconnect queue and empties each. Once the proxy is
 * attached, calls go straight to the remote interface, and any exception is logged and reported as
 * false. close() clears the queues, calls unbindService and drops every reference; finalization
 * also calls it.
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

/*
 * This class provides the public APIs to control the Bluetooth A2DP
 * profile.
 */
public class BluetoothA2DPService {
	private static final String TAG = "BluetoothA2DPService";

	/**
	 * Null until onServiceConnected stores the proxy, and null again after onServiceDisconnected
	 * or close. Every request checks it to decide between calling the service and queueing the
	 * device.
	 */
	private IBluetoothA2dp _service = null;
	/**
	 * Devices whose connect arrived while no proxy was attached, kept in arrival order. The same
	 * device can be queued more than once. close sets this to null.
	 */
	private List<BluetoothDevice> _lstConnect = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> _lstDisConnect = new ArrayList<BluetoothDevice>();
	/**
	 * Also passed to unbindService in close.
	 */
	private ServiceConnection _Connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected()    Bluetooth A2DP Service Proxy object connected");
			_service = IBluetoothA2dp.Stub.asInterface(service);
			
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
		        	// The proxy is set by now, so connect calls the service instead of adding to
		        	// this list. Adding during the loop would make the iterator throw
		        	// ConcurrentModificationException.
		        	connect(device);
		        }
		        // Cleared whatever the outcome, so a replayed request that fails is dropped, not
		        // retried.
		        _lstConnect.clear();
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
			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "Proxy object disconnected");
			// Later connect and disconnect calls go back to queueing until the next attach.
			_service = null;
			
			if (_serviceListener != null)
				_serviceListener.onServiceDisconnected();

		}
	};

	private IServiceListener _serviceListener = null;
	private Context _context;

	public BluetoothA2DPService(Context c,	BluetoothServiceListener serviceListener) {

		_serviceListener = serviceListener;
		_context = c;
		_serviceListener = serviceListener;
		
		if (_service == null) {
			try {
				Log.e(TAG, "Could not bind to Bluetooth A2DP Service");
			} catch (Exception e) {
				Log.e(TAG, "BluetoothA2DPService Error = " + e.toString());
			}

		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// The finally block makes super.finalize run even if close throws.
			close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Synchronized on the instance. After it returns, the queue and context fields are null.
	 */
	public synchronized void close() {
		Log.d(TAG, "close()");
		
		if (_lstConnect != null)
			_lstConnect.clear();
		_lstConnect = null;
		
		if (_lstDisConnect != null)
			_lstDisConnect.clear();
		_lstDisConnect = null;

		if (_Connection != null) {
			try {
				_context.unbindService(_Connection);
			} catch (IllegalArgumentException e) {
				// nothing was bound
			}
			// With the connection nulled, a second close, such as the one from finalize after an
			// explicit close, skips unbindService.
			_Connection = null;
		}

		_serviceListener = null;
		_service = null;
		_context = null;

	}

	
    /**
     * True while either queue still holds a device; replaying a queue empties it.
     */
    public boolean stillProcessing() {

    	boolean bReturn = false;
		if (_lstConnect != null && !_lstConnect.isEmpty())
			bReturn = true;

		if (_lstDisConnect != null && !_lstDisConnect.isEmpty())
			bReturn = true;
    	
    	
    	return bReturn;
    }
    
    /**
     * Returns true only when an attached service reports success. A null device returns false
     * without being queued. With no proxy, the device is queued and the call still returns false;
     * onServiceConnected replays it later.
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
     * Unlike connect, true here means only that the remote call finished without throwing; the
     * boolean from the service is ignored. A null device returns false, and a queued one also
     * returns false.
     */
    public boolean disconnect(BluetoothDevice device) {
    	Log.d(TAG, "disconnect()");
    	
        if (device != null) {
            if (_service != null) {
                try {
                    _service.disconnect(device);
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
