/*
 * Listener whose callbacks do nothing; it is the parameter type of both service wrappers'
 * constructors.
 */
package android.bluetooth;

public class BluetoothServiceListener implements IServiceListener {

	
	public BluetoothServiceListener() {
		
	}
	
	@Override
	public void onServiceConnected() {
		

	}

	@Override
	public void onServiceDisconnected() {
		
	}

}
