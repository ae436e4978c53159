/*
 * Holds one generator whose code field is replaced on every createBitmap call. getCode therefore
 * returns the code of the most recent image, or an empty string before the first one. The image is
 * 100 by 40 pixels with four characters in random dark colours at slightly varying heights.
 */
package com.ixsatec.hyapp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The captcha the screens check locally: a random code of four letters and digits, drawn as an
 * image.
 */
public class CreateCode {
	private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
	private static CreateCode instance;
	private final Random random = new Random();
	private String code = "";

	/**
	 * Synchronized so that two first calls at the same time still create only one instance.
	 */
	public static synchronized CreateCode getInstance() {
		if (instance == null) {
			instance = new CreateCode();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(28);
		paint.setFakeBoldText(true);
		for (int i = 0; i < code.length(); i++) {
			// Each channel is below 150, which keeps every character dark against the white
			// background.
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// The characters start at x = 10, 32, 54 and 76, all inside the 100-pixel width.
			// Baselines fall between 28 and 35, inside the 40-pixel height.
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 22, 28 + random.nextInt(8), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
