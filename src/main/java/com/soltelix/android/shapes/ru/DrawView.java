/*
 * Provides a drag-and-drop puzzle surface. Pieces start at shuffled grid slots, and each touch
 * pointer can drag one loose piece. A piece that reports itself fixed after a move goes from the
 * loose list to the fixed list, with a click sound and optional vibration. Loose pieces are drawn
 * after fixed ones, and the last loose piece is both drawn topmost and hit-tested first. The
 * TaskListener is told once per reset when the first touch arrives, and again when no loose pieces
 * remain.
 */
package com.soltelix.android.shapes.ru;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrawView extends View implements View.OnTouchListener {

    private static final int X_STEP = 70;

    private static final int Y_STEP = 50;

    private static final int OFFSET = 10;

    /**
     * COLS times ROWS gives ten starting slots, and preparePieces takes one per piece. The data
     * must hold at most ten entries, or the iterator throws NoSuchElementException.
     */
    private static final int INITIAL_POSITION_COLS = 2;

    private static final int INITIAL_POSITION_ROWS = 5;

    /**
     * Tolerance in pixels passed to Piece.contains when picking the piece under a finger.
     */
    private static final int MATCH_EPSILON = 15;

    private List<Piece> mPieces = new ArrayList<Piece>();
    private List<Piece> mFixedPieces = new ArrayList<Piece>();
    /**
     * Maps each pointer id to its last position and dragged piece. Entries are created on first
     * sight and cleared only by reset, so lifting a finger just drops its piece.
     */
    private Map<Integer, Pointer> mPointerMap = new HashMap<Integer, Pointer>();
    private SoundManager mSoundManager;

    private boolean mVibrationOnDragStartEnabled;
    private boolean mVibrationOnMatchEnabled;
    private TaskListener mTaskListener;
    private Vibrator mVibrator;
    /**
     * Set by the first touch after reset so that onTaskStarted fires once per task.
     */
    private boolean mDirty;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        mSoundManager = SoundManager.getInstance(context);
        mVibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setVibrationOnDragStartEnabled(boolean vibrationOnDragStartEnabled) {
        mVibrationOnDragStartEnabled = vibrationOnDragStartEnabled;
    }

    public void setVibrationOnMatchEnabled(boolean vibrationOnMatchEnabled) {
        mVibrationOnMatchEnabled = vibrationOnMatchEnabled;
    }

    public void setTaskListener(TaskListener taskListener) {
        mTaskListener = taskListener;
    }

    /**
     * New lists replace the old ones. The pointer map is cleared so that no pointer keeps dragging
     * a piece from the previous task.
     */
    public void reset(List<PieceData> data) {
        mDirty = false;
        mPointerMap.clear();
        mPieces = new ArrayList<Piece>();
        mFixedPieces = new ArrayList<Piece>();
        preparePieces(data);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (Piece piece : mFixedPieces) {
            piece.draw(canvas);
        }
        for (Piece piece : mPieces) {
            piece.draw(canvas);
        }
    }

    @Override
    public boolean onTouch(View view, android.view.MotionEvent e) {
        // Wraps the event in this package's MotionEvent class; the Android class is always written
        // with its full name.
        MotionEvent event = new MotionEvent(e);
        int action = event.getAction() & android.view.MotionEvent.ACTION_MASK;
        if (action == android.view.MotionEvent.ACTION_DOWN || action == android.view.MotionEvent.ACTION_MOVE || action == android.view.MotionEvent.ACTION_POINTER_DOWN) {
            if (!mDirty) {
                mDirty = true;
                // mTaskListener is called without a null check, so it must be set before the first
                // touch.
                mTaskListener.onTaskStarted();
            }

            for (int i = 0; i < event.getPointerCount(); i++) {
                int id = event.getPointerId(i);
                float x = event.getX(i);
                float y = event.getY(i);

                if (!mPointerMap.containsKey(id)) {
                    mPointerMap.put(id, new Pointer(x, y));
                }

                Pointer p = mPointerMap.get(id);
                if (p.mDraggedPiece != null) {
                    // The movement is the difference from this pointer's last recorded position,
                    // which is updated below on every event. This makes the piece follow the
                    // finger step by step.
                    int deltaX = (int)x - p.mX;
                    int deltaY = (int)y - p.mY;
                    p.mDraggedPiece.move(deltaX, deltaY);
                    // isFixed is checked after the move. Once fixed, a piece is never dragged
                    // again, because getPiece searches only loose pieces.
                    if (p.mDraggedPiece.isFixed()) {
                        mPieces.remove(p.mDraggedPiece);
                        mFixedPieces.add(p.mDraggedPiece);
                        p.mDraggedPiece = null;
                        vibrate(mVibrationOnMatchEnabled);
                        mSoundManager.playSound("click1");

                        if (mPieces.isEmpty()) {
                            mTaskListener.onTaskCompleted();
                        }
                    }
                } else {
                    p.mDraggedPiece = getPiece(x, y);

                    if (p.mDraggedPiece != null) {
                        // Removing and re-adding moves the piece to the end of the list, so it is
                        // drawn on top and found first by getPiece.
                        mPieces.remove(p.mDraggedPiece);
                        mPieces.add(p.mDraggedPiece);
                        vibrate(mVibrationOnDragStartEnabled);
                    }
                }

                // Recorded for every pointer, dragging or not, so the next delta starts from this
                // point.
                p.mX = (int)x;
                p.mY = (int)y;
            }
        } else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_POINTER_UP) {
            // pointers are keyed by id, not by index
            Pointer p = mPointerMap.get(event.getPointerId(event.getActionIndex()));
            if (p != null) {
                p.mDraggedPiece = null;
            }
        }

        invalidate();
        return true;
    }

    private void vibrate(boolean vibrationEnabled) {
        if (vibrationEnabled) {
            mVibrator.vibrate(50);
        }
    }

    private Piece getPiece(float x, float y) {
        // Walks from the end so that the topmost piece under the point wins.
        for (int i = mPieces.size() - 1; i >= 0; i--) {
            Piece piece = mPieces.get(i);
            if (piece.contains(x, y, MATCH_EPSILON)) {
                return piece;
            }
        }

        return null;
    }

    private void preparePieces(List<PieceData> data) {
        Iterator<Point> initialPoints = createInitialPoints().iterator();
        for (PieceData pieceData : data) {
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), pieceData.getImageResource());
            mPieces.add(new Piece(bitmap, pieceData.getDestination(), initialPoints.next()));
        }
    }

    private List<Point> createInitialPoints() {
        List<Point> result = new ArrayList<Point>();
        for (int col = 0; col < INITIAL_POSITION_COLS; col++) {
            for (int row = 0; row < INITIAL_POSITION_ROWS; row++) {
                result.add(new Point(col * X_STEP + OFFSET, row * Y_STEP + OFFSET));
            }
        }

        // Shuffled so that pieces start in different slots after each reset.
        Collections.shuffle(result);
        return result;
    }

    private class Pointer {

        private int mX;
        private int mY;
        private Piece mDraggedPiece;

        public Pointer(float x, float y) {
            mX = (int)x;
            mY = (int)y;
        }

    }

}
