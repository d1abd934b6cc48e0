package com.galberio.gamemaker;

import android.os.Message;

class CoutionDlgMsg {
	public String strTitle;
	public String strMsg;
	public String strBtnConfirm;

	/**
	 * Hands the dialog's texts to the handler of SHOW_COUTION_DLG_MSG, which shows the dialog on the UI thread.
	 */
	static void ShowCoutionDlg(String strTitle, String strMsg, String strBtnConfirm) {
		CoutionDlgMsg msgTmp = new CoutionDlgMsg();
		msgTmp.strTitle = strTitle;
		msgTmp.strMsg = strMsg;
		msgTmp.strBtnConfirm = strBtnConfirm;
		// The dialog is built by the SHOW_COUTION_DLG_MSG handler, not here; the three texts
		// travel in obj.
		Message message = new Message();
		message.what = AndroidApi.SHOW_COUTION_DLG_MSG;
		message.obj = msgTmp;
		AndroidApi.handlerMsg.sendMessage(message);
	}
}
