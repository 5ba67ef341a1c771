/*
 * Draws a speedometer dial from bitmap resources and turns a numeric speed into a needle angle.
 * calculateAngleOfDeviation divides the value by 1024, maps it through piecewise linear bands to
 * an angle from -50 to 220 degrees, stores the display text and calls invalidate(). onDraw then
 * draws the centred dial, a copy of the needle rotated by that angle, a button image and the speed
 * text.
 */
package com.zennolin.speedtest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.managers.SharedPreferenceManager;

import java.text.DecimalFormat;

public class SpeedMeter extends View{

	private float max_angle = 0;
	private float max_value = 0;
	private float min_angle = 0;
	/**
	 * -50 degrees is the needle's rest position, which it keeps until a positive value arrives.
	 */
	private float angle_of_deviation = -50;
	private float scale = 0;

	private Bitmap needle;
	private Bitmap meter_bg;
	private Bitmap button_bg;
	private Bitmap meter_center_wheel;
	private Bitmap speed_text_bg;

	private String speed = "0";
	private String unit = "Kbps";
	/**
	 * Formats to at most two decimals with no forced trailing zeros, so 3.5 stays "3.5".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#####.##");
	private Paint paint;
	private Paint paintMbps;

	public SpeedMeter(Context context) {
		super(context);
		unit = SharedPreferenceManager.getSpeedUnit(context);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		// density converts the dp text sizes to pixels: with a density of 2.0, the size 16 becomes
		// 32 px.
		scale = this.getResources().getDisplayMetrics().density;

		paintMbps = new Paint();
		paintMbps.setColor(Color.WHITE);
		paintMbps.setAntiAlias(true);
		paintMbps.setStyle(Paint.Style.FILL);
		paintMbps.setStrokeCap(Paint.Cap.SQUARE);
		paintMbps.setTextSize((int) (13 * scale));
		paint.setTextSize((int) (16 * scale));
		
		needle = BitmapFactory.decodeResource(context.getResources(), R.drawable.needle);
		meter_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.meter);
		button_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.transp);
		speed_text_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.speed_text_bg);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		System.out.println("SpeedMeter.onDraw...."+speed+"   "+paint.measureText(speed));
		
		canvas.drawBitmap(meter_bg, (getWidth() / 2) - meter_bg.getWidth() / 2, (getHeight() / 2) - meter_bg.getHeight() / 2, null);

	
		Matrix matrix = new Matrix();
		matrix.setRotate(angle_of_deviation);

		// A rotated bitmap is built again on every draw, and its bounds grow with the angle, so
		// the offsets use its size rather than the needle's.
		Bitmap rotated_needle = Bitmap.createBitmap(needle, 0, 0, needle.getWidth(), needle.getHeight(), matrix, true);
		canvas.drawBitmap(rotated_needle, getWidth() / 2 - rotated_needle.getWidth()/2.2f, getHeight() / 2 - rotated_needle.getHeight()/2f, null);

		// Placed a tenth of the view height plus the dial height from the top, rather than centred
		// vertically.
		canvas.drawBitmap(button_bg, getWidth() / 2 - button_bg.getWidth() / 2, (getHeight() / 10) +( meter_bg.getHeight()), null);

		if(speed.equalsIgnoreCase("")){
			// An empty speed is drawn as " 0", and the x offset is measured on speed alone,
			// without the prefix.
			canvas.drawText(" 0"+speed, getWidth() / 2 - 	paint.measureText(speed)/2f, paint.getTextSize()+meter_bg.getHeight()/2+meter_bg.getHeight()/5, paint);
		}else{
			canvas.drawText(" "+speed, getWidth() / 2 - 	paint.measureText(speed)/2f, paint.getTextSize()+meter_bg.getHeight()/2+meter_bg.getHeight()/5, paint);
		}
	}

	public void calculateAngleOfDeviation(float value, String speedString) {

		String trimString = decimalFormat.format(AppUtil.convertToDouble(speedString));
		// speed keeps the caller's raw text, and onDraw shows it as it is.
		speed = speedString;
		// value 5120 gives speedval 5, which chooses the band that ends at 5.
		float speedval = value / 1024;
		System.out.println("SpeedMeter.calculateAngleOfDeviation1111111..."+value+"   "+trimString+"   "+speed.length());
		// Piecewise mapping of the scaled speed onto the needle angle
		if (speedval <= 0) {
			angle_of_deviation = -50;
		} else if (speedval > 0 && speedval <= 1) {
			// Slope 27: speedval 0.5 gives -50 + 13.5 = -36.5, and speedval 1 gives -23.
			angle_of_deviation = -50 + (27 * speedval);
		} else if (speedval > 1 && speedval <= 5) {
			// Slope 6: just above 1 the angle is about -21, and at 5 it reaches 3.
			angle_of_deviation = -27 + (6 * speedval);
		} else if (speedval > 5 && speedval <= 10) {
			max_angle = 20;
			max_value = 10;
			min_angle = max_angle / max_value;
			// min_angle is 20 / 10 = 2, so speedval 6 gives 8 + 12 = 20 and speedval 10 gives 28.
			angle_of_deviation = 8 + (min_angle * speedval);
		} else if (speedval > 10 && speedval <= 20) {
			max_angle = 60;
			max_value = 20;
			min_angle = max_angle / max_value;
			// Slope 60 / 20 = 3, so speedval 10 plus a little gives about 40, and speedval 20
			// gives 70.
			angle_of_deviation = 10 + (min_angle * speedval);
		} else if (speedval > 20 && speedval <= 30) {
			max_angle = 70;
			max_value = 20;
			min_angle = max_angle / max_value;
			// Slope 70 / 20 = 3.5, so speedval 20 plus a little gives about 80, and speedval 30
			// gives 115.
			angle_of_deviation = 10 + (min_angle * speedval);
		} else if (speedval > 30 && speedval <= 50) {
			// Slope 35/20 = 1.75, so speedval 30 gives 62.5 + 52.5 = 115 degrees, where the band
			// below ends, and speedval 50 gives 62.5 + 87.5 = 150 degrees.
			max_angle = 35;
			max_value = 20;
			min_angle = max_angle / max_value;
			angle_of_deviation = 62.5f + (min_angle * speedval);
		} else if (speedval > 50 && speedval <= 75) {
			max_angle = 120;
			max_value = 75;
			min_angle = max_angle / max_value;
			// Slope 120 / 75 = 1.6, so speedval 50 gives about 150 and speedval 75 gives 190.
			angle_of_deviation = 70 + (min_angle * speedval);
		} else if (speedval > 75 && speedval <= 100) {
			// Slope 30/25 = 1.2, so speedval 75 gives 100 + 90 = 190 degrees, where the band below
			// ends, and speedval 100 gives 100 + 120 = 220 degrees.
			max_angle = 30;
			max_value = 25;
			min_angle = max_angle / max_value;
			angle_of_deviation = 100 + (min_angle * speedval);
		} else {
			// Above 100 the needle stays at the dial's end.
			angle_of_deviation = 220;
		}
		// Schedules onDraw with the new angle, and must be called on the UI thread.
		invalidate();
	}

}
