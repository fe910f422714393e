/*
 * Draws right-aligned labels for a chart's value axis. The values run 0, step, 2·step and so on up
 * to (maxValue/step)·step, each divided by the unit factor, formatted and suffixed with xStr.
 * setChartParams replaces the three parameters and asks for a redraw. The format and the factor
 * are read from UnitUtil once, in the constructor, so a later change of unit reaches only newly
 * built views.
 */
package com.obroria.alcohol.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obroria.alcohol.R;
import com.obroria.alcohol.util.AppUtil;
import com.obroria.alcohol.util.FontCache;
import com.obroria.alcohol.util.UnitUtil;

import java.text.DecimalFormat;

/**
 * Value axis beside ChartViewRight: labels each of its grid lines at the same height, in the
 * chosen unit.
 */
public class ChartViewLeft extends View {

	/**
	 * With the defaults, 250/50 gives 5 grid lines and so 6 labels.
	 */
	private int maxValue = 250;
	private int step = 50;
	private String xStr = "";
	private Paint textPaint;
	private DecimalFormat valueFormat;
	private double unitScale = 1;

	public ChartViewLeft(Context context) {
		this(context, null);
	}

	public ChartViewLeft(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartViewLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(context.getResources().getColor(R.color.chart_font_color));
		textPaint.setTypeface(FontCache.getTypeface(context, "MYRIADPRO-REGULAR.OTF"));
		textPaint.setTextSize(context.getResources().getDimension(R.dimen.chart_font_size));
		textPaint.setTextAlign(Paint.Align.RIGHT);
		valueFormat = UnitUtil.getDecimalFormat(context);
		unitScale = UnitUtil.getUnitFactor(context);
	}

	public void setChartParams(int maxValue, int step, String xStr) {
		this.maxValue = maxValue;
		this.step = step;
		this.xStr = xStr;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Same geometry as ChartViewRight: maxValue/step lines in rows of height/(lines+1), above a
		// bottom row for the text.
		int gridLines = maxValue / step;
		// step must not be zero, or the line above throws ArithmeticException. The division is
		// integer: a 600 px height with 5 lines gives rows of 100 px.
		int rowHeight = getHeight() / (gridLines + 1);
		// The label for 0 sits one text height above the bottom edge, and each later label sits
		// one row higher.
		int bottomY = getHeight() - AppUtil.getTextHeight(textPaint.getTextSize());
		for (int i = 0; i < gridLines + 1; i++) {
			// step·i is an int before the division. With step 50, i = 2, a factor of 1000 and
			// format "0.000", the label reads "0.100". Right alignment at width−4 makes every
			// label end 4 px from the right edge.
			canvas.drawText(valueFormat.format(step * i / unitScale) + xStr, getWidth() - 4,
					bottomY - rowHeight * i, textPaint);
		}
	}
}
