/*
 * Static shared state for up to eight touch points, plus a base position and style that
 * ConfigLoader sets from 0xFA lines.
 */
package com.peldevo.keymapping;

public class TouchState {
	public static int touchCount = 0;
	public static boolean[] touchActive = new boolean[8];
	public static int[] touchX = new int[8], touchY = new int[8];
	public static int touchBaseX = 0, touchBaseY = 0, touchBaseStyle = 0;
}
