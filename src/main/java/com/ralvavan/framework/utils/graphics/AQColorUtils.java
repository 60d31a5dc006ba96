package com.ralvavan.framework.utils.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.ColorUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class AQColorUtils {

    /**
     * Mask for an int to obtain just the RGB components (ignore alpha)
     */
    public static final int RGB_MASK = 0x00FFFFFF;

    /**
     * Alpha component separate from the RGB components.
     */
    public static final int OPAQUE_COMPONENT = 0xFF;
    public static final int TRANSLUCENT_COMPONENT = 0x90;
    public static final int TRANSPARENT_COMPONENT = 0x00;

    public static final int TRANSLUCENT_BLACK = TRANSLUCENT_COMPONENT << 24;
    public static final int TRANSPARENT_BLACK = TRANSPARENT_COMPONENT << 24;
    public static final int OPAQUE_BLACK = OPAQUE_COMPONENT << 24;

    /**
     * Output a random color.
     *
     * @return a random color like {@link Color#rgb(int, int, int)}
     */
    @ColorInt
    public static int getRandomColor() {
        return Color.rgb(RANDOM.nextInt(255), RANDOM.nextInt(255), RANDOM.nextInt(255));
    }

    private static Random RANDOM = new Random();

    /*
     * Force a colorFilter on a {@code Drawable } loaded from drawable, and keeping 9Patch property.
     */
    public static Drawable forceColorFilter(Context context, @ColorInt int color, @DrawableRes int imageResource) {
        Bitmap imageSource = BitmapFactory.decodeResource(context.getResources(), imageResource);
        Bitmap imageDest = Bitmap.createBitmap(imageSource.getWidth(), imageSource.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageDest);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(imageSource, 0f, 0f, paint);
        Drawable drawable;
        byte[] chunk = imageSource.getNinePatchChunk();
        if (chunk != null && chunk.length > 0 && NinePatch.isNinePatchChunk(chunk)) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
            Rect padding = new Rect();
            // Read the padding stored in the serialized nine-patch chunk
            byte wasDeserialized = byteBuffer.get();
            if (wasDeserialized != 0) {
                byteBuffer.get();
                byteBuffer.get();
                byteBuffer.get();
                byteBuffer.getInt();
                byteBuffer.getInt();
                padding.left = byteBuffer.getInt();
                padding.right = byteBuffer.getInt();
                padding.top = byteBuffer.getInt();
                padding.bottom = byteBuffer.getInt();
            }
            drawable = new NinePatchDrawable(context.getResources(), imageDest, chunk, padding, null);
        } else {
            drawable = new BitmapDrawable(context.getResources(), imageDest);
        }
        imageSource.recycle();

        return drawable;
    }

    /**
     * Scale the luminosity to a fact, with a buffered array. Buffered array of float is just an optimization to avoid
     * allocation object and decrease GC time.
     *
     * @param buffer     a buffer intialized to 3 floats.
     * @param colorInput an int including blue, green and red components.
     * @param percent    a float, whick will multiply the luminosity value.
     *
     * @return an int including blue, green and red components, where luminosity was multiplied by the percent.
     */
    public static int scaleLuminosity(float[] buffer, @ColorInt int colorInput, float percent) {
        ColorUtils.colorToHSL(colorInput, buffer);
        // Multiply the luminosity, to make the color more darker or more lighter.
        // Only index == 2 is for luminosity.
        buffer[2] = Math.min(1f, buffer[2] * percent);
        return ColorUtils.HSLToColor(buffer);
    }

    /**
     * Scale the luminosity to a fact.
     *
     * @param colorInput an int including blue, green and red components.
     * @param percent    a float, whick will multiply the luminosity value.
     *
     * @return an int including blue, green and red components, where luminosity was multiplied by the percent.
     */
    public static int scaleLuminosity(@ColorInt int colorInput, float percent) {
        return scaleLuminosity(new float[3], colorInput, percent);
    }

    /**
     * Return a color more lighter or darker, according to the luminosity.
     *
     * @param color an int including blue, green and red components.
     *
     * @return an int including blue, green and red components, with a more shiny luminnosity.
     */
    public static int getActiveColor(@ColorInt int color) {
        // We take the background and change it for be a better color.
        // If the luminosity of the background is light, use a darker color,
        // otherwise use a lighter one.
        double luminosity = ColorUtils.calculateLuminance(color);
        float opacity = luminosity > 0.5 ? 0.6f : 1.4f;
        return scaleLuminosity(color, opacity);
    }

    /**
     * Change ARGB pixel data to it equivalent RGBA.
     *
     * @param argb color in 0xAARRGGBB
     *
     * @return color in 0xRRGGBBAA
     */
    public static int ARGToRGBA(@ColorInt int argb) {
        return (argb << 8 | argb >>> 24);
    }

    /**
     * Change RGBA pixel data to it equivalent ARGB.
     *
     * @param rgba color in 0xRRGGBBAA
     *
     * @return color in 0xAARRGGBB
     */
    public static int RGBAToARGB(@ColorInt int rgba) {
        return (rgba >>> 8 | rgba << 24);
    }

    /**
     * Return a color effiency to take a color in the background.
     * It calculate his luminance and change the vibrancy.
     *
     * @param backgroundColor the color of background, from a image, a texte, etc...
     *
     * @return a effecient color, for a more lighter, darker, or white for a dark background.
     */
    public static int getVibrantColorFromBackground(@ColorInt int backgroundColor) {
        double backgroundLuminance = ColorUtils.calculateLuminance(backgroundColor);
        if (backgroundLuminance > 0.2f) {
            float opacity = backgroundLuminance > 0.5 ? 0.2f : 5f;
            return AQColorUtils.scaleLuminosity(backgroundColor, opacity);
        } else
            return Color.WHITE;
    }

    /**
     * Set alpha value of a color.
     *
     * @param colorWithoutAlpha the color without alpha, it valze could be <b>0xaarrggbb<b>, with aa as 00.
     * @param alpha             an alpha value
     *
     * @return color with correct alpha value
     */
    public static int setColorAlpha(@ColorInt int colorWithoutAlpha, byte alpha) {
        return android.graphics.Color.argb(alpha, android.graphics.Color.red(colorWithoutAlpha), android.graphics.Color.green(colorWithoutAlpha), android.graphics.Color.blue(colorWithoutAlpha));
    }

    /**
     * Check opacity of color.
     *
     * @param color the color with 0 &lt;= alpha &lt;= 255, <b>0xaarrggbb</b>
     *
     * @return true if alpha equals 0xff, or false if it under
     */
    public static boolean isOpaque(@ColorInt int color) {
        int alpha = Color.alpha(color);
        return alpha == OPAQUE_COMPONENT;
    }
}
