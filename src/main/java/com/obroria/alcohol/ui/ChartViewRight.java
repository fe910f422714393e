/*
 * Draws alcohol test readings for one device from the alcoholtest SQLite table as a line chart,
 * with grid rows, a touch-driven reference line and one dot and value label per reading.
 * setChartParams picks the mode and loads data. In Minute mode, records from the start of the
 * current hour are placed by minute index across 61 minute labels. In Date mode, loadTestDays
 * first collects one start-of-day value per test day into timestamps, and the select methods then
 * load records from a day start to DateUtil.endOfHour of it, spaced evenly in time order. Layout
 * metrics are fixed by the first onDraw, and touch hit-testing uses the points array that the last
 * draw left. After each load, listeners get the newest reading once.
 */
package com.obroria.alcohol.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obroria.alcohol.R;
import com.obroria.alcohol.db.AlcoholTestProvider;
import com.obroria.alcohol.model.AlcoholRecord;
import com.obroria.alcohol.util.AppUtil;
import com.obroria.alcohol.util.DateUtil;
import com.obroria.alcohol.util.FontCache;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.SettingsStore;
import com.obroria.alcohol.util.StringUtil;
import com.obroria.alcohol.util.UnitUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Line chart of alcohol test records; Minute mode plots one hour's tests by minute, Date mode
 * plots one day's tests in sequence.
 */
public class ChartViewRight extends View {

	/**
	 * Value at the top grid line; onDraw takes maxValue / step as the row count, so 250 and 50
	 * give 5 rows.
	 */
	private int maxValue = 250; // 设置最大值
	private int step = 50; // 设置每格所代表的值
	private int topY = 0; // 最顶层坐标
	private int bottomY = 0; // 底层坐标
	/**
	 * Set once in the first onDraw to viewHeight minus one row height; only the getter reads it
	 * here.
	 */
	private int totalValue; // 坐标系的总值
	private int rowHeight; // 等分值

	/**
	 * Set on each draw to viewWidth / labels.size() before computePoints uses it, so points follow
	 * the current label count.
	 */
	private int averageX; // 列所占的平均距离

	private int viewWidth;
	private int viewHeight;

	private final String[] columns = new String[] {
			"alcohol_time", "alcohol_value",
			"alcohol_unit", "device_note",
			"device_mac" };
	/**
	 * Start-of-day millis of each test day, oldest first, rebuilt by loadTestDays; index is the
	 * selected position in it.
	 */
	private LinkedList timestamps = new LinkedList();
	private int index = 0;

	private int backgroundId = 0; // 底部背景图片
	private int textHeight; // 底部文本高度
	private int gridLines; // 网格线数

	private int labelWidth = 100;
	/**
	 * Fixed at 50 from the initial labelWidth and added to every column x, so later labelWidth
	 * changes do not move it.
	 */
	private int xOffset = labelWidth / 2; // 坐标的偏移

	private String xStr; // x轴的统计单位

	private int leftPadding; // 坐标偏移

	private ChartRange range = ChartRange.Minute; // X轴值范围
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); // 时间格式化
	private int minuteCount = 60; // 显示特定分钟数的统计
	private int startIndex = 0; // 显示的起始索引
	private int endIndex = minuteCount; // 显示的结束索引
	/**
	 * Captured once when the view is built; used for the placeholder record sent when there are no
	 * labels.
	 */
	private long startTime = System.currentTimeMillis(); // 起始时间
	private long dayEndTime; // 当天结束时间
	private boolean smartLine = true; // 开启智能参考线
	/**
	 * Becomes false after saveRecord finds storing turned off; loadRecords then appends
	 * pendingRecord by hand.
	 */
	private boolean saveData = true; // 是否需要保存数据
	private String deviceMac = "audio"; // 选中的设备
	private DecimalFormat valueFormat = new DecimalFormat("0");
	private PointClickListener clickListener; // 附加View刷新
	private MinuteTestListener minuteListener; // 分钟数据的监测
	private DateTestListener dateListener; // 天数据的监听
	private RecordsListener recordsListener;
	private AlcoholTestProvider provider;
	private Typeface typeface;

	/**
	 * Static, so it is shared by every instance of this view; any loadRecords sets it, and the
	 * next draw that reaches the listener block clears it.
	 */
	private static boolean pendingRefresh = true; // 初始化后取最新的测试数据

	private Paint textPaint; // 统计文本
	private Paint gridPaint; // 网格线
	private Paint valuePaint; // 统计参考值
	private Paint curvePaint; // 统计曲线

	private HashMap minuteMap; // 分钟统计map
	private LinkedList labels; // 标签数组
	private Context context;

	private int labelX; // 滚动label的坐标
	/**
	 * Height of the reference line, kept between topY and bottomY by updateValueLine; onDraw
	 * starts it at bottomY.
	 */
	private double currentY = 0; // label 水平直线Y坐标
	/**
	 * Reference-line value in raw units; onDraw divides it by unitScale before formatting.
	 */
	private double lineValue; // label 值偏移计算

	private double unitScale = 1;
	private double valueScale = 1;

	/**
	 * Index of the touched point in points, or -1; the first onDraw resets it.
	 */
	private int selectedIndex = -1;

	/** 显示的数据点，用于触屏点击查询 */
	private Point[] points = null;

	/**
	 * Records of the last load in query order; index i matches points[i] built by computePoints.
	 */
	LinkedList records = new LinkedList();

	/**
	 * Latest record given to saveRecord; loadRecords reads it only when saveData is false.
	 */
	private AlcoholRecord pendingRecord;

	public ChartViewRight(Context context) {
		this(context, null);
	}

	public ChartViewRight(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartViewRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		provider = new AlcoholTestProvider(context);
		smartLine = SettingsStore.getBoolean(context,
				"setting_smart_line", true);
		// 字体
		typeface = FontCache.getTypeface(getContext(), "MYRIADPRO-REGULAR.OTF");
		// 文本样式
		textPaint = new Paint();
		textPaint.setColor(context.getResources().getColor(
				R.color.chart_font_color));
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(context.getResources().getDimension(
				R.dimen.chart_font_size));
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		// With right alignment, the x passed to drawText is where the text ends, not where it
		// starts.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		// 表格样式
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(Color.LTGRAY); // 灰色
		gridPaint.setStrokeWidth(2); // 设置线宽
		gridPaint.setStyle(Style.STROKE); // 设置类型 空心
		gridPaint.setAntiAlias(true); // 抗锯齿
		gridPaint.setFilterBitmap(true); // 滤波处理
		// 数值参考线
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(-2709675);
		valuePaint.setStrokeWidth(5);
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Style.FILL);
		valuePaint.setFilterBitmap(true);
		// 折线统计
		curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		curvePaint.setColor(-10705452);
		curvePaint.setStyle(Style.STROKE);
		curvePaint.setStrokeWidth(5);
		curvePaint.setAntiAlias(true);
		curvePaint.setFilterBitmap(true);
		// 默认为0
		leftPadding = dpToPx(context, 0f); //左偏移
		// The reference-line label starts at x = 100 until the first touch moves it.
		labelX = labelWidth;
		// 数值格式
		valueFormat = UnitUtil.getDecimalFormat(context);
		// 单位系数
		unitScale = UnitUtil.getUnitFactor(context);
		// 单位比例
		valueScale = UnitUtil.getUnitScale(context);
	}

	/**
	 * Keys are the hour and minute as HH.mm doubles, each with value 0, for minutes 0..60 of the
	 * current hour. At 13:xx, minute 5 gives "13:05" and so 13.05. Minute 60 rolls the lenient
	 * Calendar into the next hour, giving 14.0, so there are 61 distinct keys.
	 */
	private HashMap buildMinuteMap() {
		minuteMap = new HashMap();
		for (int i = 0; i <= 60; i++) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MINUTE, i);
			minuteMap.put(
					Double.parseDouble(timeFormat.format(c.getTime())
							.replaceAll(":", ".")), 0D);
		}
		return minuteMap;
	}

	/**
	 * Maps a touch height to a value by counting rows above bottomY. With bottomY 560, rowHeight
	 * 100 and step 50, a touch at y 410 gives 150 px, so 1.5 rows and lineValue 75. The label sits
	 * 100 px left of the finger, or at 10 px when that would be 0 or less. Does nothing when
	 * smartLine is off.
	 */
	private void updateValueLine(double x, double y) {
		if (smartLine) {
			labelX = (int) x - labelWidth;
			labelX = labelX <= 0 ? labelWidth / 10 : labelX;
			currentY = y;
			currentY = currentY < topY ? topY : currentY;
			currentY = currentY > bottomY ? bottomY : currentY;
			// 偏移也按比例进行换算
			double px = bottomY - currentY; // 偏离值
			// 首先应用换算系数
			double pxScale = px / rowHeight;
			lineValue = step
					* pxScale;
			// 重新绘制
			invalidate();
		}
	}

	/**
	 * Does nothing unless start exceeds HexCommands.minValue. Otherwise it replaces records, and
	 * in Minute mode also minuteMap and labels. Minute mode reads everything from start onward;
	 * Date mode reads start to DateUtil.endOfHour(start) and adds one label per record. It ends by
	 * setting pendingRefresh and asking for a redraw.
	 */
	private void loadRecords(long start) {
		// 分钟需求下的数据库查询和映射
		if (start > HexCommands.minValue) {
			String sql = "select alcohol_time,alcohol_value,alcohol_unit,device_note,device_mac from alcoholtest where device_mac=?";
			String[] params = null;
			records = new LinkedList();
			if (range == ChartRange.Minute) {
				// 重新生成数据源
				minuteMap = buildMinuteMap();
				labels = sortKeys(minuteMap); // 时间索引
				sql += " and alcohol_time >=? ";
				// The start bound is passed as a bound string argument.
				params = new String[] { deviceMac, start + "" };
			} else if (range == ChartRange.Date) {
				// Date mode prefers the device stored in settings, with HexCommands.currentDevice
				// as the fallback.
				String storedMac = SettingsStore.getString(context,
						"setting_alcohol_device_mac", "null");
				if (!"null".equals(storedMac)) {
					deviceMac = storedMac;
				} else if ( HexCommands.currentDevice!="unknow") {
					deviceMac = HexCommands.currentDevice;
				}
				labels = new LinkedList();
				sql += " and alcohol_time >=? and alcohol_time <=? ";
				params = new String[] { deviceMac, start + "",
						DateUtil.endOfHour(start) + "" };
				
				System.out.println(DateUtil.formatDateTime(DateUtil.startOfHour(start))+"-------------------------------------------------"+DateUtil.formatDateTime(DateUtil.endOfHour(start)));
			}
			SQLiteDatabase db = provider.getDbHelper(context)
					.getReadableDatabase();
			// 可上拉下拉
			sql += " order by alcohol_time";
			// Sorted by time, so Date-mode points and labels run left to right in time order.
			Cursor cursor = db.rawQuery(sql, params);
			// On an empty result isAfterLast is already true, so the loop adds nothing.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AlcoholRecord record = new AlcoholRecord();
				long time = Long.parseLong(cursor.getString(cursor
						.getColumnIndexOrThrow("alcohol_time")));
				record.setValue(cursor.getInt(cursor
						.getColumnIndexOrThrow("alcohol_value")));
				record.setUnit(cursor.getInt(cursor
						.getColumnIndexOrThrow("alcohol_unit")));
				record.setTime(time);
				// Every record gets a minute index; only Minute mode uses it for x, and
				// getLastMapValuePoint reads it too.
				record.setMinuteIndex(Integer.parseInt(DateUtil
						.formatMinute(time))); // 仅分钟支持
				record.setRemark(cursor.getString(cursor
						.getColumnIndexOrThrow("device_note")));
				record.setMac(cursor.getString(cursor
						.getColumnIndexOrThrow("device_mac")));
				records.addLast(record);
				// 日期模式下按记录时间生成标签
				if (range == ChartRange.Date) {
					// One label per record, so in Date mode the label count equals the point
					// count.
					String timeCal = DateUtil.formatHourMinute(record.getTime())
							.replaceAll(":", ".");
					labels.addLast(Double.parseDouble(timeCal));
				}
				cursor.moveToNext();
			}
			cursor.close();
			// pendingRecord must already be set here; saveRecord sets it before saveData can turn
			// false.
			if (!saveData) {
				// 未保存的记录手动追加到列表
				pendingRecord.setMinuteIndex(Integer.parseInt(DateUtil
						.formatMinute(pendingRecord.getTime())));
				records.addLast(pendingRecord);
			}
			pendingRefresh = true;
			invalidate();
		}
	}

	/**
	 * 依次连接各点绘制折线
	 */
	private void drawPolyline(Point[] pts, Canvas canvas, Paint paint) {
		Point first = new Point();
		Point last = new Point();
		// Joins neighbouring points, so n points give n - 1 segments; 0 or 1 points draw nothing.
		for (int i = 0; i < pts.length - 1; i++) {
			first = pts[i];
			last = pts[i + 1];
			canvas.drawLine(first.x, first.y, last.x, last.y, paint);
		}
	}

	/**
	 * 生成统计数据的坐标和计算各个坐标的值
	 * 
	 * @param maxValueHeight 最大值对应的高度
	 * @param bottomY 最小值所在的坐标点位置
	 */
	private Point[] computePoints(int maxValueHeight, int bottomY) {
		// 构造函数，为坐标集合分配内存空间
		Point[] points = new Point[records.size()];
		// The y offset is value / maxValue of the grid height. With maxValue 250 and a 500 px
		// grid, a value of 125 sits 250 px above bottomY. Values are not clamped, so readings
		// above maxValue land above topY.
		for (int i = 0; i < records.size(); i++) {
			// 取矩形条的x坐标值
			int x = 0;
			if (range == ChartRange.Date) {
				// Date mode spaces by order: with averageX 200 the third record (i = 2) gets x = 0
				// + 400 + 50 = 450.
				x = leftPadding + 0 + averageX * i + xOffset;
			} else if (range == ChartRange.Minute) {
				// Minute mode spaces by minute: minute 30 with averageX 10 gives x = 300 + 50 =
				// 350.
				x = leftPadding
						+ (int) (averageX
								* ((AlcoholRecord) records.get(i)).getMinuteIndex() + xOffset);
			}
			// 当前所在坐标值
			int y = bottomY
					- (int) (maxValueHeight * (((AlcoholRecord) records.get(i))
							.getValue() / Double.parseDouble(maxValue + "")));
			points[i] = new Point(x, y);
		}
		return points;
	}

	/**
	 * dp转成px
	 */
	public int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The + 0.5 rounds to nearest before truncation: density 1.5 and 3 dp gives 4.5 + 0.5, so
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Steps to the next stored day, stopping at the last one; timestamps must not be empty or the
	 * get fails.
	 */
	public long selectNext(String mac) {
		// Records reload only when a mac is given; an empty mac just moves index and notifies the
		// listener.
		if (!StringUtil.isEmpty(mac)) {
			deviceMac = mac;
		}
		// 判断是不是小于最大值
		index = index >= (timestamps.size() - 1) ? (timestamps.size() - 1)
				: (index + 1);
		// The index is clamped at the last day: with 3 days, index 2 stays 2.
		long time = (Long) timestamps.get(index);
		// 加载数据
		if (!StringUtil.isEmpty(mac)) {
			System.out.println(time+"-------------------------------------------------"+DateUtil.formatDateTime(time));
			loadRecords(time);
		}
		// 通知外部
		if (recordsListener != null) {
			recordsListener.onRecordsChanged(timestamps, index);
		}
		return time;
	}

	/**
	 * Returns the keys of dmap in ascending order, or null for a null map; the map's values are
	 * ignored.
	 */
	public LinkedList sortKeys(HashMap dmap) {
		LinkedList temp = new LinkedList();
		if (dmap != null) {
			Map.Entry<Double, Double> ey;
			for (Iterator it = dmap.entrySet().iterator(); it.hasNext();) {
				ey = (Map.Entry<Double, Double>) it.next();
				temp.add(ey.getKey());
			}
			double min;
			int position;
			// Selection sort: each pass swaps the smallest remaining key into position i, with
			// O(n²) comparisons for the 61 minute keys.
			for (int i = 0; i < temp.size(); i++) {
				min = (Double) temp.get(i);
				position = i;
				for (int j = i + 1; j < temp.size(); j++) {
					if ((Double) temp.get(j) < min) {
						min = (Double) temp.get(j);
						position = j;
					}
				}
				// 交换
				temp.set(position, (Double) temp.get(i));
				temp.set(i, min);
			}
			return temp;
		} else {
			return null;
		}
	}

	/**
	 * 设置图表参数并加载数据
	 */
	public void setChartParams(int maxValue, int step, String xStr, ChartRange range) {
		this.maxValue = maxValue;
		this.step = step;
		this.xStr = xStr;
		this.range = range;
		// Minute mode always starts at the beginning of the current hour, whatever day was
		// selected before.
		if (this.range == ChartRange.Minute) {
			// 起始时间匹配
			loadRecords(DateUtil.startOfHour(System.currentTimeMillis()));
		} else if (this.range == ChartRange.Date) {
			// 确定保存选中的设备
			String storedMac = SettingsStore.getString(context,
					"setting_alcohol_device_mac", "null");
			if (!"null".equals(storedMac)) {
				deviceMac = storedMac;
			} else if ( HexCommands.currentDevice!="unknow") {
				this.deviceMac = HexCommands.currentDevice;
			}
			// loadTestDays moves index to the newest day, so Date mode opens on the latest test
			// day.
			loadTestDays();
			dayEndTime = DateUtil.endOfDay(System.currentTimeMillis());
			// Loads only when the day count exceeds HexCommands.minValue, so no query runs without
			// days.
			if (timestamps.size() > HexCommands.minValue) {
				loadRecords(DateUtil.startOfDay((Long) timestamps.get(index)));
			}
		}
		invalidate();
	}

	/**
	 * Points the chart at the record's device and stores the record only when the
	 * "setting_save_data" setting is on; otherwise the record appears only in this view's list. It
	 * then reloads from the start of the record's hour in the current mode.
	 */
	public void saveRecord(AlcoholRecord res) {
		if (res != null) {
			pendingRecord = res; // 保存数据进行刷新
			this.deviceMac = pendingRecord.getMac();
			saveData = SettingsStore.getBoolean(context,
					"setting_save_data", true);
			if (saveData) {
				provider.insertRecord(res);
			} else {
				saveData = false;
			}
			// 查询最新
			loadRecords(DateUtil.startOfHour(res.getTime()));
		}
	}

	
	/**
	 * Steps to the previous stored day, stopping at 0; timestamps must not be empty.
	 */
	public long selectPrevious(String mac) {
		if (!StringUtil.isEmpty(mac)) {
			deviceMac = mac;
		}
		// Clamped at 0, so stepping back from the oldest day reloads that same day.
		index = index <= 0 ? 0 : (index - 1);
		long time = (Long) timestamps.get(index);
		// 加载数据
		if (!StringUtil.isEmpty(mac)) {
			System.out.println(time+"-------------------------------------------------"+DateUtil.formatDateTime(time));
			loadRecords(time);
		}
		// 通知外部
		if (recordsListener != null) {
			recordsListener.onRecordsChanged(timestamps, index);
		}
		return time;
	}
	
	/**
	 * Changes only the database; records and the drawing stay until a later load.
	 */
	public void deleteRecord(AlcoholRecord res) {
		if (res != null) {
			provider.deleteRecord(res);
		}
	}

	/**
	 * Reloads the day at the current index without moving it, even for an empty mac. With too few
	 * days it returns the current time and loads nothing.
	 */
	public long selectLatest(String mac) {
		// 加载当前索引对应的测试数据
		if (!StringUtil.isEmpty(mac)) {
			this.deviceMac = mac;
		}
		long time = System.currentTimeMillis();
		if (timestamps.size() > HexCommands.minValue) {
			time = (Long) timestamps.get(index);
			System.out.println(time+"-------------------------------------------------"+DateUtil.formatDateTime(time));
			loadRecords(time);
		}
		// 通知外部
		if (recordsListener != null) {
			recordsListener.onRecordsChanged(timestamps, index);
		}
		return time;
	}
	
	public void updateRecord(AlcoholRecord res) {
		if (res != null) {
			provider.updateRecord(res);
		}
	}

	public int getAverageX() {
		return this.averageX;
	}

	public int getBackgroundid() {
		return this.backgroundId;
	}

	public int getChartSize() {
		return this.records.size();
	}

	/**
	 * Reads the last record's minute index; records must not be empty or getLast throws
	 * NoSuchElementException.
	 */
	public int getLastMapValuePoint() {
		return ((AlcoholRecord) records.getLast()).getMinuteIndex();
	}

	public int getRowHeight() {
		return this.rowHeight;
	}

	/**
	 * Groups the device's tests by short date, keeping one start-of-day value per date in query
	 * order, and puts them in timestamps.
	 */
	public int loadTestDays() {
		Map keys = new LinkedHashMap();
		String sql = "select alcohol_time from alcoholtest where device_mac=? and alcohol_time>=? and alcohol_time <=?";
		// 可上拉下拉
		sql += " order by alcohol_time";
		// The window ends at the current time, so later-dated tests are left out.
		String[] params = new String[] { String.valueOf(deviceMac),
				DateUtil.startOfDayOffset(System.currentTimeMillis(), 1000L) + "",
				System.currentTimeMillis() + "" };
		SQLiteDatabase db = provider.getDbHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, params);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Reads column 0, the only column selected.
			long time = cursor.getLong(0);
			// LinkedHashMap keeps first-insert order; every test on a date gives the same value.
			keys.put(DateUtil.formatShortDate(time),
					DateUtil.startOfDay(time));
			cursor.moveToNext();
		}
		cursor.close();
		// Cleared first, so a repeated call lists each day once.
		timestamps.clear();
		Iterator ar = keys.keySet().iterator();
		while (ar.hasNext()) {
			long time = (Long) keys.get(ar.next());
			timestamps.addLast(time);
		}
		// 设置当前索引
		index = timestamps.size() - 1;
		// 通知外部
		if (recordsListener != null) {
			recordsListener.onRecordsChanged(timestamps, index);
		}
		// Returns the index of the newest day, which is -1 when no test falls in the window.
		return timestamps.size() - 1;
	}

	public int getTotalvalue() {
		return this.totalValue;
	}

	public String getXstr() {
		return this.xStr;
	}

	/**
	 * The metrics block runs only while bottomY is 0, so later maxValue, step or size changes keep
	 * the first layout. With viewHeight 600, maxValue 250, step 50 and a 40 px text height, the
	 * draw gets 5 grid lines and rowHeight 100. It also gives bottomY 560 and topY 60.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bottomY == 0) {
			// 将此代码置于onDraw之下，可保证获取正确的宽/高
			viewWidth = getWidth();
			viewHeight = getHeight();
			if (backgroundId != 0)
				setBackgroundResource(backgroundId);
			// Integer division; step must not be 0.
			gridLines = (int) (maxValue / step);
			totalValue = viewHeight - viewHeight / (gridLines + 1);
			// 按照对应的等分数量进行等分
			rowHeight = viewHeight / (gridLines + 1);
			// 底部文本高度
			textHeight = AppUtil.getTextHeight(textPaint.getTextSize());
			bottomY = viewHeight - textHeight;
			currentY = bottomY;
			topY = bottomY - rowHeight * gridLines;
			selectedIndex = -1;
		}

		// 绘制横线
		for (int i = 0; i < gridLines + 1; i++)
			canvas.drawLine(leftPadding, bottomY - rowHeight * i, viewWidth,
					bottomY - rowHeight * i, gridPaint);
		// 滚动参考线
		if (smartLine) {
			// The reference line is drawn first, so grid lines are under it and points over it.
			canvas.drawLine(leftPadding, (float) currentY, viewWidth,
					(float) currentY, valuePaint);
			canvas.drawText(
					valueFormat.format(lineValue / unitScale) + xStr, labelX,
					(float) currentY, textPaint);
		}
		// 绘制底部日期
		if (labels != null && labels.size() > HexCommands.minValue) {
			// Minute mode has 61 labels, so a 610 px view gives 10 px columns.
			averageX = (int) (viewWidth / labels.size()); // 每列所占宽度
			points = new Point[labels.size()];
			// 坐标轴显示文本
			for (int i = 0; i < labels.size(); i++) {
				// Each label is right-aligned at its column x plus 25 on the bottom edge.
				canvas.drawText(xStr + labels.get(i), leftPadding + 0 + averageX
						* i + xOffset + 25, viewHeight, textPaint);
			}
			// Minute mode with an empty or missing minuteMap stops here, after labels, without
			// points or listener calls.
			if (range == ChartRange.Minute
					&& (minuteMap == null || minuteMap.size() <= HexCommands.minValue)) {
				// Ignore when map no data；
				return;
			}
			// 计算各数据点坐标
			points = computePoints(rowHeight * gridLines, bottomY);
			// 设置画笔的颜色
			curvePaint.setColor(-10705452);
			// 绘制折线
			drawPolyline(points, canvas, curvePaint);
			// 设置封闭样式
			curvePaint.setStyle(Paint.Style.FILL);
			// A selected dot is the only one highlighted; with no selection the newest dot is.
			for (int i = 0; i < points.length; i++) {
				curvePaint.setColor(-10705452);
				if (selectedIndex >= HexCommands.minValue) {
					if ( i == selectedIndex) {
						curvePaint.setColor(-1233612);
					}
				} else {
					if (i == points.length - 1) {
						curvePaint.setColor(-1233612);
					}

				}
				canvas.drawCircle(points[i].x, points[i].y, 10, curvePaint);
				// 绘制文本
				canvas.drawText(UnitUtil.applyUnits(context,
						((AlcoholRecord) records.get(i))).getDisplayText(),
						points[i].x + xOffset / 2, points[i].y - 6, textPaint);
			}
			// 初始化刷新图表
			if (pendingRefresh) {
				// Each listener gets the newest record and its column's left x (dot x minus
				// xOffset), once per load.
				if (minuteListener != null && points != null
						&& points.length > HexCommands.minValue) {
					minuteListener.onMinuteTestSelected(
							(AlcoholRecord) (records.getLast()),
							(points[points.length - 1].x) - xOffset);
				}
				if (dateListener != null && points != null && points.length > HexCommands.minValue) {
					dateListener.onDateTestSelected(
							(AlcoholRecord) (records.getLast()),
							(points[points.length - 1].x) - xOffset);
				}
				// Flipping it clears the flag so the next draws skip the notification until
				// another load.
				pendingRefresh = !pendingRefresh;
			}
		} else { // 无数据时也需要加载
			// With no labels the date listener still gets a placeholder record at startTime, on
			// every such draw.
			if (dateListener != null) {
				dateListener
						.onDateTestSelected(new AlcoholRecord(startTime), HexCommands.minValue);
			}
		}
	}

	/**
	 * 触屏监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			updateValueLine(event.getX(), event.getY());
			// The x is shifted left by 20 before the ±20 box test, so a point at (300, 200)
			// matches touches at x 300 to 340 and y 180 to 220.
			float x = event.getX() - 20;
			float y = event.getY();
			if (points != null && points.length > HexCommands.minValue) {
				for (int i = 0; i < points.length; i++) {
					Point p = points[i];
					if (x <= (p.x + 20) && x >= (p.x - 20) && y <= (p.y + 20)
							&& y >= (p.y - 20)) {
						// In Date mode a hit calls clickListener without a null check, so it must
						// be set first.
						if (range == ChartRange.Date) {
							clickListener.onPointClicked(
									(AlcoholRecord) (records.get(i)), p.x
											- xOffset);
						}
						// The loop does not stop at a hit, so when boxes overlap the last matching
						// point wins.
						selectedIndex = i;
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			updateValueLine(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			updateValueLine(event.getX(), event.getY());
			break;
		}
		// Returning true keeps move and up events coming, so the reference line follows the
		// finger.
		return true;
	}

	/**
	 * 设置统计的底部背景颜色
	 */
	public void setBackgroundid(int res) {
		this.backgroundId = res;
	}

	/**
	 * 设置标签监听
	 * 
	 * @param dlistener
	 */
	public void setOnAlcoholTestDate(DateTestListener dlistener) {
		this.dateListener = dlistener;

	}

	/**
	 * 设置标签监听
	 * 
	 * @param mlistener
	 */
	public void setOnAlcoholTestMinute(MinuteTestListener mlistener) {
		this.minuteListener = mlistener;

	}
	
	/**
	 * 设置记录监听
	 * 
	 * @param mlistener
	 */
	public void setOnAlcoholTestRecord(RecordsListener mlistener) {
		this.recordsListener = mlistener;

	}
	
	/**
	 * 设置点击监听
	 * 
	 * @param mlistener
	 */
	public void setOnClick(PointClickListener mlistener) {
		this.clickListener = mlistener;
	}

	/**
	 * The first onDraw overwrites this; after that it changes row spacing and the reference-line
	 * value scale.
	 */
	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setTotalvalue(int res) {
		this.totalValue = res;
	}

	public void setXstr(String res) {
		this.xStr = res;
	}

	public void setbg(int color) {
		setBackgroundColor(color);
	}

}
