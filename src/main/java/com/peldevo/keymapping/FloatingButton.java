/*
 * Shows one menu icon as its own overlay window and runs its tap animation. A release toggles the
 * icon (index 0 only), then startFadeAnimation launches a FadeRunnable thread whose ticks
 * FadeHandler2 applies on the handler's thread, fading the icon out and back in before calling
 * owner.handleMenuAction(index). Positions go through setPosition, which adds the per-icon offsets
 * and lets WindowViewManager.moveTo clamp the result. subView and subWindow are optional; when set
 * they follow the same position and visibility.
 */
package com.peldevo.keymapping;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class FloatingButton {
    public ImageView mainView;
    public WindowViewManager mainWindow;
    public ImageView subView;
    public WindowViewManager subWindow;
    public int index;
    public Context context;
    public FloatingWindow owner;
    public float posX;
    public float posY;
    public float offsetX;
    public float offsetY;
    public float downRawX;
    public float downRawY;
    boolean touching;
    boolean active;
    public boolean fading;
    public float fadeStep;
    public Handler fadeHandler;

    public FloatingButton(FloatingWindow window, Context context, int index, float x, float y) {
        this.touching = false;
        this.active = true;
        this.fading = false;
        // Negative so the first ticks fade out; FadeHandler2 flips it positive once alpha reaches
        // 0.
        this.fadeStep = -0.1f;
        // Created here, so messages are handled on the thread that builds the button, and that
        // thread must have a Looper.
        this.fadeHandler = new FadeHandler2(this);
        this.owner = window;
        this.context = context;
        this.index = index;
        // These offsets are the button's iconOffsets row times imageScale. They are added to every
        // position given to setPosition, so posX/posY are not the window's own coordinates.
        this.offsetX = KeyMappingConfig.iconOffsets[this.index][0] * KeyMappingConfig.imageScale;
        this.offsetY = KeyMappingConfig.iconOffsets[this.index][1] * KeyMappingConfig.imageScale;
        this.posX = x;
        this.posY = y;
        String iconPath = KeyMappingConfig.getMenuIconPath(this.index, this.active);
        mainWindow = new WindowViewManager();
        this.mainView = new ImageView(this.context);
        this.mainWindow.addOverlay(this.context, this.mainView);
        KeyMappingConfig.loadAssetImage(this.context.getResources(), this.mainView, iconPath);
        this.mainView.setOnTouchListener(new ButtonTouchListener(this));
        setPosition(this.posX, this.posY);
    }

    public void startFadeAnimation() {
        if (!this.fading) {
            this.fading = true;
            // A finished fade leaves the step positive, so it is forced negative again; the fading
            // guard keeps a second ticker thread from starting.
            this.fadeStep = -Math.abs(this.fadeStep);
            new Thread(new FadeRunnable(this)).start();
        }
    }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        // Casting truncates the sum: posX 100 with offsetX 12.5 moves the window to x 112.
        this.mainWindow.moveTo((int) (this.posX + this.offsetX), (int) (this.posY + this.offsetY));
        if (this.subWindow != null) {
            this.subWindow.moveTo((int) (this.offsetX + this.posX), (int) (this.offsetY + this.posY));
        }
    }

    public void handleTouch(MotionEvent event, View view) {
        // Only down and up are handled, so a move neither drags the icon nor cancels the tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touching = true;
                this.downRawX = event.getRawX();
                this.downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                this.touching = false;
                toggleImage();
                startFadeAnimation();
                break;
        }
    }

    public void setVisible(boolean visible) {
        int visibility = View.INVISIBLE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        this.mainView.setVisibility(visibility);
        if (this.subView != null) {
            this.subView.setVisibility(visibility);
        }
    }

    public void toggleImage() {
        // Only index 0 switches between its active and inactive icons; any other index keeps its
        // image.
        switch (this.index) {
            case 0:
                this.active = !this.active;
                if (this.active) {
                    KeyMappingConfig.loadAssetImage(this.context.getResources(), this.mainView, KeyMappingConfig.getMenuIconPath(this.index, true));
                    return;
                }
                KeyMappingConfig.loadAssetImage(this.context.getResources(), this.mainView, KeyMappingConfig.getMenuIconPath(this.index, false));
                return;
            default:
        }
    }
}
