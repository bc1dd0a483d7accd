// Stand-in for the parts of the app's modified AChartEngine (org.achartengine) missing from the tree.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;

/**
 * Shows a chart over the whole view; a tap selects the nearest interactive point (see
 * XYChart.selectPointAt).
 */
public class GraphicalView extends View {

    private final XYChart mChart;
    private final Paint mPaint = new Paint();

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mChart.selectPointAt(event.getX(), event.getY());
        }
        // Every touch is consumed and none pans or zooms the chart, unlike AChartEngine's view,
        // which does both when its renderer enables them.
        return true;
    }

    public void repaint() {
        postInvalidate();
    }
}
