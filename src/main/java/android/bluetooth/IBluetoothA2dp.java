package android.bluetooth;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * The app's own copy of the hidden A2DP interface, with the calls BluetoothA2DPService makes.
 */
public interface IBluetoothA2dp {
	boolean connect(BluetoothDevice device) throws RemoteException;

	boolean disconnect(BluetoothDevice device) throws RemoteException;

	abstract class Stub {
		/**
		 * Null binder gives null; otherwise the local interface registered under the A2DP
		 * descriptor, or null if the binder has none.
		 */
		public static IBluetoothA2dp asInterface(IBinder obj) {
			return obj == null ? null
					: (IBluetoothA2dp) obj.queryLocalInterface("android.bluetooth.IBluetoothA2dp");
		}
	}
}
