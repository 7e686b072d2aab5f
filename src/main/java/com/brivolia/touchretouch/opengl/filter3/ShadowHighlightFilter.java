/*
 * Builds a tone curve from the shadows and highlights settings, samples it into a one-row lookup
 * texture, and binds that texture to unit 1 for the shadow/highlight shader. setIntensity writes
 * one of the two settings, chosen by setChannel, and marks the filter dirty. The next draw moves
 * knots 1 and 3 of a five-knot curve and interpolates the knots with a Catmull-Rom spline
 * parameterised by distance raised to 0.375, or it emits a straight ramp when the curve is the
 * identity. It then uploads the samples. The texture id is kept across draws and deleted in
 * onDestroy.
 */
package com.brivolia.touchretouch.opengl.filter3;

import android.opengl.GLES20;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.opengl.filter2.BaseFilter;
import com.brivolia.touchretouch.opengl.core.GlUtils;

import app.text.TextBuilder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class ShadowHighlightFilter extends BaseFilter {
   private static final String FRAGMENT_SHADER = GlUtils.loadShaderSource(R.raw.filter_shadowhighlight_fs);
   private int channel = 0;
   /**
    * Sample density per unit of x: a segment spanning 0.25 of the input range gets about 250
    * samples.
    */
   private int curveSamples = 1000;
   /**
    * Knot x positions in [0,1]; the settings move entries 1 and 3.
    */
   private float[] curveInputs = new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F};
   private float[] curveOutputs = new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F};
   private int highlightsLocation;
   private int inputTexture2Location;
   private int knotCount = curveInputs.length;
   private int shadowsLocation;
   private List<Float> sampleInputs = new ArrayList<>();
   private List<Float> sampleOutputs = new ArrayList<>();
   public float shadows = -1.0F;
   public float highlights = -1.0F;
   private int textureId = 0;
   private int floatTextureLevel = 2;
   private boolean dirty = true;

   public ShadowHighlightFilter() {
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}", FRAGMENT_SHADER);
      this.highlights = 0.5F;
      this.shadows = 0.5F;
   }

   // Phantom control point placed just outside the end knot (x0, y0), on the line towards (x, y).
   private float[] computeTangent(float x, float y, float x0, float y0) {
      float dx = x - x0;
      float outerX = x0 - 0.01F * dx;
      // For the start knot dx is positive and the point lands left of x0; knots x0=0 and x=0.25
      // give outerX=-0.0025. For the end-knot call dx is negative (0.75 - 1 = -0.25), so outerX is
      // 1.0025 and y0 is used unchanged.
      return new float[]{outerX, dx > 1.0E-5F ? TextBuilder.computeValue(outerX, x0, (y - y0) / dx, y0) : y0};
   }

   // Knot parameter: previous value plus the distance between the two points raised to 0.375.
   private float accumulateArcLength(float start, float fromX, float fromY, float toX, float toY) {
      double dx2 = Math.pow((double)(toX - fromX), 2.0D);
      // From (0,0) to (0.25,0.25) the distance is about 0.3536, and 0.3536^0.375 is about 0.677,
      // which is added to start.
      return (float)(Math.pow(Math.sqrt(Math.pow((double)(toY - fromY), 2.0D) + dx2), (double)0.375F) + start);
   }

   private float curveValue(float value, float base, float range, float span) {
      // value/span is clamped to [0,1]. With span 0.5, shadows 0.25 gives 0.5, and shadows - 0.5
      // stays below 0 and clamps to 0 until shadows passes 0.5.
      float amount = Math.min(1.0F, Math.max(value / span, 0.0F));
      return TextBuilder.computeValue(1.0F, amount, base, range * amount);
   }

   @Override
   public void onDestroy() {
      int[] textures = new int[]{this.textureId};
      // GL ignores name 0 in glDeleteTextures, so calling this before any upload deletes nothing.
      // Resetting to 0 makes the next dirty draw generate a new texture.
      GLES20.glDeleteTextures(1, textures, 0);
      this.textureId = 0;
   }

   @Override
   protected void onDrawArraysPre() {
      if (this.dirty) {
         if (this.textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glUniform1i(this.inputTexture2Location, 1);
         }

         this.shadows = this.shadows;
         this.highlights = this.highlights;
         GLES20.glUniform1f(this.shadowsLocation, this.shadows);
         GLES20.glUniform1f(this.highlightsLocation, this.highlights);
         this.sampleInputs.clear();
         this.sampleOutputs.clear();
         // Two chained curveValue calls split the shadows range at 0.5. The first covers shadows 0
         // to 0.5, and the second starts from that result and covers shadows 0.5 to 1.
         this.curveInputs[1] = this.curveValue(this.shadows, 0.21F, 0.25F, 0.5F);
         this.curveInputs[1] = this.curveValue(this.shadows - 0.5F, this.curveInputs[1], 0.3F, 0.5F);
         this.curveOutputs[1] = this.curveValue(this.shadows, 0.15F, 0.25F, 0.5F);
         this.curveOutputs[1] = this.curveValue(this.shadows - 0.5F, this.curveOutputs[1], 0.45F, 0.5F);
         // The highlights x knot uses one call over span 1.0, while its y knot below is chained
         // over two halves like the shadows knot.
         this.curveInputs[3] = this.curveValue(this.highlights, 0.71F, 0.79F, 1.0F);
         this.curveOutputs[3] = this.curveValue(this.highlights, 0.59F, 0.75F, 0.5F);
         this.curveOutputs[3] = this.curveValue(this.highlights - 0.5F, this.curveOutputs[3], 0.87F, 0.5F);

         // The curve is the identity when every knot maps onto itself and it spans [0, 1].
         boolean identity = true;
         for(int i = 0; i < this.knotCount; ++i) {
            // Any single knot whose x and y differ by 9e-6 or more makes the curve non-identity.
            if (Math.abs(this.curveInputs[i] - this.curveOutputs[i]) >= 9.0E-6D) {
               identity = false;
            }
         }

         if (this.curveInputs[0] != 0.0F || this.curveInputs[this.knotCount - 1] != 1.0F) {
            identity = false;
         }

         float[] inputs = this.curveInputs;
         // This runs after the identity test, so nudging the second knot off x=0 changes only the
         // sampling, not the identity decision.
         if (inputs[0] == 0.0F && inputs[1] == 0.0F) {
            inputs[1] = 0.01F;
         }

         inputs = this.curveInputs;
         if (inputs[0] == 1.0F && inputs[1] == 1.0F) {
            inputs[0] = 0.99F;
         }

         if (!identity) {
            int samples = this.curveSamples;
            int knots = this.knotCount;
            float[] xs = this.curveInputs;
            float[] ys = this.curveOutputs;
            // Phantom points beyond each end give the first and last segments a fourth control
            // point.
            float[] startTangent = this.computeTangent(xs[1], ys[1], xs[0], ys[0]);
            float[] endTangent = this.computeTangent(xs[knots - 2], ys[knots - 2], xs[knots - 1], ys[knots - 1]);
            int lastKnot = knots - 1;

            // Catmull-Rom interpolation of each segment between neighbouring knots.
            for(int segment = 0; segment < lastKnot; ++segment) {
               int next = segment + 1;
               // The width times curveSamples is rounded, with a floor of 2: width 0.25 gives 250,
               // and width 0.001 gives 1.5, truncated to 1 and raised to 2.
               int steps = Math.max((int)((xs[next] - xs[segment]) * samples + 0.5D), 2);
               float p0x = segment == 0 ? startTangent[0] : xs[segment - 1];
               float p0y = segment == 0 ? startTangent[1] : ys[segment - 1];
               float p1x = xs[segment];
               float p1y = ys[segment];
               float p2x = xs[next];
               float p2y = ys[next];
               boolean lastSegment = segment == lastKnot - 1;
               float p3x = lastSegment ? endTangent[0] : xs[segment + 2];
               float p3y = lastSegment ? endTangent[1] : ys[segment + 2];
               // t0 is fixed at 0 and t1..t3 accumulate from it, so the spline parameter for this
               // segment runs from t1 to t2.
               float t1 = this.accumulateArcLength(0.0F, p0x, p0y, p1x, p1y);
               float t2 = this.accumulateArcLength(t1, p1x, p1y, p2x, p2y);
               float t3 = this.accumulateArcLength(t2, p2x, p2y, p3x, p3y);
               float segmentLength = t2 - t1;
               // t advances from t1 by step for i = 1..steps-2, so interior samples stop one step
               // short of t2, and p2 is added explicitly after the loop.
               float step = segmentLength / steps;
               this.sampleInputs.add(p1x);
               this.sampleOutputs.add(p1y);
               // A flat segment at 0 or 1 keeps y exactly at that bound, with x advanced from p1x
               // by the parameter step and stopped before p2x.
               if (p1y == p2y && (p1y == 0.0F || p1y == 1.0F)) {
                  for(int i = 1; i < steps - 1; ++i) {
                     float x = i * step + p1x;
                     if (x >= p2x) {
                        break;
                     }

                     this.sampleInputs.add(x);
                     this.sampleOutputs.add(p1y);
                  }
               } else {
                  for(int i = 1; i < steps - 1; ++i) {
                     // The A points blend neighbouring knots linearly in t, the B points blend
                     // pairs of A points, and the final sample blends B1 and B2 by where t lies
                     // between t1 and t2.
                     float t = i * step + t1;
                     float d01 = t1 - 0.0F;
                     float a1w0 = (t1 - t) / d01;
                     float tFrom0 = t - 0.0F;
                     float a1w1 = tFrom0 / d01;
                     float a1x = a1w1 * p1x + a1w0 * p0x;
                     float a1y = a1w1 * p1y + a1w0 * p0y;
                     float tTo2 = t2 - t;
                     float a2w1 = tTo2 / segmentLength;
                     float tFrom1 = t - t1;
                     float a2w2 = tFrom1 / segmentLength;
                     float a2x = a2w2 * p2x + a2w1 * p1x;
                     float a2y = a2w2 * p2y + a2w1 * p1y;
                     float tTo3 = t3 - t;
                     float d23 = t3 - t2;
                     float a3w2 = tTo3 / d23;
                     float a3w3 = (t - t2) / d23;
                     float d02 = t2 - 0.0F;
                     float b1w1 = tTo2 / d02;
                     float b1w2 = tFrom0 / d02;
                     float d13 = t3 - t1;
                     float b2w2 = tTo3 / d13;
                     float b2w3 = tFrom1 / d13;
                     // At t = t1 every weight reduces so that A1, A2 and B1 all equal p1 and the
                     // result is exactly p1. This keeps the interior samples continuous with the
                     // explicitly added knots.
                     this.sampleInputs.add(((a3w3 * p3x + a3w2 * p2x) * b2w3 + a2x * b2w2) * a2w2
                             + (b1w2 * a2x + a1x * b1w1) * a2w1);
                     this.sampleOutputs.add(a2w2 * (b2w3 * (a3w3 * p3y + a3w2 * p2y) + b2w2 * a2y)
                             + a2w1 * (b1w2 * a2y + b1w1 * a1y));
                  }
               }

               this.sampleInputs.add(p2x);
               this.sampleOutputs.add(p2y);
            }
         } else {
            // The identity curve is a straight ramp of curveSamples + 1 outputs (0, 0.001, ...,
            // 1.0), and sampleInputs is left empty.
            float step = 1.0F / this.curveSamples;

            for(int i = 0; i <= this.curveSamples; ++i) {
               this.sampleOutputs.add(i * step);
            }
         }

         // Curve lookup texture: one RGBA texel per sample, value in the red channel.
         int dataLength = this.sampleOutputs.size() * 4;
         float[] data = new float[dataLength];

         for(int i = 0; i < this.sampleOutputs.size(); ++i) {
            int base = i * 4;
            data[base] = this.sampleOutputs.get(i);
            data[base + 1] = 0.0F;
            data[base + 2] = 0.0F;
            data[base + 3] = 1.0F;
         }

         int texture = this.textureId;
         if (texture <= 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            // Linear filtering with no mipmaps and edge clamping lets the non-power-of-two width
            // be used under OpenGL ES 2.0. Sampling between texels blends neighbouring curve
            // values.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
         } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
         }

         if (this.floatTextureLevel >= 3) {
            FloatBuffer floatBuffer = ByteBuffer.allocateDirect(dataLength * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            floatBuffer.put(data);
            ((Buffer) floatBuffer).position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, 34842, dataLength / 4, 1, 0, GLES20.GL_RGBA, GLES20.GL_FLOAT, floatBuffer);
         } else {
            byte[] bytes = new byte[dataLength];

            for(int i = 0; i < dataLength; ++i) {
               // Values are truncated to 0..255: 0.5 becomes 127 and 1.0 becomes 255, which is
               // stored in a signed byte as -1 but read by GL as unsigned 255.
               bytes[i] = (byte)((int)(data[i] * 255.0F));
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(dataLength * 2).order(ByteOrder.nativeOrder());
            byteBuffer.put(bytes);
            ((Buffer) byteBuffer).position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, dataLength / 4, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
         }

         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
         // Rebinding on unit 1 after the upload leaves inputImageTexture2 sampling the fresh curve
         // for this draw.
         if (this.textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glUniform1i(this.inputTexture2Location, 1);
         }

         this.dirty = false;
      }

   }

   @Override
   public void createProgram() {
      super.createProgram();
      this.highlightsLocation = GLES20.glGetUniformLocation(this.getProgram(), "uHighlights");
      this.shadowsLocation = GLES20.glGetUniformLocation(this.getProgram(), "uShadows");
      this.inputTexture2Location = GLES20.glGetUniformLocation(this.getProgram(), "inputImageTexture2");
   }

   @Override
   public void onInitialized() {
   }

   public void setChannel(int channel) {
      this.channel = channel;
   }

   public void setIntensity(int progress) {
      int channel = this.channel;
      // Channel 0 sets highlights and channel 1 sets shadows. Any other channel changes neither
      // but still marks the filter dirty.
      if (channel == 0) {
         this.highlights = this.interpolate(progress, 0.0F, 1.0F);
      } else if (channel == 1) {
         this.shadows = this.interpolate(progress, 0.0F, 1.0F);
      }

      this.dirty = true;
   }
}
