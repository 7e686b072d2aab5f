/*
 * Checks the texture coordinates for the unrotated quad under each flip. It also checks that
 * GlUtils.flipMatrix, applied to the plain coordinates, gives the vertically flipped ones.
 */
package com.brivolia.touchretouch.opengl.filter2;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import com.brivolia.touchretouch.opengl.core.GlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureRotationUtilTest {

    /**
     * On the GlUtils quad (-1,-1), (1,-1), (-1,1), (1,1) each flip mirrors its axis, and the flip
     * matrix turns t into 1 - t as the vertical flip does.
     */
    @Test
    public void flipsMirrorTheirAxisAndTheFlipMatrixMatchesTheVerticalFlip() {
        // Pairs are (s, t) for each quad vertex in GlUtils order. A horizontal flip swaps s
        // between 0 and 1, and a vertical flip swaps t.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1},
                TextureRotationUtil.getTextureCoords(ImageRotation.NORMAL, false, false), 0f);
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 1, 0, 1},
                TextureRotationUtil.getTextureCoords(ImageRotation.NORMAL, true, false), 0f);
        float[] vertical = TextureRotationUtil.getTextureCoords(ImageRotation.NORMAL, false, true);
        assertArrayEquals(new float[]{0, 1, 1, 1, 0, 0, 1, 0}, vertical, 0f);

        float[] normal = TextureRotationUtil.getTextureCoords(ImageRotation.NORMAL, false, false);
        float[] mapped = new float[4];
        for (int i = 0; i < normal.length; i += 2) {
            // Each (s, t) is treated as the point (s, t, 0, 1). For the first vertex, (0, 0) must
            // map to (0, 1), the vertical array's first pair.
            Matrix.multiplyMV(mapped, 0, GlUtils.flipMatrix, 0, new float[]{normal[i], normal[i + 1], 0, 1}, 0);
            assertArrayEquals(new float[]{vertical[i], vertical[i + 1]}, new float[]{mapped[0], mapped[1]}, 1e-6f);
        }
    }
}
