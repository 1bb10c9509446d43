/*
 * Draws a ring made of two stroked arcs over the same bounds. The first arc, in the start color,
 * covers the given percentage clockwise from the top. The second arc, in the end color, covers the
 * rest of the circle. Paths and paints are built once in the constructor, so percentage, bounds,
 * colors and stroke width stay fixed for the life of the view, and onDraw only strokes the two
 * paths.
 */
package strangers.chat.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class ProfileMatchIndicator_CustomView extends View {
    private Context context;
    private Paint paint1, paint2;
    private Path path1, path2;
    private RectF rect;
    private int percentage, startColor, endColor;
    private float strokeWidth;

    /**
     * An empty indicator: paths over an empty rect, so onDraw draws nothing.
     */
    public ProfileMatchIndicator_CustomView(Context context) {
        this(context, 0, new RectF(), 0, 0, 0);
    }

    public ProfileMatchIndicator_CustomView(Context context, int percentage, RectF rect, int startColor, int endColor, float strokeWidth) {
        super(context);
        this.context = context;
        this.percentage = percentage;
        this.rect = rect; // rect denotes the boundary of the arc which would be a part of our drawing
        this.startColor = startColor;
        this.endColor = endColor;
        this.strokeWidth = strokeWidth;
        init();
    }

    private void init() {
        // Integer math, multiplied before dividing: 25% gives 90 degrees, and 33% gives 11880/100,
        // which truncates to 118.
        int sweepAngle = percentage*360/100;

        path1 = new Path();
        // Android angles run clockwise from three o'clock, so a start of -90 puts the arc's start
        // at the top.
        path1.addArc(rect, -90, sweepAngle);

        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(startColor); // Start Color
        paint1.setStrokeWidth(strokeWidth);
        paint1.setStyle(Paint.Style.STROKE);

        path2 = new Path();
        // This arc starts where the first one ends and sweeps the remaining degrees. For 90 it
        // starts at 0 and sweeps 270, which closes the circle.
        path2.addArc(rect, sweepAngle-90, 360-sweepAngle);

        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(endColor); // End Color
        paint2.setStrokeWidth(strokeWidth);
        paint2.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path1, paint1);
        canvas.drawPath(path2, paint2);
    }
}
