/*
 * Static shared state for up to eight drag points, plus a base position and style that
 * ConfigLoader sets from 0xFB lines.
 */
package com.peldevo.keymapping;

public class DragState {
	public static int dragCount = 0;
	public static boolean[] dragActive = new boolean[8];
	public static int[] dragX = new int[8], dragY = new int[8];
	public static int dragBaseX = 0, dragBaseY = 0, dragBaseStyle = 0;
}
