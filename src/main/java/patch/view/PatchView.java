/*
 * Implements a two-circle patch tool: the user drags a source circle (first point) and a target
 * circle (second point), and the pixels under the source are blended into the target with a soft
 * circular mask at a chosen radius, hardness and opacity. Touch handlers move the points in view
 * coordinates and keep matching image coordinates, which onTouchUp uses to put the markers back
 * onto the same image content after panning or zooming. updateTexture renders the uncommitted
 * patch into baseBitmap and posts it to the texture view. rotateSecondPoint commits a patch to
 * patchHistory, and applyPatches or applyInBackground replay the history. onWindowFocusChanged
 * must run first, because drawing and rendering rely on the bitmaps and sizes it sets.
 */
package patch.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import app.face.warp.FaceGeometry;
import app.gl.view.PictureTextureView;
import app.image.ImageUtils;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.callback.ValueCallback;
import com.brivolia.touchretouch.history.EditHistory;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.ToastUtil;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.util.FaceMorph;
import com.edmodo.cropper.b.StraightLine;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Keeps three copies of each point: firstPoint/secondPoint are the working view positions, the
 * *ScreenPoint pair is what onDraw paints, and the *ImagePoint pair records the same spots in
 * unzoomed image-area coordinates.
 */
public class PatchView extends TouchView {

    /**
     * Circular clip for the magnifier; it is created in onWindowFocusChanged and rebuilt on each
     * frame.
     */
    private Path previewPath;
    public PatchView(Context context) {
        super(context, null);
    }

    /**
     * True while a touch that began inside either circle is active; it turns on the magnifier in
     * onDraw and is cleared by onTouchEnd and onTouchCancel.
     */
    private boolean dragging;
    /**
     * Offset from the finger to the grabbed circle's centre, so the circle keeps its place
     * relative to the finger instead of jumping under it.
     */
    private float dragOffsetX;
    private float dragOffsetY;

    /**
     * Size of the displayed image at scale 1: the view size minus the texture view's offset on
     * both sides.
     */
    private float usableWidth, usableHeight;

    /**
     * Committed patches; applyPatches replays them in list order, each one on top of the previous
     * result.
     */
    public List<FaceGeometry> patchHistory = new ArrayList<>();
    public List<FaceGeometry> savedPatches = new ArrayList<>();

    /**
     * Reused on every frame to clip the dashed connector.
     */
    private Path clipPath;
    /**
     * Output of renderPatch: it is reset to workBitmap and then receives the patch; baseCanvas
     * draws into it.
     */
    private Bitmap baseBitmap;
    /**
     * Image with every committed patch applied; renderPatch crops its source and target regions
     * from here.
     */
    private Bitmap workBitmap;
    private Bitmap outerCircleBitmap;
    private Bitmap innerCircleBitmap;
    private Bitmap arrowBitmap;
    private Bitmap lineBitmap;
    private Bitmap patchBitmap;
    private PorterDuffXfermode srcInMode;
    private PorterDuffXfermode srcAtopMode;
    /**
     * firstPoint supplies the copied pixels (the geometry origin) and secondPoint is where they
     * land (the target), both in view pixels.
     */
    private PointF firstPoint = new PointF(), secondPoint = new PointF();
    private Paint paint = new Paint(), borderPaint = new Paint(), outlinePaint = new Paint();
    private Matrix transformMatrix = new Matrix();
    private PointF firstImagePoint = new PointF();
    private PointF secondImagePoint = new PointF();
    /**
     * Finger position minus each screen point at touch start, as {first dx, first dy, second dx,
     * second dy}; used to move both markers along with a pan.
     */
    private float[] touchOffsets = new float[4];
    private boolean initialized;
    /**
     * Which top corner the magnifier uses; it flips when the finger enters that corner.
     */
    private boolean leftSide = true;
    private float opacity = 1;
    private float hardness = 0.4f;
    /**
     * Zoom slider value as a percent (0–100), set by setZoom.
     */
    private int zoomValue = 50;

    private Canvas patchCanvas = new Canvas();
    private Canvas baseCanvas = new Canvas();
    private Paint maskPaint = new Paint();
    private ScaleListener scaleListener;
    private float touchX, touchY;
    public boolean showSecondPoint = true;
    /**
     * Hit-test results from onTouchStart; onTouchMove drags the first circle if nearFirst,
     * otherwise the second if nearSecond.
     */
    private boolean nearFirst, nearSecond;
    /**
     * Set to 10 dp and 25 dp in onWindowFocusChanged; setZoom and getZoomPercent keep radius
     * between them.
     */
    private float minRadius, maxRadius;

    public boolean hidden = false;
    /**
     * Circle radius in view pixels at scale 1; it is multiplied by textureView.scale wherever it
     * is drawn on screen.
     */
    public float radius;
    private PointF firstScreenPoint = new PointF(), secondScreenPoint = new PointF();


    /**
     * Makes the drawn markers match the working points; it runs after every programmatic move.
     */
    private void syncPoints(){
        secondScreenPoint.set(secondPoint.x,secondPoint.y);
        firstScreenPoint.set(firstPoint.x,firstPoint.y);
    }

    /**
     * The image edges on screen are the view centre plus translation, plus or minus half the
     * usable size times scale, and the circle's screen radius is v; the point is pushed in so the
     * whole circle stays inside. Example: width 1000, translation 0, usableWidth 800, scale 1,
     * radius 40 gives image edges at 100 and 900, so x stays within 140..860. If the circle is
     * wider than the image, the later check wins.
     */
    private  void clampToBounds(PointF point) {
        float v = radius * textureView.scale;
        if (point.x + v > getWidth() / 2.0f + textureView.getTranslationX() + (usableWidth / 2.0f * textureView.scale)) {
            point.x = getWidth() / 2.0f + textureView.getTranslationX() + (usableWidth / 2.0f * textureView.scale) - v;
        }
        if (point.x - v < getWidth() / 2.0f + textureView.getTranslationX() - (usableWidth / 2.0f * textureView.scale)) {
            point.x = getWidth() / 2.0f + textureView.getTranslationX() - (usableWidth / 2.0f * textureView.scale) + v;
        }
        if (point.y + v > getHeight() / 2.0f + textureView.getTranslationY() + (usableHeight / 2.0f * textureView.scale)) {
            point.y = getHeight() / 2.0f + textureView.getTranslationY() + (usableHeight / 2.0f * textureView.scale) - v;
        }
        if (point.y - v < getHeight() / 2.0f + textureView.getTranslationY() - (usableHeight / 2.0f * textureView.scale)) {
            point.y = getHeight() / 2.0f + textureView.getTranslationY() - (usableHeight / 2.0f * textureView.scale) + v;
        }
    }

    /**
     * Smallest distance from the point to the four on-screen image edges, capped at maxRadius; abs
     * keeps it positive even for a point outside the image. Callers use it as the largest radius
     * that still fits.
     */
    private float distanceToEdge(PointF point) {
        return Math.min(Math.min(Math.min(Math.min(Math.abs(getWidth() / 2.0f + textureView.getTranslationX() + (usableWidth / 2.0f) * textureView.scale - point.x), Math.abs(point.x - (getWidth() / 2.0f + textureView.getTranslationX() - (usableWidth / 2.0f * textureView.scale)))), Math.abs(getHeight() / 2.0f + textureView.getTranslationY() + (usableHeight / 2.0f) * textureView.scale - point.y)), Math.abs(point.y - (getHeight() / 2.0f + textureView.getTranslationY() - (usableHeight / 2.0f * textureView.scale)))), this.maxRadius);
    }

    public void setScaleListener(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    /**
     * Re-renders through updateTexture, which does nothing unless the texture view is marked
     * dirty.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        updateTexture();
    }

    /**
     * Maps value 0..1 linearly onto minRadius..maxRadius, then caps it by both points' edge
     * distances and floors it at minRadius. Example: min 30 px, max 75 px, value 0.4 gives 75 −
     * 0.6 × 45 = 48 px and zoomValue 40. It also hides the second circle's sprite.
     */
    public void setZoom(float value) {
        showSecondPoint = false;
        this.zoomValue = (int) (value * 100);
        radius = maxRadius - (1 - value) * (maxRadius - minRadius);
        radius  = Math.max(Math.min(Math.min(distanceToEdge(secondPoint),distanceToEdge(firstPoint)),radius),minRadius);
        updateTexture();
        invalidate();
    }

    /**
     * Moves the view back to scale 1 and zero translation: both translations animate together for
     * 150 ms, then scale animates for 300 ms. The animating flag blocks touch input until the
     * scale animation ends.
     */
    public void animateReset() {
        animating = true;
        // Single-element arrays hold the starting translation so the lambda below can capture
        // them.
        float[] originX = {this.textureView.translationX};
        float[] originY = {this.textureView.translationY};
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(this.textureView.scale, 1.0f);
        ValueAnimator translationXAnimator = ValueAnimator.ofFloat(this.textureView.translationX, 0.0f);
        ValueAnimator translationYAnimator = ValueAnimator.ofFloat(this.textureView.translationY, 0.0f);
        scaleAnimator.addUpdateListener((valueAnimator) -> {
            // The callbacks call onTouchUp(null), which moves the markers back onto their stored
            // image points without notifying scaleListener.
            this.animateScale(() -> {
                this.onTouchUp(null);
            }, valueAnimator);
        });
        translationXAnimator.addUpdateListener((valueAnimator) -> {
            this.animateTranslationX(valueAnimator);
        });
        translationYAnimator.addUpdateListener((valueAnimator) -> {
            this.animateTranslationY(originX, originY, () -> {
                this.onTouchUp(null);
            }, valueAnimator);
        });
        scaleAnimator.setDuration(300L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{translationXAnimator, translationYAnimator});
        animatorSet.setDuration(150L);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scaleAnimator.start();
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Touch input is re-enabled and the preview is rendered again at the final scale.
                animating = false;
                PatchView.this.updateTexture();
            }
        });
    }



    /**
     * Rebuilds workBitmap from the history's current bitmap, then replays patchHistory. needLoad
     * true is the background path and skips the texture update; false refreshes the on-screen
     * preview.
     */
    public void applyPatches(boolean needLoad) {
        Bitmap bitmap = EditHistory.instance.getCurrentBitmap();
        BitmapUtil.recycleBitmap(workBitmap);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = EditHistory.instance.getCurrentBitmap();
        }
        if (bitmap == null || bitmap.isRecycled()) {

            ToastUtil.show(R.string.error, Toast.LENGTH_SHORT);
            return;
        }
        // A mutable ARGB_8888 copy, so the history bitmap itself is never painted on.
        workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (FaceGeometry geometry : patchHistory) {
            Bitmap patchBitmap = renderPatch(geometry,needLoad);
            BitmapUtil.recycleBitmap(workBitmap);
            // renderPatch returns the shared baseBitmap, which the next call overwrites, so each
            // result is copied into workBitmap and the next patch then builds on it.
            workBitmap = patchBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (!needLoad) {
            updateTexture();
        }
    }

    /**
     * Works only when the texture view is marked dirty and initialisation has run; the flag is
     * cleared first, so later calls do nothing until it is set again. The current uncommitted
     * patch is rendered over workBitmap and handed to the texture view on its handler thread,
     * which is skipped if there is no handler. Exceptions are logged.
     */
    public void updateTexture() {
        try {
            if (((PictureTextureView) this.textureView).dirty && initialized) {
                ((PictureTextureView) this.textureView).dirty = false;
                FaceGeometry faceWarp = createPatch();

                Bitmap readable = renderPatch(faceWarp,false);
                PictureTextureView textureView = (PictureTextureView) this.textureView;

                Runnable runnable = () -> {  textureView.replaceBitmap(readable); } ;

                if (textureView.handler != null) {
                    textureView.handler.post(runnable);
                }
                invalidate();
            }
        } catch (Exception e) {
            Log.e("updateTexture", e.getMessage());
        }

    }

    /**
     * Direction from b to a in degrees, normalised to [0, 360). Example: a = (0,10), b = (0,0)
     * gives atan2(10, 0) = 90.
     */
    public float angleBetween(PointF a, PointF b) {
        float v = (float) Math.toDegrees(Math.atan2(a.y - b.y, a.x - b.x));
        if (v < 0) v += 360;
        return v;
    }

    /**
     * Packs the current state into FaceGeometry fields: hardness, opacity, radius, and the view
     * zoom as viewScale; renderPatch and computeRegion read them back.
     */
    public FaceGeometry createPatch() {
        FaceGeometry geometry = new FaceGeometry();
        // Copies are stored so later moves of the working points do not change patches already
        // saved in the history.
        geometry.setOrigin(new PointF(firstPoint.x,firstPoint.y));
        geometry.setTarget(new PointF(secondPoint.x,secondPoint.y));
        // The texture centre and the current scale let computeRegion map these view points to
        // bitmap pixels, even when the patch is replayed at another zoom.
        geometry.setAnchor(new PointF(textureView.centerX,textureView.centerY));
        geometry.setHardness(hardness);
        geometry.setOpacity(opacity);
        geometry.setRadius(radius);
        geometry.setViewScale(textureView.scale);
        return geometry;
    }

    /**
     * Clamps radius into [minRadius, min(edge distances, maxRadius)] as a side effect, then gives
     * it as a percent of the distance from the view centre to the nearest image edge (also capped
     * at maxRadius). Example: radius 48 with that distance at 75 gives 64.
     */
    public int getZoomPercent() {
        radius  = Math.max(Math.min(Math.min(Math.min(distanceToEdge(secondPoint),distanceToEdge(firstPoint)),radius),maxRadius),minRadius);
        float maxDistance = distanceToEdge(new PointF(getWidth() / 2.0f, getHeight() / 2.0f));
        return (int) (radius * 100 / maxDistance);
    }

    /**
     * Draws the markers, the dashed connector, the arrow and, while dragging, the magnifier. Each
     * circle sprite is centred on its point and then scaled about that point so its width equals
     * 2·radius·scale. Example: a 100 px sprite with radius 40 at scale 1.5 is scaled by 1.2.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        paint.setColor(0xFFFFFFFF);
        if(hidden) return;
        float spriteRadius = radius * textureView.scale;
        transformMatrix.setTranslate(firstScreenPoint.x - innerCircleBitmap.getWidth() / 2.0f, firstScreenPoint.y - innerCircleBitmap.getHeight() / 2.0f);
        transformMatrix.postScale(spriteRadius * 2.0f / innerCircleBitmap.getWidth(), spriteRadius * 2.0f / innerCircleBitmap.getHeight(), firstScreenPoint.x, firstScreenPoint.y);
        c.drawBitmap(innerCircleBitmap, transformMatrix, paint);

        if(showSecondPoint) {
            spriteRadius = radius * textureView.scale;
            transformMatrix.setTranslate(secondScreenPoint.x - outerCircleBitmap.getWidth() / 2.0f, secondScreenPoint.y - outerCircleBitmap.getHeight() / 2.0f);
            transformMatrix.postScale(spriteRadius * 2.0f / outerCircleBitmap.getWidth(), spriteRadius * 2.0f / outerCircleBitmap.getHeight(), secondScreenPoint.x, secondScreenPoint.y);
            c.drawBitmap(outerCircleBitmap, transformMatrix, paint);
        }

        // Dashed connector between the two circles, drawn outside both of them
        c.save();
        clipPath.reset();
        // INVERSE_WINDING keeps only the area outside both circles; the second circle is padded by
        // 6 dp, so the dashes stop short of its ring.
        clipPath.setFillType(FillType.INVERSE_WINDING);
        clipPath.addCircle(firstScreenPoint.x, firstScreenPoint.y, radius * textureView.scale, Direction.CCW);
        clipPath.addCircle(secondScreenPoint.x, secondScreenPoint.y, radius * textureView.scale + DisplayUtil.dpToPx(6), Direction.CCW);
        c.clipPath(clipPath);
        float angle = angleBetween(firstScreenPoint, secondScreenPoint);
        float h = lineBitmap.getHeight();

        float distanceTo = (float) Math.sqrt(Math.pow(firstScreenPoint.x - secondScreenPoint.x, 2) + Math.pow(firstScreenPoint.y - secondScreenPoint.y, 2));
        // One dash for every h pixels of distance, stepping from the first point toward the
        // second, because angleBetween points from second to first and both cosine and sine are
        // negated. Example: distance 250 and h 20 give 12 dashes, at 20 to 240 px.
        for (int i = 0; i < (int) (distanceTo / h); i++) {
            float x = (float) (-Math.cos(Math.PI * angle / 180) * h * (i + 1) + firstScreenPoint.x);
            float y = (float) (-Math.sin(Math.PI * angle / 180) * h * (i + 1) + firstScreenPoint.y);
            transformMatrix.setTranslate(x - lineBitmap.getWidth() / 2.0f, y - lineBitmap.getHeight() / 2.0f);
            // Each dash is rotated about its own centre by the line angle plus 90°.
            transformMatrix.postRotate(angle + 90, x, y);
            c.drawBitmap(lineBitmap, transformMatrix, paint);
        }
        c.restore();
        // The arrow is drawn only when the circles do not overlap on screen, that is, when the
        // centres are more than one diameter apart.
        if (ImageUtils.getDistance(firstScreenPoint, secondScreenPoint) > radius * 2.0f * textureView.scale) {
            // Intersections of the connecting line with the second circle; the arrow goes on the one nearer the first point
            PointF bitmapPoint = firstScreenPoint;
            PointF screenPoint = secondScreenPoint;
            float intercept = radius * textureView.scale;
            StraightLine line = new StraightLine(bitmapPoint, screenPoint);
            PointF[] pointFS = new PointF[2];
            // Putting y = m·x + c into (x − sx)² + (y − sy)² = r² gives (1 + m²)x² + 2(c·m − sy·m
            // − sx)x + sx² + (c − sy)² − r² = 0, which is coefA, coefB and coefC. A negative
            // discriminant falls back to the points above and below the centre. A horizontal line
            // uses the points left and right, and a line without slope uses the points above and
            // below.
            if (line.hasSlope()) {
                if (line.slope != 0) {
                    float coefA = (float) (1.0f + Math.pow(line.slope, 2));
                    float coefB = 2 * (line.yIntercept * line.slope - (screenPoint.y) * line.slope - screenPoint.x);
                    float coefC = (float) ((Math.pow(screenPoint.x, 2)) + (Math.pow(line.yIntercept - screenPoint.y, 2)) - (Math.pow(intercept, 2)));
                    float discriminant = (float) (Math.pow(coefB, 2) - (4 * coefA * coefC));
                    if (discriminant < 0) {
                        pointFS[0] = new PointF(screenPoint.x, screenPoint.y - intercept);
                        pointFS[1] = new PointF(screenPoint.x, screenPoint.y + intercept);
                    } else {
                        float intersectX = (float) ((-coefB + Math.sqrt(discriminant)) / (coefA * 2.0f));
                        pointFS[0] = new PointF(intersectX, intersectX * line.slope + line.yIntercept);
                        intersectX = (float) ((-coefB - Math.sqrt(discriminant)) / (coefA * 2.0f));
                        pointFS[1] = new PointF(intersectX, intersectX * line.slope + line.yIntercept);
                    }
                } else {
                    pointFS[0] = new PointF(screenPoint.x - intercept, screenPoint.y);
                    pointFS[1] = new PointF(screenPoint.x + intercept, screenPoint.y);
                }
            } else {
                pointFS[0] = new PointF(screenPoint.x, screenPoint.y - intercept);
                pointFS[1] = new PointF(screenPoint.x, screenPoint.y + intercept);
            }
            PointF arrowPoint = ImageUtils.getDistance(pointFS[0], firstScreenPoint) < ImageUtils.getDistance(pointFS[1], firstScreenPoint) ? pointFS[0] : pointFS[1];
            transformMatrix.setTranslate(arrowPoint.x, arrowPoint.y);
             angle = angleBetween(firstScreenPoint, secondScreenPoint);
            // Rotated about the intersection point by the line angle minus 45°; it shrinks when
            // zoomed out but never grows when zoomed in.
            transformMatrix.postRotate(angle - 45, arrowPoint.x, arrowPoint.y);
            if (textureView.scale < 1.0f) {
                transformMatrix.postScale(textureView.scale, textureView.scale, arrowPoint.x, arrowPoint.y);
            }
            c.drawBitmap(arrowBitmap, transformMatrix, paint);
        }

        if(dragging) {
            // Magnified preview of the area under the second point, shown in a top corner
            try {
                int spriteRadius2 = DisplayUtil.dpToPx(100.f);
                int spriteMargin = DisplayUtil.dpToPx(17.f);
                float bmpWidth = EditHistory.instance.getCurrentBitmap().getWidth();
                float bmpHeight = EditHistory.instance.getCurrentBitmap().getHeight();
                float shownWidth = getWidth() - textureView.offsetX * 2;
                float shownHeight = getHeight() - textureView.offsetY * 2;

                // factW and factH are bitmap pixels per displayed view pixel at scale 1; left/top
                // is the second point in bitmap pixels. Example: bitmap width 2000, shown width
                // 1000 (factW 2), centreX 540, point x 640, scale 2 give left = 1000 − (−100)·2/2
                // = 1100.
                float factW = bmpWidth / shownWidth;
                float factH = bmpHeight / shownHeight;
                float left = bmpWidth / 2 - (textureView.centerX - secondPoint.x) * factW / textureView.scale;
                float top = bmpHeight / 2 - (textureView.centerY - secondPoint.y) * factH / textureView.scale;
                // The crop side is four radii (two diameters) in bitmap pixels, capped by
                // baseBitmap's smaller side.
                float sourceSize = Math.min(radius * factW * 4, Math.min(baseBitmap.getWidth(), baseBitmap.getHeight()));
                float leftOffset = 0;
                float topOffset = 0;
                // These four checks keep the square crop inside the bitmap and record how far it
                // was shifted; the drawn preview is later offset by the same amount, scaled to
                // preview size.
                if (left + sourceSize / 2 > bmpWidth) {
                    leftOffset = bmpWidth - sourceSize / 2 - left;
                    left = bmpWidth - sourceSize / 2;
                }
                if (top + sourceSize / 2 > bmpHeight) {
                    topOffset = bmpHeight - sourceSize / 2 - top;
                    top = bmpHeight - sourceSize / 2;
                }
                if (left < sourceSize / 2) {
                    leftOffset = sourceSize / 2 - left;
                    left = sourceSize / 2;
                }
                if (top < sourceSize / 2) {
                    topOffset = sourceSize / 2 - top;
                    top = sourceSize / 2;
                }
                Bitmap patchBitmap;

                // Cropped from baseBitmap, so the magnifier shows the currently rendered patch.
                patchBitmap = Bitmap.createBitmap(baseBitmap, (int) (left - sourceSize / 2), (int) (top - sourceSize / 2), (int) sourceSize, (int) sourceSize);

                // The magnifier is 125 dp across: 1.25 times the 100 dp sprite size.
                float toSize = spriteRadius2 * 1.25f;
                final Bitmap bitmap = BitmapUtil.scaleBitmap(patchBitmap, toSize, toSize);
                int previewSize = (int) toSize;
                this.transformMatrix.reset();
                int spriteSize = DisplayUtil.dpToPx(100.f);
                int spriteMargin2 = DisplayUtil.dpToPx(17.f);
                // When the finger enters the 117 dp square of the corner in use, the preview moves
                // to the other top corner so it does not sit under the finger.
                if (leftSide && touchX < spriteSize + spriteMargin2 && touchY < spriteSize + spriteMargin2) {
                    leftSide = !leftSide;
                } else if (!leftSide && touchX > getWidth() - spriteSize - spriteMargin2 && touchY < spriteSize + spriteMargin2) {
                    leftSide = !leftSide;
                }
                int previewLeft;
                if (!leftSide) {
                    previewLeft = getWidth() - previewSize - spriteMargin;
                    transformMatrix.postTranslate(getWidth() - previewSize - spriteMargin, spriteMargin);
                } else {
                    transformMatrix.postTranslate(spriteMargin, spriteMargin);
                    previewLeft = spriteMargin;
                }
                this.transformMatrix.postTranslate(leftOffset * 1.0f / sourceSize * previewSize * 1.25f, topOffset * 1.0f / sourceSize * previewSize * 1.25f);

                c.save();

                previewPath.reset();
                previewPath.addCircle(previewLeft + previewSize / 2.0f, spriteMargin + previewSize / 2.0f, previewSize / 2.0f, Direction.CW);
                // Clipped to a circle, painted black behind the image so the clamped crop leaves
                // no gaps, then given a white ring drawn with outlinePaint.
                c.clipPath(previewPath);
                c.drawColor(0xFF000000);
                c.drawBitmap(bitmap, transformMatrix, paint);
                c.drawPath(previewPath,outlinePaint);
                c.restore();
                // The scaled preview is made anew on every frame, so it is recycled here.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }catch (Exception e) {
            }
        }
    }

    /**
     * One-time setup on the first focus gain, when the view size is known. The radius starts
     * halfway between min and max and is capped at half the smaller usable side. The second point
     * starts five radii right of and below the view centre and is then clamped. initialized is set
     * before the first render, which is posted 300 ms later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!this.initialized && hasWindowFocus) {
            srcInMode = new PorterDuffXfermode(Mode.SRC_IN);
            srcAtopMode = new PorterDuffXfermode(Mode.SRC_ATOP);
            this.setWillNotDraw(false);
            this.clipPath = new Path();
            this.paint.setAntiAlias(true);
            // A copy of the antialiased paint, given a 3 dp stroke.
            this.borderPaint = new Paint(this.paint);
            this.borderPaint.setStrokeWidth(DisplayUtil.dpToPx(3));
            this.minRadius = DisplayUtil.dpToPx(10);
            this.maxRadius = DisplayUtil.dpToPx(25);
            radius = maxRadius - (maxRadius - minRadius) * 0.5f;
            showSecondPoint = true;
            firstPoint.set(getWidth() / 2.0f, getHeight() / 2.0f);
            secondPoint.set(firstPoint.x + radius * 5, firstPoint.y + radius * 5);
            syncPoints();
            arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.patch_arrows);
            innerCircleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.patch_circle1);
            outerCircleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.patch_circle2);
            lineBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.patch_line);
            usableWidth = getWidth() - textureView.offsetX * 2;
            usableHeight = getHeight() - textureView.offsetY * 2;
            radius = Math.min(Math.min(usableWidth, usableHeight) / 2.0f, radius);
            maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
            maskPaint.setAntiAlias(true);
            maskPaint.setFilterBitmap(true);
            // Both start as copies of the history's current bitmap; baseCanvas paints into
            // baseBitmap until applyInBackground or resetPatchState replaces it.
            baseBitmap = EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
            workBitmap = EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
            baseCanvas= new Canvas(baseBitmap);
            this.invalidate();
            this.initialized = true;
            this.postDelayed(this::updateTexture, 300);

            this.outlinePaint = new Paint();
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(DisplayUtil.dpToPx(3)*2);
            outlinePaint.setColor(0xFFFFFFFF);
            previewPath = new Path();


            clampToBounds(secondPoint);
            syncPoints();
            invalidate();
        }
    }

    /**
     * Maps a view point to a rectangle in bitmap pixels, {left, top, width, height},
     * 2·radius·factW by 2·radius·factH, using the anchor and scale saved in the geometry. The
     * centre is clamped so the box stays inside the bitmap, and left/top are floored at 0.
     * Example: bitmap 2000×1500, shown 1000×750 (fact 2), radius 50, point on the anchor at scale
     * 1 give centre 1000, left 900, width 200.
     */
    public int[] computeRegion(FaceGeometry geometry, PointF pointF, boolean needLoad) {
        float bmpWidth = EditHistory.instance.getCurrentBitmap().getWidth();
        float bmpHeight = EditHistory.instance.getCurrentBitmap().getHeight();

        float shownWidth = getWidth() - textureView.offsetX * 2;
        float shownHeight = getHeight() - textureView.offsetY * 2;
        float patchRadius = geometry.getRadius();
        float factW = bmpWidth / shownWidth;
        float factH = bmpHeight / shownHeight;
        int halfX = (int) (bmpWidth / 2 - (geometry.getAnchor().x - pointF.x) * factW / geometry.getViewScale());
        int halfY = (int) (bmpHeight / 2 - (geometry.getAnchor().y - pointF.y) * factH / geometry.getViewScale());
        if (halfX + geometry.getRadius() * factW > bmpWidth) {
            halfX = (int) (bmpWidth - patchRadius * factW);
        }
        if (halfY + patchRadius * factH > bmpHeight) {
            halfY = (int) (bmpHeight - patchRadius * factH);
        }
        if (halfX < patchRadius * factW) {
            halfX = (int) (patchRadius * factW);
        }
        if (halfY < patchRadius * factH) {
            halfY = (int) (patchRadius * factH);
        }
        float factorX = 1.0f;

        if (!needLoad) {
            factorX = (float) EditHistory.instance.getCurrentBitmap().getWidth() / EditHistory.instance.getCurrentBitmap().getWidth();
        }
        final int left = (int) (halfX - patchRadius * factW);
        final int top = (int) (halfY - patchRadius * factH);
        final float diameter = patchRadius * 2;
        final int regionWidth = (int) (factW * diameter);
        final int regionHeight = (int) (diameter * factH);

        final int centerX = (int) ((regionWidth / 2 + left) / factorX);
        final int centerY = (int) ((regionHeight / 2 + top) / factorX);
        final int scaledWidth = (int) (regionWidth / factorX);
        final int scaledHeight = (int) (regionHeight / factorX);
        return new int[] {Math.max(centerX - scaledWidth/2,0), Math.max(centerY - scaledHeight/2,0), scaledWidth, scaledHeight};
    }

    /**
     * Resets baseBitmap to workBitmap, crops the origin and target regions, passes both to
     * FaceMorph.seamlessClone with a Mat's native handle and reads the result back from that Mat.
     * The result is masked by a blurred circle and drawn onto baseBitmap at the target. It returns
     * the shared baseBitmap, which is unchanged if either bitmap is invalid.
     */
    public Bitmap renderPatch(FaceGeometry geometry, boolean needLoad) {
        try {
            if ( !BitmapUtil.isValidBitmap(workBitmap) || baseBitmap == null  || baseBitmap.isRecycled() ) {
                return baseBitmap;
            }
            baseBitmap.eraseColor(0);
            baseCanvas.drawBitmap(workBitmap, 0, 0, paint);
            int[] region = computeRegion(geometry,  geometry.getOrigin(), needLoad);
            Bitmap originRegionBitmap = Bitmap.createBitmap(workBitmap, region[0], region[1],region[2],region[3]);
            boolean last = true;
            region = computeRegion(geometry, geometry.getTarget(), needLoad);
            // Extra border around the target region, used only when it fits inside the image
            int delow = (int) (region[2] * 0.1f);
            Bitmap destRegionBitmap;
            if (region[0] - delow > 0 &&region[0] - delow + region[2] + delow * 2<baseBitmap.getWidth() && region[1] - delow > 0&&region[1] - delow + region[3] + delow * 2< baseBitmap.getHeight()) {
                destRegionBitmap = Bitmap.createBitmap(workBitmap, region[0] - delow, region[1] - delow, region[2] + delow * 2, region[3] + delow * 2);
            } else {
                destRegionBitmap = Bitmap.createBitmap(workBitmap, region[0], region[1],region[2],region[3]);
                last = false;
            }
            Mat mask = new Mat();
            FaceMorph.seamlessClone(destRegionBitmap, originRegionBitmap, mask.nativeObj);

            Bitmap patchBitmap = Bitmap.createBitmap(mask.cols(), mask.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mask, patchBitmap);
            mask.release();
            // If the result's width differs from the target crop, it is resized to a square whose
            // side is the origin width, plus the margin when one is used.
            if (patchBitmap.getWidth() != destRegionBitmap.getWidth()) {

                    patchBitmap = BitmapUtil.scaleBitmap(patchBitmap, last ? originRegionBitmap.getWidth() + delow * 2 : originRegionBitmap.getWidth(), last ? originRegionBitmap.getWidth() + delow * 2 : originRegionBitmap.getWidth());
            }

            // The field, not the local result, receives the composite; it is transparent and as
            // large as the target crop.
            this.patchBitmap = Bitmap.createBitmap(region[2] + (last?delow * 2:0), region[3] + (last?delow * 2:0), Bitmap.Config.ARGB_8888);
            this.patchBitmap.eraseColor(0x00000000);
            this.patchCanvas.setBitmap(this.patchBitmap);

            this.maskPaint.setXfermode(null);
            this.maskPaint.setMaskFilter(null);
            this.maskPaint.setAlpha(255);
            float patchHardness = geometry.getHardness();
            int width = destRegionBitmap.getWidth();
            // Soft-edged circular mask
            Paint paint = new Paint();
            // Blur radius = radius × hardness × 0.13, so it grows with hardness. The 0.001 floor
            // keeps it positive, which BlurMaskFilter needs. Example: radius 48, hardness 0.4 give
            // about 2.5 px.
            paint.setMaskFilter(new BlurMaskFilter(Math.max((geometry.getRadius() * patchHardness) * 0.13f, 0.001f), BlurMaskFilter.Blur.NORMAL));
            Bitmap createBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            float half = width / 2.0f;
            // The circle is inset by the margin, leaving the margin ring for the blur to fade
            // into.
            canvas.drawCircle(half, half, half - (last?delow:0), paint);
            this.patchCanvas.drawBitmap(createBitmap, 0.0f, 0.0f, null);

            // SRC_IN keeps the blended pixels only where the circle mask was drawn. Alpha is opacity
            // × 100 + 155, so opacity 1 gives 255 and opacity 0 gives 155.
            this.maskPaint.setXfermode(this.srcInMode);
            this.maskPaint.setMaskFilter(null);
            float patchOpacity = geometry.getOpacity();
            this.maskPaint.setAlpha((int) (patchOpacity * 100) + 155);
            this.patchCanvas.drawBitmap(patchBitmap, 0.0f, 0.0f, this.maskPaint);



            region  = computeRegion(geometry, geometry.getTarget(), needLoad);
            this.maskPaint.setXfermode(this.srcAtopMode);
            // Drawn back at the target position, shifted up and left by the margin when the
            // enlarged crop was used.
            baseCanvas.drawBitmap(this.patchBitmap, region[0] - (last?delow:0), region[1] - (last?delow:0), null);

            BitmapUtil.recycleBitmap(originRegionBitmap);
            BitmapUtil.recycleBitmap(patchBitmap);
            BitmapUtil.recycleBitmap(destRegionBitmap);


        } catch (Exception e) {
            Log.e("getPatchBitmap", e.getMessage());
        }
        return baseBitmap;
    }


     /**
      * Inverse of toScreenPoint: removes translation and scale, giving coordinates from the
      * displayed image's top-left at scale 1. Example: width 1000, usableWidth 800, translation 0,
      * scale 2, x 600 give 400 − (500 − 600)/2 = 450, and toScreenPoint(450) gives 600 again.
      */
     public PointF toImagePoint(PointF pointF) {
        float x2 = usableWidth / 2.0f - (getWidth() / 2.0f + textureView.getTranslationX() - pointF.x) / textureView.scale;
        float y2 = usableHeight / 2.0f - (getHeight() / 2.0f + textureView.getTranslationY() - pointF.y) / textureView.scale;

        return new PointF(x2, y2);
    }

    public PointF toScreenPoint(PointF imagePoint) {
        float x_screen2 = getWidth() / 2.0f + textureView.getTranslationX() - (usableWidth / 2.0f - imagePoint.x) * textureView.scale;
        float y_screen2 = getHeight() / 2.0f + textureView.getTranslationY() - (usableHeight / 2.0f - imagePoint.y) * textureView.scale;
        return new PointF(x_screen2, y_screen2);
    }

    /**
     * Runs applyInBackground as a ThreadHelper background task; the callback is called from within
     * that task.
     */
    public void applyAsync(ValueCallback<Bitmap> callback) {
        ThreadHelper.runBackground(() -> {
            applyInBackground(callback);
        });
    }

    /**
     * Replaces both bitmaps from the history, rebinds baseCanvas and replays only the committed
     * patches, without a texture update. It passes workBitmap to the callback, or null if any
     * exception occurs.
     */
    public void applyInBackground(ValueCallback<Bitmap> callback) {
        try {
            BitmapUtil.recycleBitmap(baseBitmap);
            BitmapUtil.recycleBitmap(workBitmap);
            baseBitmap = EditHistory.instance.getCurrentBitmap().copy(EditHistory.instance.getCurrentBitmap().getConfig(), true);
            baseCanvas.setBitmap(baseBitmap);
            applyPatches(true);
            callback.accept(workBitmap);
        } catch (Exception e) {
            callback.accept(null);
        }

    }

    /**
     * Commits the current patch, then turns the second point 30° about the first; with y pointing
     * down this appears clockwise. Example: first (500,500), second (600,500) give about (586.6,
     * 550). The point is clamped, and all committed patches are replayed with a preview refresh.
     */
    public void rotateSecondPoint() {
        patchHistory.add(createPatch());
        Matrix matrix = new Matrix();
        matrix.postRotate(30f, firstPoint.x, firstPoint.y);
        float[] array = {secondPoint.x, secondPoint.y};

        matrix.mapPoints(array);
        secondPoint.x = array[0];
        secondPoint.y = array[1];
        clampToBounds(secondPoint);
        syncPoints();
        invalidate();
        applyPatches(false);
    }

    /**
     * Starts over from the history's current bitmap and moves the points back to their default
     * layout. Refreshing the image points keeps a later onTouchUp from moving the markers back to
     * their old places.
     */
    public void resetPatchState() {
        baseBitmap = EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        workBitmap = EditHistory.instance.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        baseCanvas = new Canvas(baseBitmap);
        usableWidth = getWidth() - textureView.offsetX * 2;
        usableHeight = getHeight() - textureView.offsetY * 2;
        firstPoint.set((getWidth() / 2.0f), (getHeight() / 2.0f));
        secondPoint.set((firstPoint.x + radius * 5),(firstPoint.y + radius * 5));
        radius = Math.min(Math.min(usableWidth, usableHeight) / 2.0f, radius);
        clampToBounds(secondPoint);
        syncPoints();
        invalidate();

        secondImagePoint.set(toImagePoint(secondPoint));
        firstImagePoint.set(toImagePoint(firstPoint));
        showSecondPoint = true;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
        updateTexture();
    }

    /**
     * Hit-tests both circles with radius × max(scale, 1), so the touch area never shrinks below
     * radius when zoomed out. If both circles are hit, the first wins: its drag offset is written
     * last, and onTouchMove checks nearFirst first. The second circle's sprite stays hidden until
     * the touch is cancelled or a view reset shows it again.
     */
    @Override
    protected boolean onTouchStart(float x, float y) {
        if (animating) return false;
        pressed = true;
        showSecondPoint = false;
        touchX = x;
        touchY = y;
        nearFirst = ImageUtils.getDistance(new PointF(x, y), firstPoint) < radius * Math.max(textureView.scale, 1);
        nearSecond = ImageUtils.getDistance(new PointF(x, y), secondPoint) < radius * Math.max(textureView.scale, 1);
        secondScreenPoint.set(secondPoint.x,secondPoint.y);
        firstScreenPoint.set(firstPoint.x,firstPoint.y);
        // Kept so a pan can move the drawn markers by the same amount as the finger.
        touchOffsets[0] = x - firstScreenPoint.x;
        touchOffsets[1] = y - firstScreenPoint.y;
        touchOffsets[2] = x - secondScreenPoint.x;
        touchOffsets[3] = y - secondScreenPoint.y;
        // The image positions are saved before the gesture, so onTouchUp can map them back after a
        // pan or zoom.
        this.secondImagePoint.set(toImagePoint(secondPoint));
        this.firstImagePoint.set(toImagePoint(firstPoint));

        if (nearSecond) {
            dragging = true;
            pressed = false;
            dragOffsetX = secondPoint.x - x;
            dragOffsetY = secondPoint.y - y;
        }
        if (nearFirst) {
            dragging = true;
            pressed = false;
            dragOffsetX = firstPoint.x - x;
            dragOffsetY = firstPoint.y - y;
        }
        invalidate();
        return false;
    }

    /**
     * A drag moves the grabbed point, clamps it, updates its image point and re-renders.
     * Otherwise, when zoomed (scale more than 0.01 away from 1) and panning is enabled, only the
     * drawn markers follow the finger; the working points are reset in onTouchUp.
     */
    @Override
    protected void onTouchMove(float x, float y) {
        if (animating) return;
        touchX = x;
        touchY = y;
        if (nearFirst) {
            final float tmp_x = x + dragOffsetX;
            final float tmp_y = y + dragOffsetY;
            firstPoint.set(tmp_x, tmp_y);
            firstScreenPoint.set(x + dragOffsetX, y + dragOffsetY);
            clampToBounds(firstPoint);
            clampToBounds(firstScreenPoint);
            firstImagePoint.set(toImagePoint(firstPoint));
            updateTexture();
            invalidate();
        } else if (nearSecond) {
            final float tmp_x = x + dragOffsetX;
            final float tmp_y = y + dragOffsetY;
            secondPoint.set(tmp_x, tmp_y);
            secondScreenPoint.set(x + dragOffsetX, y + dragOffsetY);
            clampToBounds(secondPoint);
            clampToBounds(secondScreenPoint);
            secondImagePoint.set(toImagePoint(secondPoint));
            updateTexture();
            invalidate();
        } else if (Math.abs(textureView.scale - 1.0) > 0.01 && panEnabled) {
            firstScreenPoint.x = x - touchOffsets[0];
            firstScreenPoint.y = y - touchOffsets[1];
            secondScreenPoint.x = x - touchOffsets[2];
            secondScreenPoint.y = y - touchOffsets[3];
            invalidate();
        }
    }

    /**
     * Ends the drag, which hides the magnifier on the next draw.
     */
    @Override
    protected boolean onTouchEnd(MotionEvent ev) {
        dragging = false;
        invalidate();
        return true;
    }

    /**
     * scaleListener is notified only for real touch events; a null event comes from animateReset.
     * Both points are then recomputed from their image points so the markers stay on the same
     * image content.
     */
    @Override
    protected void onTouchUp(MotionEvent ev) {
        if (ev != null && scaleListener != null) {
            scaleListener.onScale(textureView.scale);
        }
        final PointF firstScreen = toScreenPoint(firstImagePoint);
        final PointF secondScreen = toScreenPoint(secondImagePoint);
        firstPoint.set(firstScreen);
        secondPoint.set(secondScreen);
        syncPoints();
        invalidate();
    }

    /**
     * Shows the second circle again, takes the working points from the drawn markers and
     * re-renders after 100 ms.
     */
    @Override
    protected void onTouchCancel(float x, float y) {
        showSecondPoint = true;
        dragging = false;
        firstPoint.set(firstScreenPoint.x, firstScreenPoint.y);
        secondPoint.set(secondScreenPoint.x, secondScreenPoint.y);
        postDelayed(()->{updateTexture(); }, 100);
        invalidate();
    }

    /**
     * Recycles the work, base, patch and arrow bitmaps.
     */
    public void recycleBitmaps() {
        BitmapUtil.recycleBitmap(this.workBitmap);
        BitmapUtil.recycleBitmap(this.baseBitmap);
        BitmapUtil.recycleBitmap(this.patchBitmap);
        BitmapUtil.recycleBitmap(this.arrowBitmap);

    }

    /**
     * Receives textureView.scale when a touch ends.
     */
    public interface ScaleListener {
        void onScale(float scale);
    }

}
