/*
 * Handles touches on the floating info panel, switching on the touched view's id. The close icon
 * removes the panel and hides the info window. The edit icon opens the contact editor, prefilled
 * with the current call number. Any other view drags the panel, using the last raw touch point
 * kept in two fields between events.
 */
package com.org.telefondatalite;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Панель над инфо окном: крестик прячет окно, контакт открывает редактор контакта, саму панель
 * можно перетаскивать.
 */
public class MyOnTouchListener implements View.OnTouchListener {

	private Context mcontext;
	/**
	 * The last raw screen coordinates seen; each move shifts the panel by its distance from them.
	 */
	private float xp_old;
	private float yp_old;

	public MyOnTouchListener(Context context) {
		mcontext = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		WindowManager wm = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		switch (v.getId()) {
		case R.id.imageCloseWin:
			// Only ACTION_UP acts, while the whole gesture is still consumed, so each tap does its
			// action once.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// закрываем панель и прячем инфо окно
				wm.removeView(v.getRootView());
				ServiceWindow.ocvisiblewin = false;
				if (ServiceWindow.layout != null) {
					ServiceWindow.winclose();
				}
			}
			return true;
		case R.id.imageEditContact:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE,
						PhoneStateBroadcastReceiver.callNumber);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mcontext.startActivity(intent);
				} catch (Exception e) {
				}
			}
			return true;
		default:
			// перетаскивание панели
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) v
						.getLayoutParams();
				// Raw coordinates are used because the view itself moves. For example, a last x of
				// 100 and a new x of 130 move the panel 30 pixels right.
				params.x += (int) (event.getRawX() - xp_old);
				params.y += (int) (event.getRawY() - yp_old);
				wm.updateViewLayout(v, params);
			}
			// These are updated on every event, including ACTION_DOWN, so a new drag starts from
			// the touch point and not from where the previous drag ended.
			xp_old = event.getRawX();
			yp_old = event.getRawY();
			return true;
		}
	}
}
