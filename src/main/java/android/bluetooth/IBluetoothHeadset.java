package android.bluetooth;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * The app's own copy of the hidden headset interface, with the calls BluetoothSCOService makes.
 */
public interface IBluetoothHeadset {
	/**
	 * Two connect and two disconnect forms are declared; callers handle RemoteException for each.
	 */
	boolean connectHeadset(BluetoothDevice device) throws RemoteException;

	boolean connect(BluetoothDevice device) throws RemoteException;

	boolean disconnectHeadset(BluetoothDevice device) throws RemoteException;

	boolean disconnect(BluetoothDevice device) throws RemoteException;

	abstract class Stub {
		/**
		 * Null binder gives null; otherwise the binder's local interface registered under the
		 * headset descriptor, or null when it has none.
		 */
		public static IBluetoothHeadset asInterface(IBinder obj) {
			return obj == null ? null
					: (IBluetoothHeadset) obj.queryLocalInterface("android.bluetooth.IBluetoothHeadset");
		}
	}
}
