/*
 * Pairs a part's drawable resource id with the point where it belongs; MainActivity builds one per
 * part and hands the list to DrawView.
 */
package com.soltelix.android.shapes.ru;

import android.graphics.Point;

public class PieceData {

    private int mImageResource;
    private Point mDestination;

    public PieceData(int imageResource, Point destination) {
        mImageResource = imageResource;
        mDestination = destination;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public Point getDestination() {
        return mDestination;
    }

}
