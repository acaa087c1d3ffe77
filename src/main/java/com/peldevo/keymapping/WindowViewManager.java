/*
 * Owns one view added to the WindowManager as a floating window, together with the LayoutParams
 * that later updates reuse. One of the two add methods must run before moveTo or resize, because
 * those need the windowManager and view that the add methods set. The two add methods differ only
 * in window type; both place the window at the top-left, size it to its content, and keep it from
 * taking focus or blocking touches outside it.
 */
package com.peldevo.keymapping;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * <p>
 * 窗口管理器
 * </p>
 */
public class WindowViewManager {

	/**
	 * initialX and initialY give the position at add time; nothing here changes them from 0, so
	 * new windows open at the top-left corner.
	 */
	private float initialX;
	private float initialY;
	private float touchOffsetX;
	private float touchOffsetY;
	private float dragOffsetY;

	/**
	 * <p>
	 * 窗口服务
	 * </p>
	 */
	public WindowManager windowManager;
	/**
	 * <p>
	 * 窗口上的视图
	 * </p>
	 */
	public View view;
	/**
	 * <p>
	 * 视图参数
	 * </p>
	 */
	public WindowManager.LayoutParams layoutParams;
	
	public int displayMode;

	private View spareView;

	/**
	 * <p>
	 * 初始化
	 * </p>
	 */
	public WindowViewManager() {
		this.initialX = 0.0f;
		this.initialY = 0.0f;
		this.touchOffsetX = 0.0f;
		this.touchOffsetY = 0.0f;
		this.dragOffsetY = 0.0f;
		this.windowManager = null;
		this.view = null;
		// One params object per manager: callers such as FadeHandler2 edit its alpha in place and
		// push it with updateViewLayout.
		this.layoutParams = new WindowManager.LayoutParams();

		this.displayMode = 0;

		this.spareView = null;
	}

	/**
	 * <p>
	 * 添加UI窗口
	 * </p>
	 * @param context
	 * @param view 视图
	 */
	public void addOverlay(Context context, View view) {
		this.view = view;
		this.windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		// 窗口横最左,竖最上
		this.layoutParams.x = (int) this.initialX;
		this.layoutParams.y = (int) this.initialY;
		this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		
		// 不拦截外部所有消息
		this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 不支持输入文字
		this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		// 左上重力，重力指定的是，当View大小大于容器的时候，View以什么方向对齐容器

		this.layoutParams.gravity = Gravity.LEFT + Gravity.TOP;
		// 窗口大小与View相同
		this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// 设定透明，使得背景看起来是一样的.映像是否包含Alpha
		this.layoutParams.format = PixelFormat.TRANSPARENT;
		this.windowManager.addView(this.view, this.layoutParams);
	}
	
	public void addLegacyOverlay(Context context, View view) {
		this.view = view;
		this.windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		// 窗口横最左,竖最上
		this.layoutParams.x = (int) this.initialX;
		this.layoutParams.y = (int) this.initialY;
		// Same setup as addOverlay except for the window type.
		this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		
		// 不拦截外部所有消息
		this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 不支持输入文字
		this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		// 左上重力，重力指定的是，当View大小大于容器的时候，View以什么方向对齐容器

		this.layoutParams.gravity = Gravity.LEFT + Gravity.TOP;
		// 窗口大小与View相同
		this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// 设定透明，使得背景看起来是一样的.映像是否包含Alpha
		this.layoutParams.format = PixelFormat.TRANSPARENT;
		this.windowManager.addView(this.view, this.layoutParams);
	}

	/**
	 * <p>
	 * 移动屏幕视图<br>
	 * 注：当前偏移坐标无法保存，移动的新坐标相对于原坐标不做叠加，而是重新生成
	 * </p>
	 * @param x x轴偏移值
	 * @param y y轴偏移值
	 */
	public void moveTo(int x, int y) {
		this.layoutParams.x = x;
		this.layoutParams.y = y;
		// Only ImageViews are clamped: x stays between 0 and referenceWidth minus half the
		// drawable's width, so at most half the icon goes past the right edge, and y likewise.
		// With referenceWidth 1280 and a 64-px drawable, x 1300 becomes 1248 and x -5 becomes 0.
		if (this.view instanceof ImageView) {
	         if(this.layoutParams.x < 0)
	         	this.layoutParams.x = 0;
	         else if(this.layoutParams.x > KeyMappingConfig.referenceWidth
	 				- ((ImageView)this.view).getDrawable().getIntrinsicWidth() / 2)
	 			this.layoutParams.x = KeyMappingConfig.referenceWidth
	 				- ((ImageView)this.view).getDrawable().getIntrinsicWidth() / 2;
	         if(this.layoutParams.y < 0)
	         	this.layoutParams.y = 0;
	         else if(this.layoutParams.y > KeyMappingConfig.referenceHeight
	 				- ((ImageView)this.view).getDrawable().getIntrinsicHeight() / 2)
	 			this.layoutParams.y = KeyMappingConfig.referenceHeight
	 				- ((ImageView)this.view).getDrawable().getIntrinsicHeight() / 2;
		}
		
		this.windowManager.updateViewLayout(this.view, this.layoutParams);
	}

	/**
	 * <p>
	 * 强制修改大小显示
	 * </p>
	 * @param width
	 * @param height
	 */
	public void resize(int width, int height) {
		// Alpha is reset too, since faded params would otherwise stay translucent after the
		// resize, and the window is pinned to the top-left.
		this.layoutParams.alpha = 1.0f;// 不透明度
		this.layoutParams.x = 0;
		this.layoutParams.y = 0;
		this.layoutParams.width = width;
		this.layoutParams.height = height;
		this.windowManager.updateViewLayout(this.view, this.layoutParams);
	}

}
