/*
 * Draws the finger's path in a 6 px yellow stroke while it moves and samples a sparse list of
 * integer points alongside it. A touch down starts a fresh path and list. Each move extends the
 * path but adds a point only when it is far enough from the last kept point. Lifting the finger
 * hands the points to the listener and clears the drawing.
 */
package com.jalnotor.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** Finger-drawn route; on lift it reports points at least 60 px apart, plus the last, then clears. */
public class DrawLineView extends View {

    /** Receives the sampled route. */
    public interface OnFinishListener {
        void onDrawLineFinish(Point[] points);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final ArrayList<Point> points = new ArrayList<>();
    private OnFinishListener listener;

    public DrawLineView(Context context) {
        this(context, null);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        Point p = new Point((int) x, (int) y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                points.clear();
                path.moveTo(x, y);
                points.add(p);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no prior down, for example after the list was cleared on lift, is
                // ignored.
                if (points.isEmpty()) {
                    break;
                }
                path.lineTo(x, y);
                Point q = points.get(points.size() - 1);
                // Distance is measured from the last kept point, not from the previous event. From
                // (0,0), a move to (30,40) is 50 px and is skipped; a move to (36,48) is 60 px and
                // is kept.
                if (Math.hypot(p.x - q.x, p.y - q.y) >= 60) {
                    points.add(p);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (points.isEmpty()) {
                    break;
                }
                // The lift point is appended unless it equals the last kept point, so the final
                // point is never duplicated. A tap that lifts where it went down yields a single
                // point.
                if (!p.equals(points.get(points.size() - 1))) {
                    points.add(p);
                }
                if (listener != null) {
                    listener.onDrawLineFinish(points.toArray(new Point[0]));
                }
                path.reset();
                points.clear();
                break;
            // Other actions, such as cancel, return without redrawing or clearing, so the path and
            // points stay as they were.
            default:
                return true;
        }
        invalidate();
        return true;
    }
}
