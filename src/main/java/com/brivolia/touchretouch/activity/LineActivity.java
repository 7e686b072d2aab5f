/*
 * Lets the user pick a photo, shows a processed copy of it, and draws one line over it by touch.
 * onChoose asks for storage permissions and then opens the album with request code 1001.
 * onActivityResult decodes the returned path to fit the container, sizes the line overlay to the
 * image's aspect-fitted bounds, and runs the native spotLines pass on a background thread before
 * posting the output to the image view. Stroke callbacks from the touch view are mapped into
 * overlay coordinates by mapToImage, which depends on imageBounds and on the image view's current
 * translation and scale. The zoom, pan-with-snap and reset helpers give the image view and the
 * line overlay the same transform so they stay aligned.
 */
package com.brivolia.touchretouch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivolia.touchretouch.databinding.ActivityLineBinding;
import com.brivolia.touchretouch.history.ThreadHelper;
import com.brivolia.touchretouch.support.DisplayUtil;
import com.brivolia.touchretouch.support.PermissionHelper;
import com.brivolia.touchretouch.support.DisplayRect;
import com.prilaren.hotdl.gleffect.jni.RetouchJniUtil;

public class LineActivity extends Activity {

    ActivityLineBinding binding;

    private Bitmap resultBitmap;

    private PermissionHelper permissionRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLineBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A stroke's start sets the line's first point and its finish sets the end point, so the
        // line is drawn only once a stroke ends.
        binding.touchView.strokeStartListener = this::onStrokeStart;
        binding.touchView.strokeFinishListener = this::onStrokeFinish;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the current image and bounds unchanged.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1001:
                // 将结果转化为 Bitmap 对象
                resultBitmap = app.image.ImageUtils.decodeScaledBitmap(data.getStringExtra("result"), binding.container.getWidth(), binding.container.getHeight(), true);

                Log.d("LineActivity", "resizeViewSize: 图片大小  "
                        + resultBitmap.getWidth() + "  " + resultBitmap.getHeight());

                // 重新调整显示图片框的大小，大小调整为图片的比例
                imageBounds = app.image.ImageUtils.fitRect(
                        binding.container.getWidth(),
                        binding.container.getHeight(),
                        resultBitmap.getWidth() * 1f /
                                resultBitmap.getHeight()
                );
                // The overlay takes the fitted rectangle's integer size and is centred, so its
                // shape follows the image's aspect ratio inside the container.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageBounds.wInt(), imageBounds.hInt());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                binding.lineDrawView.setLayoutParams(params);

                // The native pass writes into a new ARGB_8888 bitmap of the decoded size, and the
                // result is posted back because views may only be changed on the UI thread.
                ThreadHelper.runBackground(() -> {
                    Bitmap bitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    RetouchJniUtil.spotLines(resultBitmap, bitmap);

                    runOnUiThread(() -> {
                        binding.imageView.setImageBitmap(bitmap);
                    });
                });

                break;
            default:
                break;
        }
    }

    /**
     * Fitted display rectangle of the loaded image. It stays null until a picture is loaded, and
     * until then mapToImage returns points unchanged.
     */
    private DisplayRect imageBounds;

    private void onStrokeStart(PointF pointF) {
        PointF p = mapToImage(this, new PointF(pointF.x, pointF.y));
        binding.lineDrawView.setStartPoint(p);
    }

    private void onStrokeFinish(PointF pointF, PointF pointF1) {
        // Only the stroke's second point is used, as the line's end.
        PointF p = mapToImage(this, new PointF(pointF1.x, pointF1.y));
        binding.lineDrawView.setEndPoint(p);
    }

    /**
     * Example at scale 2 with no translation, bounds x 50 and width 400: x 300 becomes 250, then
     * 50 after centring, then 2*400/2+50 = 450, then 450/2 = 225. At scale 1 the same input gives
     * 250, which is just the offset from the bounds' left edge.
     */
    static PointF mapToImage(LineActivity activity, PointF pointF) {

        PointF newPoint = pointF;
        if (activity.imageBounds != null) {
            // 进行坐标转换
            // bitmap 的中心点是 width/2, height/2

            newPoint = new PointF(pointF.x, pointF.y);

            // 首先，将原点换到左上角
            newPoint.x -= activity.imageBounds.x;
            newPoint.y -= activity.imageBounds.y;

            // 然后，将原点换到中心
            newPoint.x -= activity.imageBounds.width / 2f;
            newPoint.y -= activity.imageBounds.height / 2f;

            // 考虑偏移量
            newPoint.x -= activity.binding.imageView.getTranslationX();
            newPoint.y -= activity.binding.imageView.getTranslationY();

            newPoint.x = (float) (activity.binding.imageView.getScaleX() * activity.imageBounds.width / 2.0 + newPoint.x);
            newPoint.y = (float) (activity.binding.imageView.getScaleY() * activity.imageBounds.height / 2.0 + newPoint.y);

            newPoint.x /= activity.binding.imageView.getScaleX();
            newPoint.y /= activity.binding.imageView.getScaleY();
        }
        return newPoint;
    }

    static void applyZoom(LineActivity activity, float addition) {
        // The new scale is relative to the image view's current X scale, so 1.0 plus 0.25 gives
        // 1.25, applied to both axes of both views.
        float scale = activity.binding.imageView.getScaleX() + addition;
        activity.binding.lineDrawView.setScaleX(scale);
        activity.binding.lineDrawView.setScaleY(scale);
        activity.binding.imageView.setScaleX(scale);
        activity.binding.imageView.setScaleY(scale);
    }

    // 移动并且处理吸附；返回 2 表示纵向吸附，1 表示仅横向吸附，0 表示未吸附
    static int translateWithSnap(LineActivity activity, float dx, float dy) {

        // 首先进行位移
        float tx = activity.binding.imageView.getTranslationX() + dx;
        float ty = activity.binding.imageView.getTranslationY() + dy;

        // 做吸附判断，判断中心点是否和图片框中心点相距 10dp 之内
        final float centerX = activity.binding.container.getWidth() / 2; // 图片框中心点X坐标
        final float centerY = activity.binding.container.getHeight() / 2; // 图片框中心点Y坐标
        final float threshold = DisplayUtil.dpToPx(10f);

        // The halves use integer division, so a width of 1081 contributes 540.
        final float nx = activity.binding.imageView.getLeft() + activity.binding.imageView.getWidth() / 2 + tx;  // 移动后图片中心点X坐标
        final float ny = activity.binding.imageView.getTop() + activity.binding.imageView.getHeight() / 2 + ty; // 移动后图片中心点Y坐标

        int result = 0;

        if (Math.abs(nx - centerX) < threshold) {
            // This translation puts the image centre exactly on the container centre.
            tx = centerX - activity.binding.imageView.getWidth() / 2 - activity.binding.imageView.getLeft();
            result = 1;
        }

        // The vertical check runs last, so when both axes snap the result is 2.
        if (Math.abs(ny - centerY) < threshold) {
            ty = centerY - activity.binding.imageView.getHeight() / 2 - activity.binding.imageView.getTop();
            result = 2;
        }
        // 最后一起进行移动
        activity.binding.imageView.setTranslationX(tx);
        activity.binding.imageView.setTranslationY(ty);

        activity.binding.lineDrawView.setTranslationX(tx);
        activity.binding.lineDrawView.setTranslationY(ty);
        return result;
    }

    public void onReset(View view) {
        binding.imageView.setTranslationX(0);
        binding.imageView.setTranslationY(0);
        binding.imageView.setScaleX(1f);
        binding.imageView.setScaleY(1f);

        binding.lineDrawView.setTranslationX(0);
        binding.lineDrawView.setTranslationY(0);
        binding.lineDrawView.setScaleX(1f);
        binding.lineDrawView.setScaleY(1f);
    }

    public void onChoose(View view) {
        // The helper is built once and reused. Its callback opens the album with request code
        // 1001, which onActivityResult handles.
        if (permissionRequester == null) {
            permissionRequester = new PermissionHelper(
                    this,
                    (enabled) -> {
                        Intent intent = new Intent(this, com.brivolia.touchretouch.activity.AlbumActivity.class);
                        intent.putExtra("activityType", "LineActivity");
                        startActivityForResult(intent, 1001);
                    }
            );
        }
        permissionRequester.requestPermissions(
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and results are forwarded, and nothing happens if no request has
        // been made yet.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, grantResults);
        }
    }
}
