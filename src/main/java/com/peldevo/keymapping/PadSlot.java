/*
 * Static position and style of the pad overlay, filled by ConfigLoader from 0xE7 lines.
 */
package com.peldevo.keymapping;

public class PadSlot {
	public static int padKeyIndex = 0;
	public static int padX = 0, padY = 0, padStyle = 0;
}
