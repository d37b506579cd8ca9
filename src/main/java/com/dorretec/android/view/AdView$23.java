package com.dorretec.android.view;

import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;

class AdView$23 implements Runnable {
	final AdView adView;
	private final String fileName;
	private final int type;
	private final int index;

	AdView$23(AdView adView, String fileName, int type, int index) {
		this.adView = adView;
		this.fileName = fileName;
		this.type = type;
		this.index = index;
	}

				@Override
				public void run()
				{
					// Starts as failure, so an exception while opening or decoding is reported as
					// a failed load.
					int error = 1;
					try {
						FileInputStream fis = new FileInputStream(fileName);
						adView.rotationImgBitmap = BitmapFactory.decodeStream(fis);
						if (adView.rotationImgBitmap != null) {
							Message message = new Message();
							message.arg1 = type;
							message.arg2 = index;
							adView.imageLoadCompleteHandler.sendMessage(message);
							error = 0;
						}
						else
						{
							// A file that does not decode to a bitmap is deleted.
							File file = new File(fileName);
							file.delete();
							error = 1;
						}
						fis.close();
						fis = null;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The background colour handler is notified on every outcome, before the
					// success or failure handler.
					adView.imageTypeBgColorHandler.sendMessage(new Message());
					if (error != 0)
						adView.imageLoadFailHandler.sendMessage(new Message());
					else
						adView.rotationSuccessHandler.sendMessage(new Message());
				}
}
