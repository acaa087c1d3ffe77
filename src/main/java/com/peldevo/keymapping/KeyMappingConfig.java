/*
 * Global static state for the key-mapping overlay: runtime flags, profile values that ConfigLoader
 * fills, screen size used to scale coordinates, and asset path and offset tables for icons. The
 * two image loaders decode a bitmap, scale it by imageScale and put it into an ImageView, so
 * imageScale must be set before icons are loaded. getForegroundPackage asks ActivityManager for
 * the top task's package.
 */
package com.peldevo.keymapping;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 按键映射配置中心
 * 管理所有全局配置项、图标资源路径、运行时状态标记。
 */
public class KeyMappingConfig {

	// ============================================================
	// 运行时状态标记
	// ============================================================

	public static boolean joystickEnabled = false;
	/**
	 * Runtime flags shared by the overlay's classes.
	 */
	public static boolean startMyGamesLayer = false;
	public static boolean installWdj = false;
	public static boolean onCreateActivity = false;
	public static boolean copyFinished = false;
	public static String currentPackage = "";
	public static float[] defaultPageLinkArea = { 290f, 305f, 340f, 45f };
	public static float[] errorDriverLinkArea = { 290f, 305f, 340f, 45f };
	public static float[] errorRemoteLinkArea = { 585f, 240f, 155f, 140f };
	/**
	 * -1 is the starting value held until a version is stored.
	 */
	public static int remoteVersion = -1;
	public static int driverVersion = -1;

	public static boolean startHelp = false;

	/** 线程停止标记 */
	public static boolean threadStopped = false;
	public static boolean keyboardMode = false;

	/**
	 * Set by ConfigLoader from a two-field line tagged 0xFE.
	 */
	public static String profileName;

	public static int activeLayout = -1;

	// ============================================================
	// 菜单图标资源路径
	// ============================================================

	public static final String[] menuIconPaths = {
			"m1_1.png",
			"m1_2.png",
			"m2.png",
			"m3.png",
			"help.png",
	};

	// ============================================================
	// 陀螺仪 方向图标 4个方向
	// ============================================================

	public static final String[] gravityIconPaths = {
			"gravity/gravity1.png",
			"gravity/gravity2.png",
			"gravity/gravity3.png",
			"gravity/gravity4.png",
	};

	// ============================================================
	// 配置常量
	// ============================================================
	public static final String[] keyCombos = { "0", "1", "2", "3", "4", "5", "6", "12", "13", "14", "15", "24", "25","34", "35", "45", "124", "125", "134", "135", "245", "345", "1245", "1345" };
	/**
	 * KeyStateHandler compares FloatingWindow.helpPage with keyCombos[0], which is this same "0"
	 * value.
	 */
	public static String currentCombo = "0";
	/**
	 * Row r lists 0..3 rotated left by r places, so entry [r][c] equals (r + c) mod 4; for example
	 * [2][3] is 1.
	 */
	public static final int[][] directionMap = {
		{0, 1, 2, 3},
		{1, 2, 3, 0},
		{2, 3, 0, 1},
		{3, 0, 1, 2},
	};
	/**
	 * Even rows keep the order 0,1,2 and odd rows swap the first two entries.
	 */
	public static final int[][] directionMapAlt = {
		{0, 1, 2},
		{1, 0, 2},
		{0, 1, 2},
		{1, 0, 2},
	};
	
	/**
	 * Index 0 picks menuIconPaths[1] when alt is set and [0] otherwise; 1 gives [2], 2 gives [3],
	 * and any other index returns an empty string.
	 */
	public static String getMenuIconPath(int idx, boolean alt) {
		String path = "";
		switch (idx) {
		case 0: path = alt ? menuIconPaths[idx * 2 + 1] : menuIconPaths[idx * 2]; break;
		case 1: path = menuIconPaths[idx + 1]; break;
		case 2: path = menuIconPaths[idx + 1]; break;
		}
		return path;
	}

	public static String getForegroundPackage(Context context) {
	    ActivityManager am = (ActivityManager) context
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the top task is requested; an empty list yields an empty string.
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (tasks.size() > 0) {
	        return tasks.get(0).topActivity.getPackageName();
	    }
	    return "";
	}

	public static int frameCount = 0;

	/**
	 * ConfigLoader resets these to level 0, scales of 16 and vibration on, then applies profile
	 * lines.
	 */
	public static byte sensitivityLevel = 0;
	public static byte[] axisScales = { 16, 16, 16 };
	public static boolean vibrationEnabled = true;

	/**
	 * ConfigLoader multiplies relative x by referenceWidth and relative y by screenHeight.
	 */
	public static int referenceWidth = 1280;
	public static int referenceHeight = 720;
	public static int screenHeight = 720;

	public static boolean hasDpadKey = false;
	
	public static boolean arrowKeysActive = false;

	public static int gravityMode = 1;
	/**
	 * Both image loaders multiply width and height by this factor; a 100x50 image at 1.5 becomes
	 * 150x75.
	 */
	public static float imageScale = 1.0F;

	// ============================================================
	// 加载 Asset 图片
	// ============================================================

	public static void loadAssetImage(Resources res, ImageView imageView,
			String assetPath) {
		try {
			// On IOException the error is logged and the ImageView keeps its previous image.
			InputStream is = res.getAssets().open(assetPath);
			Bitmap source = BitmapFactory.decodeStream(is);
			int width = source.getWidth();
			int height = source.getHeight();
			Matrix matrix = new Matrix();
			float scale = imageScale;
			matrix.postScale(scale, scale);
			Bitmap result = Bitmap
					.createBitmap(source, 0, 0, width, height, matrix, true);
			imageView.setImageBitmap(result);

			is.close();
		} catch (IOException e) {
			Log.e("set image src error!", e.toString());
		}

	}

	// ============================================================
	// 加载 SD 卡图片
	// ============================================================

	public static void loadSdcardImage(ImageView imageView, String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {

				// A missing file or an undecodable image leaves the ImageView unchanged.
				Bitmap source = BitmapFactory.decodeFile(file.getPath());
				if (source != null) {
					int width = source.getWidth();
					int height = source.getHeight();
					Matrix matrix = new Matrix();
					float scale = imageScale;
					matrix.postScale(scale, scale);
					Bitmap result = Bitmap.createBitmap(source, 0, 0, width,
							height, matrix, true);
					imageView.setImageBitmap(result);
				}
			}
		} catch (Exception e) {
			Log.e("set image from sdcard error!", e.toString());
		}

	}
	
	/** 圆周 32 等分的余弦/正弦表 */
	public static final double [] cosTable = new double[] {
		-1, -0.98078528040323, -0.923879532511287, -0.831469612302545, -0.707106781186548, -0.555570233019602, -0.38268343236509, -0.195090322016128,
		0, 0.195090322016128, 0.38268343236509, 0.555570233019602, 0.707106781186548, 0.831469612302545, 0.923879532511287, 0.98078528040323,
		1, 0.98078528040323, 0.923879532511287, 0.831469612302546, 0.707106781186548, 0.555570233019602, 0.38268343236509, 0.195090322016129, 
		0, -0.195090322016128, -0.38268343236509, -0.555570233019602, -0.707106781186547, -0.831469612302545, -0.923879532511287, -0.98078528040323
	};
	public static final double [] sinTable = new double[] {
		0, 0.195090322016128, 0.38268343236509, 0.555570233019602, 0.707106781186548, 0.831469612302545, 0.923879532511287, 0.98078528040323,
		1, 0.98078528040323, 0.923879532511287, 0.831469612302545, 0.707106781186548, 0.555570233019602, 0.38268343236509, 0.195090322016129,
		0, -0.195090322016128, -0.38268343236509, -0.555570233019602, -0.707106781186548, -0.831469612302545, -0.923879532511287, -0.98078528040323, 
		-1, -0.98078528040323, -0.923879532511287, -0.831469612302546, -0.707106781186548, -0.555570233019602, -0.38268343236509, -0.195090322016129
	};
	
	/**
	 * Six x,y pairs.
	 */
	public static final int[][] iconOffsets = new int[][] {
		{37, 22}, {659, 6}, {783, 6}, {145, 18}, {6, 76}, {328, 480}
	};

	/**
	 * Sixteen labels, the same count as keyPadSizes.
	 */
	public static final String[] keyLabels = new String[]{
		"x", "H", "E", "\u4e0a", "\u53f3", "x", "\u5de6", "x", 
		"x", "M", "S", "V+", "V-", "x", "\u4e0b", "x"
	 } ;
	
	/**
	 * Sixty-four paths grouped four to a row group, so each key picture comes in four variants
	 * numbered 1 to 4; mainicon.png fills groups that have no picture of their own.
	 */
	public static final String[] keyIconPaths = new String[]{
		"mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "KeyPic/OK1.png", "KeyPic/OK2.png", "KeyPic/OK3.png", "KeyPic/OK4.png", 
		"KeyPic/up1.png", "KeyPic/up2.png", "KeyPic/up3.png", "KeyPic/up4.png", "KeyPic/right1.png", "KeyPic/right2.png", "KeyPic/right3.png", "KeyPic/right4.png", 
		"mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "KeyPic/left1.png", "KeyPic/left2.png", "KeyPic/left3.png", "KeyPic/left4.png", 
		"mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", 
		"KeyPic/menu1.png", "KeyPic/menu2.png", "KeyPic/menu3.png", "KeyPic/menu4.png", "KeyPic/search1.png", "KeyPic/search2.png", "KeyPic/search3.png", "KeyPic/search4.png",
		"KeyPic/volp1.png", "KeyPic/volp2.png", "KeyPic/vol3.png", "KeyPic/vol4.png", "KeyPic/vold1.png", "KeyPic/vold2.png", "KeyPic/vold3.png", "KeyPic/vold4.png",
		"mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "KeyPic/down1.png", "KeyPic/down2.png", "KeyPic/down3.png", "KeyPic/down4.png", 
		"mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png", "mainicon.png"
	};
	/**
	 * Eight paths; the last two entries are the same file.
	 */
	public static final String[] slideIconPaths = new String[]{"KeyPic/leftslide.png", "KeyPic/upslide.png", "KeyPic/rightslide.png", "KeyPic/downslide.png", "KeyPic/mouse1.png", "KeyPic/stick.png", "KeyPic/joystick.png", "KeyPic/joystick.png"} ;
	/**
	 * Read together by index, these give four x,y offsets: (-78,-74), (2,-74), (-78,2) and (2,2).
	 */
	public static final int[] slideOffsetX = new int[]{ -78, 2, -78, 2 } ;
	public static final int[] slideOffsetY = new int[]{ -74, -74, 2, 2 } ;
	public static final int[] keyPadSizes = new int[]{ 31, 16, 20, 18, 24, 16, 22, 20, 28, 30, 20, 16, 26, 28, 24, 16 } ;
}
