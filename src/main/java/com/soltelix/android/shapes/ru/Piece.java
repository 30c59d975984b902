/*
 * Holds one draggable part: its bitmap, where it is drawn now, and the destination it belongs at.
 * move shifts the part and snaps it exactly onto its destination once both offsets are within the
 * snap distance. From then on the part is fixed and ignores any further moves.
 */
package com.soltelix.android.shapes.ru;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

public class Piece {

    private static final int SNAP_DISTANCE = 10;

    private static final int EASY_SNAP_DISTANCE = 25;

    /**
     * Shared by all pieces and read on every move, so setEasyPositioning also affects pieces that
     * already exist.
     */
    private static int sSnapDistance = SNAP_DISTANCE;

    private Bitmap mBitmap;
    private Point mDestination;
    private int mX;
    private int mY;
    private boolean mFixed;

    public Piece(Bitmap bitmap, Point destination, Point initial) {
        mBitmap = bitmap;
        mDestination = destination;
        mX = initial.x;
        mY = initial.y;
    }

    public static void setEasyPositioning(boolean easyPositioning) {
        sSnapDistance = easyPositioning ? EASY_SNAP_DISTANCE : SNAP_DISTANCE;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mX, mY, null);
    }

    public void move(int dx, int dy) {
        if (mFixed) {
            return;
        }

        mX += dx;
        mY += dy;
        // Example: with destination (160,10), a piece at (180,-10) is 20 off on both axes. It
        // snaps with the easy distance 25 but not with 10; the limit itself counts as close
        // enough.
        if (Math.abs(mX - mDestination.x) <= sSnapDistance && Math.abs(mY - mDestination.y) <= sSnapDistance) {
            mX = mDestination.x;
            mY = mDestination.y;
            mFixed = true;
        }
    }

    public boolean isFixed() {
        return mFixed;
    }

    /**
     * The bounds are inclusive, and epsilon widens the box by that many pixels on every side.
     */
    public boolean contains(float x, float y, int epsilon) {
        return x >= mX - epsilon && x <= mX + mBitmap.getWidth() + epsilon
            && y >= mY - epsilon && y <= mY + mBitmap.getHeight() + epsilon;
    }

}
