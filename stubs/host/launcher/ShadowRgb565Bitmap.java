package launcher;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * What a phone's Bitmap does and Robolectric's legacy bitmap leaves out: copyPixelsFromBuffer
 * into an RGB_565 bitmap (2 bytes a pixel in native byte order, as a video decoder writes them).
 * Everything else is the legacy bitmap.
 */
@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (getConfig() != Bitmap.Config.RGB_565 || !(src instanceof ByteBuffer)) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ByteBuffer bytes = ((ByteBuffer) src).duplicate().order(ByteOrder.nativeOrder());
        int[] colors = new int[getWidth() * getHeight()];
        if (bytes.remaining() < colors.length * 2) {
            throw new RuntimeException("Buffer not large enough for pixels");
        }
        for (int i = 0; i < colors.length; i++) {
            int p = bytes.getShort() & 0xffff;
            int r = (p >> 11) & 0x1f;
            int g = (p >> 5) & 0x3f;
            int b = p & 0x1f;
            colors[i] = 0xff000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
        }
        setPixels(colors, 0, getWidth(), 0, 0, getWidth(), getHeight());
        src.position(src.position() + colors.length * 2);
    }
}
