/*
 * Builds a cover with a reflection: the image's lower half is flipped vertically, drawn four
 * pixels below the original, and faded by an alpha gradient.
 */
package viva.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Bitmap helpers for covers.
 */
public class BitmapUtil {

	private static final int REFLECTION_GAP = 4;

	/** The image with the lower half of its mirror image, fading out, below it; null for null. */
	public static Bitmap createReflectedImages(Bitmap original) {
		if (original == null) {
			return null;
		}
		int width = original.getWidth();
		int height = original.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// preScale(1, -1) flips the copied rows; for a height of 101 the copy starts at row 50 and
		// is 51 rows tall, so an odd height keeps the middle row.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height - height / 2, matrix, false);
		// For that 101-row image the result is 101 + 4 + 51 = 156 rows tall.
		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflection.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps what is already drawn, scaled by the gradient's alpha, so the gap and
		// reflection fade from alpha 0x70 to fully transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		reflection.recycle();
		return result;
	}
}
