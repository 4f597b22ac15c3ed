/*
 * Callbacks that both service wrappers invoke when their proxy attaches or detaches.
 */
package android.bluetooth;

public interface IServiceListener {

	public void onServiceConnected();
	public void onServiceDisconnected();
	
}
