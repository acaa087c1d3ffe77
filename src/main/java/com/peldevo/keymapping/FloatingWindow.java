/*
 * Runs as a started service that lays overlay windows over other apps: a centered background with
 * three buttons, a help image, a draggable main icon and its alternate, a loading image, 16 key
 * icons, 8 markers and a one-pixel strip that measures screen height. onCreate builds them in a
 * set order, because later views are placed from readScreenMetrics values and from the
 * background's position. onPackageChanged compares the foreground package with cPackage. On a
 * change it loads that package's config, picks a help picture, times game sessions and rebuilds
 * markers through refreshKeyMarkers. Shared state lives mostly in static KeyMappingConfig fields.
 */
package com.peldevo.keymapping;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tormeren.app.util.AppUtils;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.activity.HelpActivity;
import com.game.motionelf.KeyMapping;
import com.game.motionelf.TouchPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//按键提示悬浮窗
public class FloatingWindow extends Service{
	/**
	 * Raw screen position of the last move that moveWindow applied; a new move is ignored until
	 * the finger is at least one pixel away from it on either axis.
	 */
	private float lastRawX;
	private float lastRawY;
	/**
	 * Raw list of FloatingButton objects; initKeyWindows adds three, at indices 0 to 2, and index
	 * 0's active flag decides whether refreshKeyMarkers shows any key icons.
	 */
	private ArrayList floatViews = new ArrayList();
	private ImageView[] keyImageViews = new ImageView[16];
	private WindowViewManager[] keyHolders = new WindowViewManager[16];
	private ImageView backgroundView = null;
	ImageView helpView = null;
	/**
	 * Marker slots: 0 to 4 for five fixed type and key-code pairs, 5 for the scroll wheel, 6 for
	 * the ring and 7 for the pad, as placed by refreshKeyMarkers.
	 */
	private ImageView[] markerViews = new ImageView[8];
	ImageView mainIconView = null;
	private ImageView loadingView = null;
	private ImageView spareView = null;
	ImageView floatLeftView = null;
	private WindowViewManager backgroundHolder = null;
	private WindowViewManager helpHolder = null;
	WindowViewManager mainIconHolder = null;
	WindowViewManager spareHolder = null;
	private WindowViewManager loadingHolder = null;
	public WindowViewManager [] markerHolders = new WindowViewManager[8];
	private WindowViewManager floatLeftHolder = null;
	/**
	 * Name of the current help picture; initHelpView and tryHelpPicAsset load
	 * HelpPic/<helpPage>.jpg, and handleHelpTouch compares it to choose which link area to test.
	 */
	String helpPage = KeyMappingConfig.keyCombos[0];
	public static boolean altIconShown = false;
	/**
	 * Foreground package last handled by onPackageChanged; setting it to null makes the next call
	 * treat the foreground package as new and reload its config.
	 */
	private String cPackage;
	public boolean running = false;
	public static FloatingWindow instance = null;
	private ConfigLoader gameChecker = null;
	boolean mainIconShown = false;
	int idlePolls = 0;

	/**
	 * Last mode applied by switchMainIcon; starting at -1 makes the first call with 0 or 1 load
	 * its images.
	 */
	private int iconState=-1;

	public boolean fadingToHelp=false;
	/**
	 * Added to the raw finger position in moveWindow to give the icon's new position, so the icon
	 * keeps its distance from the finger while dragged.
	 */
	float offsetX;
	float offsetY;
	public static int altIconPolls	= 10;
	public float fadeStep = -0.1f;
	public Handler stateHandler = new FadeHandler(this);
	public Handler loadingHandler = new VisibilityHandler(this);

	int loadingStep = 0;

	/**
	 * Start time in milliseconds of the game session that sessionPackage names; a null
	 * sessionPackage means no session is waiting to be reported.
	 */
	public long sessionStart = 0;
	private String sessionPackage;
	private Handler toastHandler = new ToastHandler(this);
	public static boolean hidden = false;
	String apkFilePath;
	/**
	 * Strip one pixel wide and as tall as its window allows; getOverlayHeight reads its height.
	 */
	private View touchOverlay;

	/**
	 * TYPE_SYSTEM_OVERLAY places the strip above other apps, and its MATCH_PARENT height follows
	 * the space the system gives it, which onPackageChanged compares against
	 * KeyMappingConfig.screenHeight.
	 */
	private void addTouchOverlay(){
		WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams=new WindowManager.LayoutParams();
		wmParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;//设置window type
		wmParams.gravity= Gravity.RIGHT|Gravity.TOP;//调整悬浮窗口至右上角
		// Key input stays with the window underneath.
		wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width=1;
		wmParams.height=WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.format=PixelFormat.TRANSPARENT;
		touchOverlay = new View(this);
		wm.addView(touchOverlay, wmParams);

	}

	/**
	 * Drags the main icon with the finger, keeping the offset held in offsetX and offsetY. It acts
	 * only while startMyGamesLayer is off, and ignores moves under one pixel on both axes.
	 */
	void moveWindow(MotionEvent mt) {
		if (!KeyMappingConfig.startMyGamesLayer) {
			float currentX = mt.getRawX();
			float currentY = mt.getRawY();
			// For example, with lastRawX at 100.0, a new raw X of 100.6 and an unchanged Y is
			// skipped and lastRawX stays 100.0, so slow drags add up until they pass one pixel.
			if (Math.abs(currentX - this.lastRawX) >= 1.0f || Math.abs(currentY - this.lastRawY) >= 1.0f) {
				// For example, offsetX -30 and raw X 200.7 give 170.7, which the int cast
				// truncates to 170.
				float newX = this.offsetX + currentX;
				float newY = this.offsetY + currentY;
				this.mainIconHolder.moveTo((int) newX, (int) newY);
				this.lastRawX = currentX;
				this.lastRawY = currentY;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		KeyMappingConfig.threadStopped = false;
		if (instance == null) {
			instance = this;
		}
		// readScreenMetrics comes first because every init step below positions views with
		// referenceWidth, referenceHeight or imageScale. initBackground must precede
		// initKeyWindows and initHelpView, which read backgroundHolder.layoutParams. hideFloating
		// must follow them, since it touches floatViews, helpView and backgroundView.
		readScreenMetrics();
		initBackground();
		initKeyWindows();
		initHelpView();
		initMainIcons();
		initLoadingView();
		startPolling();
		initKeyViews();
		initGameChecker();
		hideFloating();
		addTouchOverlay();
		initKeyHint();
		sendReadyMessage();
	}

	public void initGameChecker() {
		// onPackageChanged calls loadConfig on this object for each new foreground package.
		this.gameChecker = new ConfigLoader(getApplicationContext());
	}

	public int getOverlayHeight() {
		return this.touchOverlay.getHeight();
	}

	public void readScreenMetrics() {
		Display dm = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The longer side always becomes referenceWidth and the shorter referenceHeight, whatever
		// the current rotation.
		KeyMappingConfig.referenceWidth = Math.max(dm.getWidth(), dm.getHeight());
		KeyMappingConfig.referenceHeight = Math.min(dm.getWidth(), dm.getHeight());
		// Scales against a short side of 720: a 1920x1080 display gives referenceWidth 1920,
		// referenceHeight 1080 and imageScale 1080 / 720 = 1.5.
		KeyMappingConfig.imageScale = (KeyMappingConfig.referenceHeight * 1.0f) / 720.0f;
	}

	/**
	 * Sends opcode 16 with the code that directionMap gives for the current gravityMode. Index
	 * values of 4 or more are dropped.
	 */
	public void sendMappedKey(byte index) {
		if (index < 4) {
			sendPacket((byte) 16, (byte) KeyMappingConfig.directionMap[KeyMappingConfig.gravityMode][index], (byte) 0);
		}
	}

	/**
	 * Like sendMappedKey, but with opcode 15, directionMapAlt, an index below 3, and value as the
	 * value byte.
	 */
	public void sendMappedAxis(byte index, byte value) {
		if (index < 3) {
			sendPacket((byte) 15, (byte) KeyMappingConfig.directionMapAlt[KeyMappingConfig.gravityMode][index], value);
		}
	}

	/**
	 * Writes an 8-byte packet of op, key, value and five zero bytes to KeyMapping.keyHelper. It
	 * then blocks the calling thread while isWriting stays true, polling every 50 ms for about 3
	 * seconds at most. With no keyHelper it logs an error and sends nothing.
	 */
	public void sendPacket(byte op, byte key, byte value) {
		if (KeyMapping.keyHelper != null) {
			byte[] packet = {op, key, value, 0, 0, 0, 0, 0};
			KeyMapping.keyHelper.write(packet);
			long start = System.currentTimeMillis();
			// wait up to 3 seconds for the write to complete
			while (true) {
				if (KeyMapping.keyHelper.isWriting()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						// Catching the interrupt clears the thread's interrupted flag, and the
						// loop keeps waiting.
						Log.e("SocketWrite_ThreadSleepError", e.toString());
					}
					// Checked only after each sleep, so a write that never finishes returns after
					// roughly 60 polls, once 3000 ms have passed since start.
					if (System.currentTimeMillis() >= start + 3000) {
						break;
					}
				} else {
					return;
				}
			}
			return;
		}
		Log.i("======Keymapping========", "SocketWrite: Error");
	}
	/**
	 * Link areas are {x, y, width, height} in 720-scale units, multiplied by imageScale and tested
	 * inclusively. For example, {100, 200, 50, 40} at scale 1.5 accepts x from 150 to 225 and y
	 * from 300 to 360. Only the area of the current helpPage is checked, and any other page
	 * ignores the touch; a hit opens that page's link and hides the overlay.
	 */
	public void handleHelpTouch(float x, float y) {
		if (this.helpPage.equals(KeyMappingConfig.keyCombos[0])) {
			if (x >= KeyMappingConfig.defaultPageLinkArea[0] * KeyMappingConfig.imageScale && x <= (KeyMappingConfig.defaultPageLinkArea[0] + KeyMappingConfig.defaultPageLinkArea[2]) * KeyMappingConfig.imageScale && y >= KeyMappingConfig.defaultPageLinkArea[1] * KeyMappingConfig.imageScale && y <= (KeyMappingConfig.defaultPageLinkArea[1] + KeyMappingConfig.defaultPageLinkArea[3]) * KeyMappingConfig.imageScale) {
				AppUtils.openUrl(this, "http://bbs.acme.example/forum.php?mod=forumdisplay&fid=38");
				hideFloating();
			}
		} else if (this.helpPage.equals("ErrorDriver")) {
			if (x >= KeyMappingConfig.errorDriverLinkArea[0] * KeyMappingConfig.imageScale && x <= (KeyMappingConfig.errorDriverLinkArea[0] + KeyMappingConfig.errorDriverLinkArea[2]) * KeyMappingConfig.imageScale && y >= KeyMappingConfig.errorDriverLinkArea[1] * KeyMappingConfig.imageScale && y <= (KeyMappingConfig.errorDriverLinkArea[1] + KeyMappingConfig.errorDriverLinkArea[3]) * KeyMappingConfig.imageScale) {
				AppUtils.openUrl(this, "http://bbs.acme.example/forum.php?mod=viewthread&tid=12&extra=page%3D1");
				hideFloating();
			}
		} else if (this.helpPage.equals("ErrorRemote") && x >= KeyMappingConfig.errorRemoteLinkArea[0] * KeyMappingConfig.imageScale && x <= (KeyMappingConfig.errorRemoteLinkArea[0] + KeyMappingConfig.errorRemoteLinkArea[2]) * KeyMappingConfig.imageScale && y >= KeyMappingConfig.errorRemoteLinkArea[1] * KeyMappingConfig.imageScale && y <= (KeyMappingConfig.errorRemoteLinkArea[1] + KeyMappingConfig.errorRemoteLinkArea[3]) * KeyMappingConfig.imageScale) {
			AppUtils.openUrl(this, "http://shop.acme.example");
			hideFloating();
		}
	}

	/**
	 * Action 0 toggles the key hint for button 0, 1 runs startApp and 2 minimizes; other values do
	 * nothing.
	 */
	public void handleMenuAction(int action) {
		switch (action) {
			case 0:
				toggleKeyHint(action);
				break;
			case 1:
				startApp();
				break;
			case 2:
				minimize();
				break;
		}
	}

	public void showHelpPic(String picPath) {
		KeyMappingConfig.loadAssetImage(getResources(), this.helpView, picPath);
		this.helpView.invalidate();
	}

	public void showLoading(boolean show) {
		// Each call with true resets loadingStep and starts another LoadingTask thread; false only
		// hides the image.
		if (show) {
			this.loadingView.setVisibility(View.VISIBLE);
			this.loadingStep = 0;
			new Thread(new LoadingTask(this)).start();
			return;
		}
		this.loadingView.setVisibility(View.INVISIBLE);
	}

	public void initKeyHint() {
		// Covers the whole reference area, starts hidden, and takes generic motion events through
		// JoystickMotionListener.
		this.keyHintHolder = new WindowViewManager();
		keyHintView = new ImageView(this);
		this.keyHintHolder.addOverlay(this, keyHintView);
		this.keyHintHolder.resize(KeyMappingConfig.referenceWidth, KeyMappingConfig.referenceHeight);
		keyHintView.setVisibility(View.INVISIBLE);
		keyHintView.setOnGenericMotionListener(new JoystickMotionListener(this));
	}

	/**
	 * Both branches rebuild the markers, and refreshKeyMarkers reads button 0's flag itself, so
	 * slot only decides which message is posted; slot must be 0 to 2, the indices floatViews
	 * holds.
	 */
	public void toggleKeyHint(int slot) {
		if (((FloatingButton) this.floatViews.get(slot)).active) {
			postMessage("显示按键提示");
			refreshKeyMarkers();
		} else {
			postMessage("关闭按键提示");
			refreshKeyMarkers();
		}
	}

	/**
	 * Exactly one of the main icon and the floatLeft icon is visible. Showing the main icon also
	 * resets idlePolls.
	 */
	public void setMainIconMode(boolean visible) {
		if (visible) {
			this.mainIconShown = true;
			this.idlePolls = 0;
			this.mainIconView.setVisibility(View.VISIBLE);
			this.floatLeftView.setVisibility(View.INVISIBLE);
			return;
		}
		this.mainIconShown = false;
		this.mainIconView.setVisibility(View.INVISIBLE);
		this.floatLeftView.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks for <filesDir>/use/cfg/<keyString>.jpg. When it exists, helpPage becomes keyCombos[1]
	 * and the picture is shown; when it does not, nothing changes and the result is false.
	 */
	public boolean tryLoadCustomPic(String keyString) {
		boolean result = true;
		String fileName = getFilesDir().getAbsolutePath() + "/use/cfg/" + keyString + ".jpg";
		if (new File(fileName).exists()) {
			this.helpPage = KeyMappingConfig.keyCombos[1];
			KeyMappingConfig.loadSdcardImage(this.helpView, fileName);
			this.helpView.invalidate();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Places the help image at iconOffsets[4], scaled, relative to the background, so
	 * initBackground must run first.
	 */
	public void initHelpView() {
		// Built before any package is seen, so the path uses the default helpPage, keyCombos[0].
		String defaultHelpIcon = "HelpPic/" + this.helpPage + ".jpg";
		this.helpHolder = new WindowViewManager();
		this.helpView = new ImageView(this);
		this.helpHolder.addOverlay(this, this.helpView);
		KeyMappingConfig.loadAssetImage(getResources(), this.helpView, defaultHelpIcon);
		int baseX = this.backgroundHolder.layoutParams.x;
		int baseY = this.backgroundHolder.layoutParams.y;
		// Offsets are in 720-scale units: with iconOffsets[4] of {40, 60} and scale 1.5, the help
		// image sits 60 and 90 pixels past the background's x and y.
		int helpX = (int) (KeyMappingConfig.iconOffsets[4][0] * KeyMappingConfig.imageScale);
		int helpY = (int) (KeyMappingConfig.iconOffsets[4][1] * KeyMappingConfig.imageScale);
		this.helpHolder.moveTo(baseX + helpX, baseY + helpY);
		this.helpView.setOnTouchListener(new WindowTouchListener(this));
	}

	/**
	 * Only modes 0 and 1 load images, but any mode is stored. After some other value, the next 0
	 * or 1 therefore loads again even if it matches the earlier one.
	 */
	public void switchMainIcon(int mode) {
		if (mode != this.iconState) {
			if (mode == 0) {
				KeyMappingConfig.loadAssetImage(getResources(), this.mainIconView, "mainicon1.png");
				setFloatLeftIcon(0);
			} else if (mode == 1) {
				KeyMappingConfig.loadAssetImage(getResources(), this.mainIconView, "mainicon2.png");
				setFloatLeftIcon(1);
			}
			this.iconState = mode;
		}
	}

	public void postMessage(String msg) {
		// The text goes in message.obj, and toastHandler handles it on the thread of its looper,
		// so this can be called from any thread.
		Message message = new Message();
		message.obj = msg;
		this.toastHandler.sendMessage(message);
	}

	/**
	 * Touches only the three buttons, the help image and the background; the main icons, loading
	 * image and key views keep their state.
	 */
	public void setFloatingVisible(boolean show) {
		int visibility =0;
		if (show) {
			hidden = false;
			visibility = View.VISIBLE;
		} else {
			visibility = View.INVISIBLE;
			hidden = true;
		}
		for (int i=0;i<this.floatViews.size();i++) {
			((FloatingButton) this.floatViews.get(i)).setVisible(show);
		}
		this.helpView.setVisibility(visibility);
		this.backgroundView.setVisibility(visibility);
	}

	public void setFloatLeftIcon(int mode) {
		if (mode == 0) {
			KeyMappingConfig.loadAssetImage(getResources(), this.floatLeftView, "floatleft1.png");
		} else if (mode == 1) {
			KeyMappingConfig.loadAssetImage(getResources(), this.floatLeftView, "floatleft2.png");
		}
	}

	public void clearCurrentPackage(String expected) {
		this.cPackage = null;
	}

	public boolean tryHelpPicAsset() {
		// Opening and closing the asset probes whether it exists; any exception counts as missing
		// and leaves helpView unchanged.
		String picPath = "HelpPic/" + this.helpPage + ".jpg";
		try {
			getResources().getAssets().open(picPath).close();
		} catch (Exception e) {
			Log.v("File Not Exsit!", picPath);
			return false;
		}
		showHelpPic(picPath);
		return true;
	}

	/**
	 * Records the foreground package, or an empty string when it is this app, before opening
	 * HelpActivity.
	 */
	public void openHelp() {
		hideFloating();
		showLoading(true);
		String pkg =  KeyMappingConfig.getForegroundPackage(FloatingWindow.this);
		    if(!pkg.equals(this.getPackageName())){
                KeyMappingConfig.currentPackage=pkg;
            }else{
                KeyMappingConfig.currentPackage="";
            }
		Log.i("acme", KeyMappingConfig.getForegroundPackage(this));
		Intent intent = new Intent(this, HelpActivity.class);
		// NEW_TASK is required to start an activity from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
		Log.i("acme", "start help activity");
	}

	public void initLoadingView() {
		this.loadingHolder = new WindowViewManager();
		this.loadingView = new ImageView(this);
		this.loadingHolder.addOverlay(this, this.loadingView);
		KeyMappingConfig.loadAssetImage(getResources(), this.loadingView, "common/loading.png");
		// Centers by subtracting 124 and 32 scaled units: 1920x1080 at scale 1.5 gives x 960 - 186
		// = 774 and y 540 - 48 = 492.
		int loadingX = (int) (KeyMappingConfig.referenceWidth * 0.5f - 124.0f * KeyMappingConfig.imageScale);
		int loadingY = (int) (KeyMappingConfig.referenceHeight * 0.5f - 32.0f * KeyMappingConfig.imageScale);
		this.loadingHolder.moveTo(loadingX, loadingY);
		this.loadingView.setVisibility(View.INVISIBLE);
	}

	public void initMainIcons() {
		this.mainIconHolder = new WindowViewManager();
		this.mainIconView = new ImageView(this);
		this.mainIconHolder.addOverlay(this, this.mainIconView);
		KeyMappingConfig.loadAssetImage(getResources(), this.mainIconView, "mainicon1.png");
		// Both icons sit at the left edge, at 80 and 75 scaled units down; at scale 1.5 that is y
		// 120 for the main icon and 112 for floatLeft.
		this.mainIconHolder.moveTo(0, (int) (80.0f * KeyMappingConfig.imageScale));
		this.mainIconView.setOnTouchListener(new DragTouchListener(this));
		this.floatLeftHolder = new WindowViewManager();
		this.floatLeftView = new ImageView(this);
		this.floatLeftHolder.addOverlay(this, this.floatLeftView);
		KeyMappingConfig.loadAssetImage(getResources(), this.floatLeftView, "floatleft1.png");
		this.floatLeftHolder.moveTo(0, (int) (75.0f * KeyMappingConfig.imageScale));
		this.floatLeftView.setOnTouchListener(new ShowTouchListener(this));
		this.floatLeftView.setOnHoverListener(new ShowHoverListener(this));
		setMainIconMode(true);
	}

	public void initKeyViews() {
		// keyIconPaths holds four variants per key, indexed keyCode * 4 + variant, so it needs at
		// least 64 entries. Each view starts with variant 0, parked at 0,0 and hidden.
		for (int index=0;index<16;index++) {
			this.keyHolders[index] = new WindowViewManager();
			this.keyImageViews[index] = new ImageView(this);
			this.keyHolders[index].addLegacyOverlay(this, this.keyImageViews[index]);
			KeyMappingConfig.loadAssetImage(getResources(), this.keyImageViews[index], KeyMappingConfig.keyIconPaths[(index * 4)]);
			this.keyHolders[index].moveTo(0, 0);
			this.keyImageViews[index].setVisibility(View.INVISIBLE);
		}
		for (int index=0;index<8;index++) {
			this.markerHolders[index] = new WindowViewManager();
			this.markerViews[index] = new ImageView(this);
			this.markerHolders[index].addLegacyOverlay(this, this.markerViews[index]);
			KeyMappingConfig.loadAssetImage(getResources(), this.markerViews[index], KeyMappingConfig.slideIconPaths[index]);
			this.markerHolders[index].moveTo(0, 0);
			this.markerViews[index].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides and parks every icon and marker first, so nothing from the previous config remains;
	 * new ones are placed only while button 0 is active.
	 */
	public void refreshKeyMarkers() {
		int keyIndex;

		for (int index=0;index<16;index++) {
			this.keyHolders[index].moveTo(0, 0);
			this.keyImageViews[index].setVisibility(View.INVISIBLE);
		}
		for (int index=0;index<8;index++) {
			this.markerHolders[index].moveTo(0, 0);
			this.markerViews[index].setVisibility(View.INVISIBLE);
		}
		if(((FloatingButton) this.floatViews.get(0)).active){
			for (int index=0;index<ConfigLoader.instance.entries.size()	;index++) {
				TouchPoint key = (TouchPoint) ConfigLoader.instance.entries.get(index);
				// Entries with keyCode 16 or more, or variant 4 or more, are skipped, which keeps
				// indices inside the 16 views and four variants.
				if (key.keyCode < 16 && key.variant < 4) {
					// Five exact type and key-code pairs get markers 0 to 4. Other entries of type
					// 1 or 11 to 15 get a key icon, and all other types are skipped. For example,
					// type 12 with keyCode 2 shows marker 1, but type 12 with keyCode 7 shows key
					// icon 7.
					if (key.type == 11 && key.keyCode == 5) {
						this.markerHolders[0].moveTo(key.x, key.y);
						this.markerViews[0].setVisibility(View.VISIBLE);
					} else if (key.type == 12 && key.keyCode == 2) {
						this.markerHolders[1].moveTo(key.x, key.y);
						this.markerViews[1].setVisibility(View.VISIBLE);
					} else if (key.type == 13 && key.keyCode == 3) {
						this.markerHolders[2].moveTo(key.x, key.y);
						this.markerViews[2].setVisibility(View.VISIBLE);
					} else if (key.type == 14 && key.keyCode == 13) {
						this.markerHolders[3].moveTo(key.x, key.y);
						this.markerViews[3].setVisibility(View.VISIBLE);
					} else if (key.type == 15 && key.keyCode == 1) {
						this.markerHolders[4].moveTo(key.x, key.y);
						this.markerViews[4].setVisibility(View.VISIBLE);
					} else if (key.type == 1 || (key.type >= 11 && key.type <= 15)) {
						// The icon takes its variant image: keyCode 3 with variant 2 loads
						// keyIconPaths[14].
						KeyMappingConfig.loadAssetImage(getResources(), this.keyImageViews[key.keyCode], KeyMappingConfig.keyIconPaths[((key.keyCode * 4) + key.variant)]);
						keyIndex = key.keyCode;
						// Each variant shifts the icon by its scaled slideOffset pair. Two entries
						// with the same keyCode share one view, so the later one wins.
						this.keyHolders[keyIndex].moveTo(key.x + (int) (KeyMappingConfig.slideOffsetX[key.variant] * KeyMappingConfig.imageScale), key.y + (int) (KeyMappingConfig.slideOffsetY[key.variant] * KeyMappingConfig.imageScale));
						this.keyImageViews[key.keyCode].setVisibility(View.VISIBLE);
					}
				}
			}
			if (ScrollWheel.enabled) {
				// These marker offsets are plain pixels and are not multiplied by imageScale.
				this.markerHolders[5].moveTo(ScrollWheel.x + 2, ScrollWheel.y - 74);
				this.markerViews[5].setVisibility(View.VISIBLE);
			}
			if (RingSlot.ringStyle > 0) {
				this.markerHolders[6].moveTo(RingSlot.ringX - 95, RingSlot.ringY - 95);
				this.markerViews[6].setVisibility(View.VISIBLE);
			}
			if (PadSlot.padStyle > 0) {
				this.markerHolders[7].moveTo(PadSlot.padX - 95, PadSlot.padY - 95);
				this.markerViews[7].setVisibility(View.VISIBLE);
			}
		}
	}

	public void onPackageChanged(){
		String pkg = KeyMappingConfig.getForegroundPackage(this);
		int currentHeight = getOverlayHeight();
		// A changed strip height updates screenHeight and rebuilds markers even when the package
		// is the same.
		if (KeyMappingConfig.screenHeight != currentHeight) {
			KeyMappingConfig.screenHeight = currentHeight;
			refreshKeyMarkers();
		}
		if (!pkg.equals(this.cPackage)) {
			this.cPackage = pkg;
			// For a package with a config, the help picture is tried in order: a custom file, then
			// the profileName asset, then the currentCombo asset. If the last is missing too,
			// helpPage still names it while helpView keeps its previous image.
			if (gameChecker.loadConfig(pkg)) {
				sendGameMessage();
				if (!tryLoadCustomPic(pkg)) {
					this.helpPage = KeyMappingConfig.profileName;
					if (!tryHelpPicAsset()) {
						this.helpPage = KeyMappingConfig.currentCombo;
						tryHelpPicAsset();
					}
				}
				markSessionStart();
			} else {
				// Any other package gets the combo help picture and reports the play time of the
				// game marked by markSessionStart, if one was.
				this.helpPage = KeyMappingConfig.currentCombo;
				tryHelpPicAsset();
				sendAppStartMessage();
				reportPlayTime();
			}
			refreshKeyMarkers();
		}
	}

	public void markSessionStart() {
		this.sessionStart = System.currentTimeMillis();
		this.sessionPackage = this.cPackage;
	}

	public void reportPlayTime(){
		// Each game session is reported once, under the game's package.
		if (this.sessionPackage == null) {
			return;
		}
		// For example, 95,500 ms since markSessionStart reports "95.5" seconds.
		float seconds = ((float) (System.currentTimeMillis() - this.sessionStart)) / 1000.0f;
		AppUtils.trackEvent("PlayGameTime", String.valueOf(seconds), this.sessionPackage);
		Log.i("acme", "PlayGame:" + this.sessionPackage + ",Time:" + String.valueOf(seconds));
		this.sessionPackage = null;
	}

	public void initBackground() {
		this.backgroundHolder = new WindowViewManager();
		this.backgroundView = new ImageView(this);
		this.backgroundHolder.addOverlay(this, this.backgroundView);
		KeyMappingConfig.loadAssetImage(getResources(), this.backgroundView, "background.png");
		// Centers by the image's intrinsic size: a 1200x700 image on 1920x1080 lands at (360,
		// 190). The drawable must have loaded, since getDrawable is dereferenced.
		int bgX = (KeyMappingConfig.referenceWidth - this.backgroundView.getDrawable().getIntrinsicWidth()) / 2;
		int bgY = (KeyMappingConfig.referenceHeight - this.backgroundView.getDrawable().getIntrinsicHeight()) / 2;
		this.backgroundHolder.moveTo(bgX, bgY);
	}

	/**
	 * Creates buttons 0 to 2 only, skipping index 3, so floatViews holds three entries.
	 * readOrientation then sets the gravityMode used by the mapped-key senders.
	 */
	public void initKeyWindows() {
		// Buttons are placed from the background's position, which initBackground must already
		// have set.
		float baseX = this.backgroundHolder.layoutParams.x;
		float baseY = this.backgroundHolder.layoutParams.y;
		for (int i=0;i<4;i++) {
			if (i != 3) {
				FloatingButton window = new FloatingButton(this, this.getApplicationContext(), i, baseX, baseY);
				this.floatViews.add(window);
			}
		}
		readOrientation();
	}

	public void startApp() {
		// Sends the app-start message, hides the overlay and shows the loading image before
		// launching.
		sendAppStartMessage();
		Log.i("acme", "start app");
		hideFloating();
		showLoading(true);
		launchOtherApp();
	}

	// Brings a recent task of this package back to front, else starts the main activity
	public void launchOtherApp() {

		boolean launched = false;
		PackageManager pm = getPackageManager();
		ActivityManager mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// At most 16 recent tasks.
		List<ActivityManager.RecentTaskInfo> recentTask = mAm.getRecentTasks(16, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		// homeInfo is null when no home activity resolves; then no task is skipped as home.
		ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);
		for (int i = 0; i < recentTask.size(); i++) {
			ActivityManager.RecentTaskInfo info = recentTask.get(i);
			Intent intent = new Intent(info.baseIntent);
			if (info.origActivity != null) {
				intent.setComponent(info.origActivity);
			}
			if ((homeInfo == null || !(homeInfo.packageName.equals(intent.getComponent().getPackageName()) && homeInfo.name.equals(intent.getComponent().getClassName())))) {

				// Clearing RESET_TASK_IF_NEEDED brings the task back as it was instead of letting
				// the system reset it.
				intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);
				ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
				// Only a task whose intent resolves to an activity in this package is reopened,
				// and the loop stops at the first such task in the list.
				if (resolveInfo != null && resolveInfo.activityInfo.packageName.equals(getPackageName())) {
					// As for a launch from the recents list.
					intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					this.startActivity(intent);
					launched = true;
					break;
				}
			}
		}
		if (!launched) {
			Intent mainIntent = new Intent(this, TormerenAppActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(mainIntent);
		}
	}

	public void minimize(){
		hideFloating();
		postMessage("最小化");
	}

	public void hideFloating(){
		 setFloatingVisible(false);
	}

	public void exitApp() {
		// killProcess at the end ends this process, so the steps before it are the last this
		// service does.
		KeyMappingConfig.threadStopped = true;
		Log.i("acme", "exit");
		postMessage("退出");
		if (KeyMapping.instance != null) {
			KeyMapping.instance.stop();
		}
		stopSelf();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * A stored GRIVITY_SETTINGS value always wins; orientation and rotation only choose the
	 * default used when none is stored.
	 */
	public void readOrientation() {
		SharedPreferences settings = getSharedPreferences("MontionElf", MODE_WORLD_READABLE);
		Display ds = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Defaults by rotation 0, 90, 180 and 270: landscape gives 0, 1, 2, 3, portrait shifts by
		// one to 1, 2, 3, 0, and any other orientation uses the landscape table. For example,
		// portrait at ROTATION_90 defaults to 2.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (ds.getRotation() == Surface.ROTATION_0) {
				KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 0);
			} else if (ds.getRotation() == Surface.ROTATION_90) {
				KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 1);
			} else if (ds.getRotation() == Surface.ROTATION_180) {
				KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 2);
			} else if (ds.getRotation() == Surface.ROTATION_270) {
				KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 3);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (ds.getRotation() == Surface.ROTATION_0) {
				KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 1);
			} else if (ds.getRotation() == Surface.ROTATION_90) {
				KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 2);
			} else if (ds.getRotation() == Surface.ROTATION_180) {
				KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 3);
			} else if (ds.getRotation() == Surface.ROTATION_270) {
				KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 0);
			}
		} else if (ds.getRotation() == Surface.ROTATION_0) {
			KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 0);
		} else if (ds.getRotation() == Surface.ROTATION_90) {
			KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 1);
		} else if (ds.getRotation() == Surface.ROTATION_180) {
			KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 2);
		} else if (ds.getRotation() == Surface.ROTATION_270) {
			KeyMappingConfig.gravityMode = settings.getInt("GRIVITY_SETTINGS", 3);
		}
	}

	public void startPolling(){
		new PollThread(this).start();
	}

	/**
	 * windowHandler receives arg1 0 here, 1 from sendGameMessage and 2 from sendReadyMessage.
	 */
	public void sendAppStartMessage() {
		Message message = new Message();
		message.arg1 = 0;
		this.windowHandler.sendMessage(message);
	}

	public void sendGameMessage() {
		Message message = new Message();
		message.arg1 = 1;
		this.windowHandler.sendMessage(message);
		// Ready follows only while remoteVersion is 0 or less.
		if (KeyMappingConfig.remoteVersion <= 0) {
			sendReadyMessage();
		}
	}

	public void sendReadyMessage() {
		Message message = new Message();
		message.arg1 = 2;
		this.windowHandler.sendMessage(message);
	}

	/**
	 * Offers the update only when the APK at apkFilePath has this package's name and a greater
	 * versionName. Versions compare by number part by part, so "1.10" is above "1.9". Any exception,
	 * including one from a null path, is logged and ignored.
	 */
	public void showUpdateDialog() {
		try {
			if (new File(this.apkFilePath).exists()) {
				PackageInfo info = getPackageManager().getPackageArchiveInfo(this.apkFilePath, PackageManager.GET_ACTIVITIES);
				if (info != null) {
					String apkPackage = info.applicationInfo.packageName;
					String apkVersion = info.versionName;
					String selfPackage = getPackageName();
					String selfVersion = AppUtils.getAppVersionName(this);
					if (selfPackage.equals(apkPackage) && AppUtils.compareVersions(apkVersion, selfVersion) > 0) {
						new AlertDialog.Builder(this).setTitle(com.game.motionelf.R.string.str_msg_title).setIcon(android.R.drawable.ic_dialog_info).setMessage(com.game.motionelf.R.string.str_msg_update).setPositiveButton(com.game.motionelf.R.string.str_button_update, new ConfirmClickListener(this)).setNegativeButton(com.game.motionelf.R.string.str_button_cancel, new NoopClickListener(this)).create().show();
						return;
					}
					return;
				}
				return;
			}
			return;
		} catch (Exception e) {
			Log.e("showUpdateDialog", e.toString());
			return;
		}
	}

	public void installUpdate() {
		// apkFilePath must be set, since new File(null) throws, and a missing file does nothing.
		// Otherwise the APK opens through ACTION_VIEW with the package-archive MIME type in a new
		// task.
		File apkFile = new File(this.apkFilePath);
		if (apkFile.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			this.startActivity(intent);
		}
	}

	public static ImageView keyHintView = null;
	private WindowViewManager keyHintHolder = null;
	/**
	 * Field initializers run before onCreate, so these handlers exist when onCreate calls
	 * sendReadyMessage.
	 */
	public Handler keyHandler = new KeyStateHandler(this);
	public Handler windowHandler = new KeymapMessageHandler(this);
	public Handler exitHandler = new ApkPathHandler(this);


}
