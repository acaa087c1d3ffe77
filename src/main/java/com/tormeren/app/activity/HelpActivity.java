/*
 * Full-screen help pager that shows three bundled images in turn. The left D-pad key or a tap on
 * the left side steps back; right, center, enter or a right-side tap steps forward. pageIndex and
 * forwardCount move together. Stepping past the last image starts the app named in
 * KeyMappingConfig.currentPackage when that name is non-empty, then finishes the activity.
 */
package com.tormeren.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peldevo.keymapping.KeyMappingConfig;
import com.tormeren.app.jni.JniInterface;
import com.game.motionelf.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;

public class HelpActivity extends Activity
{
	/**
	 * Net number of forward steps, kept equal to pageIndex. Reaching 3 ends the activity instead
	 * of loading a fourth image.
	 */
	int forwardCount = 0;
	int pageIndex = 0;
	/**
	 * Longer screen side in pixels. onTouchEvent splits taps at half of it, so the split falls at
	 * the horizontal middle only in landscape.
	 */
	int screenMax = 0;
	int screenMin = 0;
	String[] helpImagePaths = { "help/help2.jpg", "help/help3.jpg",
			"help/help4.jpg" };
	ImageView helpImage;

	private void loadImage(String name)
	{
		// The stream is closed after decoding. An open failure is only logged, and the image shown
		// before stays on screen.
		try (InputStream is = getAssets().open(name))
		{
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			helpImage.setImageBitmap(bitmap);
		}
		catch (IOException e)
		{
			Log.e("HelpActivity", e.toString());
		}
	}

	public void nextPage()
	{
		if (helpImage == null)
			return;

		forwardCount++;
		// Trace: starting at count 0 and page 0, two forward steps reach page 2. The third step
		// makes the count 3, which passes the last image, so the remembered app is launched if one
		// is set and the activity closes.
		if (forwardCount > 2)
		{
			if (!KeyMappingConfig.currentPackage.equals(""))
				JniInterface.startAppByPackageName(KeyMappingConfig.currentPackage);

			finish();
		}
		else
		{
			loadImage(helpImagePaths[++pageIndex]);
		}
	}

	public void previousPage()
	{
		if (helpImage == null)
			return;

		forwardCount--;
		// Stepping back from the first page makes the count -1. It is reset to 0 and no image
		// loads, so pageIndex stays 0 and never goes negative.
		if (forwardCount < 0)
		{
			forwardCount = 0;
		}
		else
		{
			loadImage(helpImagePaths[--pageIndex]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.help);
		pageIndex = 0;

		helpImage = (ImageView) findViewById(R.id.image_help);
		loadImage(helpImagePaths[pageIndex]);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		screenMax = Math.max(display.getWidth(), display.getHeight());
		screenMin = Math.min(display.getWidth(), display.getHeight());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				previousPage();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				nextPage();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume ()
	{
	    super.onResume ();
	    JniInterface.disableLoading ();
	}

    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getTracker().sendView( "/HelpActivity" );
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The split point is half the longer side; x below it goes back and anything else
				// goes forward.
				if (event.getX() < screenMax * 0.5f)
				{
					previousPage();
				}
				else
				{
					nextPage();
				}

				break;
		}
		return super.onTouchEvent(event);
	}
}
