/*
 * Builds an AlertDialog with a message, a confirm button and a cancel button, each forwarding to
 * an optional ClickCallbak.
 */
package com.caltatia.mmsh.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认/取消两个按钮的对话框
 */
public class DialogBuilder {

	public interface ClickCallbak {
		void onConfirm();

		void onCancle();
	}

	public static class Builder {
		private final Context context;
		private String positive;
		private String cancel;
		private ClickCallbak callback;
		private String content;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Labels and callback are set together; without this call both button labels stay null.
		 */
		public Builder setMutilBtn(String positive, String cancel, ClickCallbak callback) {
			this.positive = positive;
			this.cancel = cancel;
			this.callback = callback;
			return this;
		}

		public Builder setDialogContent(String content) {
			this.content = content;
			return this;
		}

		public Dialog create() {
			// The callback field is read when a button is pressed, not when create runs, so a
			// later setMutilBtn on the same Builder changes what an already created dialog calls;
			// closing with the back key calls neither method.
			return new AlertDialog.Builder(context).setMessage(content)
					.setPositiveButton(positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null) {
								callback.onConfirm();
							}
						}
					}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null) {
								callback.onCancle();
							}
						}
					}).create();
		}
	}
}
