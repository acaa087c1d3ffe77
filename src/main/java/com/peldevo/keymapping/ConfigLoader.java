/*
 * Reads a comma-separated key-mapping profile from the app's files directory into a list of
 * TouchPoint entries and into static settings spread over KeyMappingConfig, ScrollWheel,
 * TouchState, DragState, RingSlot and PadSlot. loadConfig first resets those settings to defaults,
 * then picks what each line means by its field count and, for most counts, by a tag in the first
 * field. Relative coordinates are scaled to pixels, with x multiplied by
 * KeyMappingConfig.referenceWidth and y by KeyMappingConfig.screenHeight, so both must be set
 * before loading.
 */
package com.peldevo.keymapping;

import android.content.Context;
import com.game.motionelf.TouchPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * 配置管理器
 * 负责按键配置的加载、解析和映射条目管理。
 */
public class ConfigLoader {
	/** 配置条目列表 */
	public ArrayList entries = new ArrayList();
	/** 上下文引用 */
	public Context appContext;
	/** 单例实例 */
	public static ConfigLoader instance = null;

	/**
	 * Only the first instance built becomes the shared instance; later constructions keep their
	 * own context and list but do not replace it.
	 */
	public ConfigLoader(Context context) {
		appContext = context;
		if (instance == null)
			instance = this;
	}

	public void clear() {
		entries.clear();
	}

	/**
	 * Copies one parsed line into a new TouchPoint; keyIndex goes to keyCode and extra to variant.
	 */
	public void addEntry(int x, int y, int keyIndex, int type, int extra) {
		TouchPoint tp = new TouchPoint();
		tp.keyCode = keyIndex;
		tp.type = type;
		tp.x = x;
		tp.y = y;
		tp.variant = extra;
		entries.add(tp);
	}

	/**
	 * 从文件加载配置
	 */
	public boolean loadConfig(String configName) {
		// Profiles live at <filesDir>/use/cfg/<configName>.cfg.
		String basePath = appContext.getFilesDir().getAbsolutePath();
		basePath = basePath + "/use/";
		String cfgPath = basePath + "cfg/";

		boolean success = false;
		FileReader fr = null;
		try {
			File configFile = new File(cfgPath + configName + ".cfg");
			if (configFile.exists()) {
				fr = new FileReader(configFile);
				BufferedReader br = new BufferedReader(fr);
				// Every flag a profile line can set is reset first, so nothing from the previous
				// profile survives; the else branch below applies the same defaults when the file
				// is missing.
				clear();
				ScrollWheel.enabled = false;
				KeyMappingConfig.arrowKeysActive = false;
				KeyMappingConfig.hasDpadKey = false;
				KeyMappingConfig.vibrationEnabled = true;
				KeyMappingConfig.sensitivityLevel = 0;
				KeyMappingConfig.axisScales[0] = 16;
				KeyMappingConfig.axisScales[1] = 16;
				KeyMappingConfig.axisScales[2] = 16;
				RingSlot.ringStyle = 0;
				PadSlot.padStyle = 0;

				String line;
				// Reading stops at end of file or at the first empty line, so anything after a
				// blank line is ignored.
				while ((line = br.readLine()) != null && !line.equals("")) {
					line = line.replace("\r\n", "");
					String[] parts = line.split(",");

					int keyIndex;
					// Five fields are key index, relative x, relative y, type and extra; for
					// example 0.5,0.25 at the 1280-wide, 720-high defaults becomes 640,180.
					if (parts != null && parts.length == 5) {
						float relX = Float.valueOf(parts[1]).floatValue();
						float relY = Float.valueOf(parts[2]).floatValue();
						int absX = (int) (relX * (float) KeyMappingConfig.referenceWidth);
						int absY = (int) (relY * (float) KeyMappingConfig.screenHeight);
						int type = Integer.valueOf(parts[3]).intValue();
						int extra = Integer.valueOf(parts[4]).intValue();
						keyIndex = Integer.valueOf(parts[0]).intValue();
						// Type 26 takes x and y as whole pixel values rather than fractions; a
						// fraction such as 0.5 here throws NumberFormatException and ends loading
						// through the catch.
						if (type == 26) {
							absX = Integer.valueOf(parts[1]).intValue();
							absY = Integer.valueOf(parts[2]).intValue();
						}
						// Lines with a key index outside 0..55 or a type outside 0..32 are
						// dropped, but the two flag checks below still run for them.
						if (keyIndex >= 0 && keyIndex < 56 && type >= 0
								&& type <= 32) {
							addEntry(absX, absY, keyIndex, type, extra);
						}
						if (keyIndex >= 16 && keyIndex <= 21) {
							KeyMappingConfig.arrowKeysActive = true;
						}
						if (keyIndex == 30) {
							KeyMappingConfig.hasDpadKey = true;
						}
					}

					// Two-field lines are tagged settings; unknown tags are ignored.
					if (parts != null && parts.length == 2) {
						if (Integer.valueOf(parts[0]).intValue() == 0xFF) {
							// Only values below 4 are stored as the sensitivity level.
							if (Integer.valueOf(parts[1]).intValue() < 4) {
								KeyMappingConfig.sensitivityLevel = (byte) Integer
										.valueOf(parts[1]).intValue();
							}
						} else if (Integer.valueOf(parts[0]).intValue() == 0xFE) {
							KeyMappingConfig.profileName = parts[1];
						} else if (Integer.valueOf(parts[0]).intValue() == 0xE6) {
							KeyMappingConfig.vibrationEnabled = Integer.valueOf(
									parts[1]).intValue() > 0;
						}
					}

					// Tag 0xFD sets one of the three axis scales; the index must be below 3, and a
					// negative index throws and ends loading through the catch.
					if (parts != null && parts.length == 3
							&& Integer.valueOf(parts[0]).intValue() == 0xFD
							&& Integer.valueOf(parts[1]).intValue() < 3) {
						KeyMappingConfig.axisScales[Integer.valueOf(parts[1])
								.intValue()] = (byte) Integer.valueOf(parts[2])
								.intValue();
					}

					// Four-field lines place one of four overlays by tag; the last field is read
					// as a float and truncated, so 2.7 gives style 2.
					if (parts != null && parts.length == 4) {
						if (Integer.valueOf(parts[0]).intValue() == 0xFA) {
							float relX = Float.valueOf(parts[1]).floatValue();
							float relY = Float.valueOf(parts[2]).floatValue();
							int size = Float.valueOf(parts[3]).intValue();
							int absX = (int) (relX * (float) KeyMappingConfig.referenceWidth);
							int absY = (int) (relY * (float) KeyMappingConfig.screenHeight);
							TouchState.touchBaseX = absX;
							TouchState.touchBaseY = absY;
							TouchState.touchBaseStyle = size;
						}
						if (Integer.valueOf(parts[0]).intValue() == 0xFB) {
							float relX = Float.valueOf(parts[1]).floatValue();
							float relY = Float.valueOf(parts[2]).floatValue();
							int size = Float.valueOf(parts[3]).intValue();
							int absX = (int) (relX * (float) KeyMappingConfig.referenceWidth);
							int absY = (int) (relY * (float) KeyMappingConfig.screenHeight);
							DragState.dragBaseX = absX;
							DragState.dragBaseY = absY;
							DragState.dragBaseStyle = size;
						}
						if (Integer.valueOf(parts[0]).intValue() == 0xE6) {
							float relX = Float.valueOf(parts[1]).floatValue();
							float relY = Float.valueOf(parts[2]).floatValue();
							int size = Float.valueOf(parts[3]).intValue();
							int absX = (int) (relX * (float) KeyMappingConfig.referenceWidth);
							int absY = (int) (relY * (float) KeyMappingConfig.screenHeight);
							RingSlot.ringX = absX;
							RingSlot.ringY = absY;
							RingSlot.ringStyle = size;
						}
						if (Integer.valueOf(parts[0]).intValue() == 0xE7) {
							float relX = Float.valueOf(parts[1]).floatValue();
							float relY = Float.valueOf(parts[2]).floatValue();
							int size = Float.valueOf(parts[3]).intValue();
							int absX = (int) (relX * (float) KeyMappingConfig.referenceWidth);
							int absY = (int) (relY * (float) KeyMappingConfig.screenHeight);
							PadSlot.padX = absX;
							PadSlot.padY = absY;
							PadSlot.padStyle = size;
						}
					}

					// A six-field line tagged 0xF0 enables the scroll wheel; its square size is
					// field 4 times screenHeight, for example 0.2 at 720 gives 144.
					if (parts != null && parts.length == 6
							&& Integer.valueOf(parts[0]).intValue() == 0xF0) {
						float relX = Float.valueOf(parts[1]).floatValue();
						float relY = Float.valueOf(parts[2]).floatValue();
						int absX = (int) (relX * (float) KeyMappingConfig.referenceWidth);
						int absY = (int) (relY * (float) KeyMappingConfig.screenHeight);
						ScrollWheel.x = absX;
						ScrollWheel.y = absY;
						ScrollWheel.width = ScrollWheel.height = (int) (Float
								.valueOf(parts[4]).floatValue() * (float) KeyMappingConfig.screenHeight);
						ScrollWheel.step = Float.valueOf(parts[5]).intValue();

						ScrollWheel.enabled = true;
					}
				}
				// Reaching here means every line parsed; a malformed number anywhere jumps to the
				// catch instead, leaving entries and flags as they were when parsing stopped.
				success = true;
			} else {
				clear();
				ScrollWheel.enabled = false;
				KeyMappingConfig.arrowKeysActive = false;
				KeyMappingConfig.hasDpadKey = false;
				KeyMappingConfig.vibrationEnabled = true;
				KeyMappingConfig.sensitivityLevel = 0;
				KeyMappingConfig.axisScales[0] = 16;
				KeyMappingConfig.axisScales[1] = 16;
				KeyMappingConfig.axisScales[2] = 16;
				RingSlot.ringStyle = 0;
				PadSlot.padStyle = 0;
				success = false;
			}
		} catch (Exception e) {
			// Any parse or I/O failure is logged and turned into a false result.
			e.printStackTrace();
			success = false;
		} finally {
			// Closing the FileReader releases the file that the BufferedReader wraps.
			if (fr != null) {
				try {
					fr.close();
				} catch (Exception e) {
				}
			}
		}

		return success;
	}
}
