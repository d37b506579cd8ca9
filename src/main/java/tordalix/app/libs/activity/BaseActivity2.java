/*
 * Base activity that keeps every live instance in a static list, so clearAllActivity() can finish
 * them all at once. On API 21 and above it also tints the status bar when HandaApplication holds a
 * color id other than -1. onCreate adds the instance to the list and onDestroy removes it;
 * onDestroy also sends message 0 to hDismissHandler when one is set.
 */
package tordalix.app.libs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import tordalix.app.libs.HandaApplication;

import java.util.ArrayList;

public class BaseActivity2 extends FragmentActivity {

	public static ArrayList<FragmentActivity>  arrActivity = new ArrayList<FragmentActivity>();
	
	public static void clearAllActivity()
	{
		for(int ii= 0;ii<arrActivity.size();ii++)
		{
			try {
				// A failure on one activity is printed and the loop goes on. finish() leads to
				// onDestroy later rather than during this loop, so the indices do not shift here,
				// and clear() empties the list afterwards.
				arrActivity.get(ii).finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		arrActivity.clear();
	}
	
	public Handler hDismissHandler = null;
	
	public Handler hTimeOutDismissHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		arrActivity.add(this);

								
				// Android 5.0 StatusBar Color
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					if (HandaApplication.getnStatusColor() != -1) {
						getWindow()
								.addFlags(
										WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						
						// The stored value is a color resource id that is resolved here, so
						// setnStatusColor must be given an R.color id rather than an ARGB value.
						int color = getResources().getColor(HandaApplication.getnStatusColor());
								
						getWindow().setStatusBarColor(
								color);
								}
			

		}
	}

	@Override
	protected void onDestroy() {
		arrActivity.remove(this);
		
		if(hDismissHandler != null)
			hDismissHandler.sendEmptyMessage(0);

		super.onDestroy();
	}

	
	
}
