package com.dorretec.android.view;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.brilavik.common.network.data.DataNTSSP;

import java.io.File;
import java.io.FileInputStream;

/**
 * Works like the plain image loader, but success goes to the SSP handler.
 */
class AdView$24 implements Runnable {
	final AdView adView;
	private final String fileName;
	private final int type;
	private final int index;
	private final DataNTSSP data;

	AdView$24(AdView adView, String fileName, int type, int index, DataNTSSP data) {
		this.adView = adView;
		this.fileName = fileName;
		this.type = type;
		this.index = index;
		this.data = data;
	}

				@Override
				public void run()
				{
					// Stays 1 unless a bitmap decodes, so any exception counts as failure.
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
							// A file that cannot be decoded is deleted.
							File file = new File(fileName);
							file.delete();
							error = 1;
						}
						fis.close();
						fis = null;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The background colour update is sent first, on every outcome.
					adView.imageTypeBgColorHandler.sendMessage(new Message());
					if (error != 0)
						adView.imageLoadFailHandler.sendMessage(new Message());
					else {	// SSP 데이터를 msg.obj에 넣어서 전달 한다.
						Message msg = new Message();
						msg.obj = data;
						adView.rotationSuccessSSLHandler.sendMessage(msg);
					}
				}
}
