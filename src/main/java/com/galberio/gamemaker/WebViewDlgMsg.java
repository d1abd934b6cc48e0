/*
 * Prepares a web-view dialog: it saves its arguments and the current
 * AndroidApi.GetScreenOrientation() value in static fields, then posts SHOW_WEB_VIEW_MSG to
 * AndroidApi.handlerMsg. When the current orientation value equals strNeedLandscape, it first
 * requests a new orientation and posts only after that value changes.
 */
package com.galberio.gamemaker;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

class WebViewDlgMsg {
	private static Activity mainActivity;
	public static String m_strTitle;
	public static String m_strUrl;
	public static String m_strNeedLandscape;
	public static String m_strWidth;
	public static String m_strHeight;
	public static String m_strOldScreen;

	/**
	 * The arguments are kept in static fields so that the handler of SHOW_WEB_VIEW_MSG can read them; a
	 * later call replaces them.
	 */
	static void ShowWebViewDlg(Activity mainActivity, String strTitle,
			String strUrl, String strNeedLandscape, String strWidth,
			String strHeight) {
		WebViewDlgMsg.mainActivity = mainActivity;
		m_strTitle = strTitle;
		m_strUrl = strUrl;
		m_strNeedLandscape = strNeedLandscape;
		m_strWidth = strWidth;
		m_strHeight = strHeight;
		m_strOldScreen = AndroidApi.GetScreenOrientation();
		// Both strings are compared as "1" or "0"; any other value takes the else branch and posts
		// at once.
		if ((m_strOldScreen.equalsIgnoreCase("1") && m_strNeedLandscape
				.equalsIgnoreCase("1"))
				|| (m_strOldScreen.equalsIgnoreCase("0") && m_strNeedLandscape
						.equalsIgnoreCase("0"))) {
			if (m_strOldScreen.equalsIgnoreCase("1"))
				WebViewDlgMsg.mainActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
			else
				WebViewDlgMsg.mainActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
			// 等待屏幕方向切换完成后再显示对话框
			new Thread() {
				public void run() {
					while (true) {
						// Polls every 500 ms and posts the message once the reported orientation
						// is the opposite of m_strNeedLandscape, then exits the loop.
						if ((m_strNeedLandscape.equalsIgnoreCase("1") && AndroidApi
								.GetScreenOrientation().equalsIgnoreCase("0"))
								|| (m_strNeedLandscape
										.equalsIgnoreCase("0") && AndroidApi
										.GetScreenOrientation()
										.equalsIgnoreCase("1"))) {
							Message message = new Message();
							message.what = AndroidApi.SHOW_WEB_VIEW_MSG;
							AndroidApi.handlerMsg.sendMessage(message);
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} else {
			Message message = new Message();
			message.what = AndroidApi.SHOW_WEB_VIEW_MSG;
			AndroidApi.handlerMsg.sendMessage(message);
		}
	}
}
