/*
 * Shows a modal alert dialog for a caller on another thread and blocks that caller until a button
 * is chosen. JavaMessageBox stores the texts in fields, posts createMessage to the UI thread, then
 * polls mClickedIndex, which onClick sets from the pressed button. It returns 0, 1 or 2 for the
 * first, second or third button, -1 if the activity was suspended before any click, and -2 when
 * called on the UI thread itself.
 */
package com.ea.blast;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class MessageBoxDelegate  implements DialogInterface.OnClickListener
{
	private String mTitle;
	private String mText;
	private String mButton1;
	private String mButton2;
	private String mButton3;
	private int mType;
	private int mButtonCount;
	/**
	 * Volatile since onClick writes it on the UI thread while JavaMessageBox reads it on the
	 * caller's thread; -1 means no answer yet.
	 */
	private volatile int mClickedIndex;
	private String mCurrentThread;
	private Runnable mRunnable;
	
	private void createMessage()
	{
		mClickedIndex = -1;
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.instance);
	
		alertDialog.setCancelable(false);
		alertDialog.setTitle(mTitle);
		alertDialog.setMessage(mText);
		// Buttons are added as positive, neutral, negative, so a count of 2 shows button1 and
		// button2. A count of 0 shows none, and the non-cancelable dialog then has no way to
		// close.
		if (mButtonCount > 0)
		{
			alertDialog.setPositiveButton(mButton1,this);
		}
		if (mButtonCount > 1)
		{
			alertDialog.setNeutralButton(mButton2,this);
		}
		if (mButtonCount > 2)
		{
			alertDialog.setNegativeButton(mButton3,this);
		}
		
		alertDialog.create().show();
		
		// When the caller is the UI thread, runOnUiThread runs this at once on that same thread
		// and show does not block, so -2 makes the wait loop end immediately.
		if (Thread.currentThread().toString().equals(mCurrentThread))
		{
			mClickedIndex = -2;
		}
	}

	public int JavaMessageBox(String text, String title, int type, int buttonCount, String button1, String button2, String button3)
	{
		mCurrentThread = Thread.currentThread().toString();
		mTitle = title;
		mText = text;
		mType = type;
		mButton1 = button1;
		mButton2 = button2;
		mButton3 = button3;
		mButtonCount = buttonCount;
		
		mClickedIndex = -1;
		
		mRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				createMessage();
			}
		};		
		MainActivity.instance.runOnUiThread(mRunnable);

		// Here we wait for the OnClick to be executed, if the current thread did open the dialog we return -2, no OnClick will be called.
		for(;;)
		{
			try 
			{
				// Waits in 25 ms steps until a click sets the index or the activity is suspended;
				// in the suspended case -1 is returned.
				if(mClickedIndex == -1 && !MainActivity.activitySuspended)
				{
					Thread.sleep(25);
					continue;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				continue;
			}

			break;
		}

		return mClickedIndex;

	}

    @Override
    public void onClick(DialogInterface dialog, int which) 
	{
		switch(which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			mClickedIndex = 0;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			mClickedIndex = 1;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			mClickedIndex = 2;
			break;
		default:
			break;
		}

		dialog.dismiss();
    }
}
