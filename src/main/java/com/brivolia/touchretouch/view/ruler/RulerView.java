/*
 * Horizontal tick ruler the user drags, drawing unitCount + 1 ticks with a long one every fifth
 * and reporting the value under the view centre through RulerListener. Content moves through a
 * Scroller: touch moves chain zero-duration scrolls from the scroller's final x, computeScroll
 * applies that x with scrollTo, and on release snapToNearest pulls the ruler back inside its
 * range. On the first draws the tick x positions are fed to RulerHelper, which then centres the
 * initial label.
 */
package com.brivolia.touchretouch.view.ruler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RulerView extends View implements RulerHost {
  private RulerListener listener;
  private RulerHelper rulerHelper;
  private VelocityTracker velocityTracker;
  private Paint textPaint, linePaint;
  private Scroller scroller;
  /**
   * -1 marks the margins and maxScroll as not yet read from the layout params.
   */
  private int contentWidth, leftMargin = -1, rightMargin = -1, maxScroll = -1;
  private boolean isDragging = false;
  private boolean isWaitingToSnap = false;
  private int scopeMin = -45, scopeMax = 45;

  private int lineWidth = dpToPx(1.5f);
  private int tickSpacing = dpToPx(8f);
  private int minorTickLength = dpToPx(16f);
  private int majorTickLength = dpToPx(20f);
  float lastTouchX;
  private int baseOffset = dpToPx(0.5f);

  DecimalFormat decimalFormat;

  private Rect tickRect;

  private int dpToPx(float dp) {
    Resources resources = getContext().getResources();
    float density = resources.getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  /**
   * Starts from the scroller's final position rather than its current one, so back-to-back calls
   * add up even while an animation is running.
   */
  private void startScroll(int dx, int dy, int duration) {
    scroller.startScroll(
        scroller.getFinalX(),
        scroller.getFinalY(),
        dx, dy,
        duration
    );
  }

  public RulerView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    dpToPx(14f);

    rulerHelper = new RulerHelper(this);

    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(dpToPx(10f));
    textPaint.setColor(Color.parseColor("#cccccc"));
    textPaint.setTextAlign(Paint.Align.CENTER);

    linePaint = new Paint();
    linePaint.setAntiAlias(true);
    linePaint.setStrokeWidth(lineWidth);
    linePaint.setStyle(Paint.Style.FILL);
    linePaint.setColor(Color.parseColor("#ffffff"));

    decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));

    tickRect = new Rect();

    // 惯性滑动方案
    scroller = new Scroller(context);

    // 速率计算方案
    velocityTracker = VelocityTracker.obtain();

    ViewConfiguration configuration = ViewConfiguration.get(context);
    configuration.getScaledMinimumFlingVelocity();

  }

  /**
   * Converts the scroll into the content x under the view centre, asks the helper for overshoot,
   * and animates back over 300 ms. The listener hears only when a correction happens, getting the
   * label with ".0" appended, for example "-45.0".
   */
  public void snapToNearest() {
    int currentX = scroller.getFinalX();

    int centerPointX = rulerHelper.getCenterX() + currentX;

    int offset = rulerHelper.getSnapOffset(centerPointX);

    if (offset != 0) {
      scroller.startScroll(
          scroller.getFinalX(),
          scroller.getFinalY(),
          -offset, 0,
          300
      );
      invalidate();

      if (listener != null) {
        listener.onValueChanged(rulerHelper.getCurrentText() + ".0");
      }
    }
  }

  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {

      // 滚动到达目标且两个标志都成立时再次对齐
      if (
         scroller.getCurrX() == scroller.getFinalX()  // 已经到达目标
         && isDragging
         && isWaitingToSnap
      ) {
        isDragging = false;
        isWaitingToSnap = false;
        snapToNearest();
      }

      // Applying the current x and invalidating keeps frames coming until computeScrollOffset
      // reports the animation finished.
      scrollTo(scroller.getCurrX(), 0);
      invalidate();
    }

    super.computeScroll();
  }

  public void setCurrentText(String text) {
    rulerHelper.setCurrentText(text);
  }

  /**
   * Content width is unitCount * (tickSpacing + lineWidth); at density 2 that is 18 * (16 + 3) =
   * 342 px for 18 units.
   */
  public void setScope(int rangeMin, int rangeMax, int step) {
    rulerHelper.setRange(rangeMin, rangeMax, step);
    scopeMin = rangeMin;
    scopeMax = rangeMax;
    int unitCount = rulerHelper.getUnitCount();
    contentWidth = unitCount * tickSpacing + unitCount * lineWidth;
    Log.e("RulerView", "setScope: " + unitCount);
    invalidate();
  }

  public void setListener(RulerListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
    super.onDetachedFromWindow();
  }


  /**
   * Takes a pixel distance and scrolls by its negation over 300 ms; postInvalidate lets this run
   * from any thread.
   */
  public void fling(int velX) {
    startScroll(-velX, 0, 300);
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Nothing is drawn until setScope yields at least one unit.
    if (rulerHelper.getUnitCount() <= 0) return;

    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

    // 获取左右 margin
    if (leftMargin == -1 || maxScroll == -1) {
      if (marginLayoutParams != null) {
        leftMargin = marginLayoutParams.leftMargin;
        rightMargin = marginLayoutParams.rightMargin;
      }
      maxScroll = contentWidth - getWidth() + leftMargin + rightMargin;
      rulerHelper.setCenterX(getWidth() / 2);
    }

    for (int i = 0; i <= rulerHelper.getUnitCount(); i++) {

      // 每 5 格为长刻度
      boolean isLongTick = i % 5 == 0;

      // Ticks are placed in content coordinates at i * (lineWidth + tickSpacing) + leftMargin;
      // scrollTo shifts them on screen.
      tickRect.left = i * lineWidth + i * tickSpacing + leftMargin;
      tickRect.top = (
          isLongTick ?
              getMeasuredHeight() - majorTickLength - baseOffset :
              getMeasuredHeight() - minorTickLength - baseOffset
      );
      tickRect.right = tickRect.left + lineWidth;
      tickRect.bottom = tickRect.top + (isLongTick ? majorTickLength : minorTickLength);


      // Positions are reported only until the helper has one per label.
      if (!rulerHelper.isReady()) {
        rulerHelper.addPosition(tickRect.left);
      }



      // 刻画
      canvas.drawRect(tickRect, linePaint);


      tickRect.setEmpty();
    }
  }

  /**
   * Width is always the spec size; height becomes 54 dp under AT_MOST and the spec size otherwise.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 调用父类的 onMeasure 来进行测量
    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int measureHeight = dpToPx(54);
    int measureHeightSize = MeasureSpec.getSize(heightMeasureSpec);
    int measureWidthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    if (heightMode == MeasureSpec.AT_MOST) {
      // 如果高度是 WRAP_CONTENT，允许高度为 dpToPx(54)
      measureHeightSize = measureHeight;
    }

    setMeasuredDimension(measureWidthSize, measureHeightSize);

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    velocityTracker.addMovement(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        //按下时中断惯性滑动
        scroller.forceFinished(true);
        // 重置标志和操作
        isDragging = false;
        isWaitingToSnap = false;

        lastTouchX = event.getX();

        // 回调
        if (listener != null) {
          listener.onDragStateChanged(true);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        isDragging = false;
        float currentX = event.getX();
        float deltaX = currentX - lastTouchX;

        // The scroll moves opposite to the finger, so content follows it: dragging right 10 px
        // lowers the scroll x by 10.
        startScroll((int)-deltaX, 0, 0);
        invalidate();

        // 获取当前滚动的中心位置
        int currentScrollX = scroller.getFinalX();

        // View centre expressed in content coordinates.
        int centerPointX = rulerHelper.getCenterX() + currentScrollX;


        // -1 and -2 mark the left and right ends, reported as the range minimum and maximum.
        int offset = rulerHelper.getOffsetAt(centerPointX);

        if (offset == -1) {
          if (listener != null) listener.onValueChanged(String.valueOf((float) scopeMin));
        } else if (offset == -2) {
          if (listener != null) listener.onValueChanged(String.valueOf((float) scopeMax));
        } else {

          // Adds the fraction of the tick gap to the selected label. With step 1, ticks 20 px
          // apart, label "-40" and offset 5, the result is -40 + 0.25 = -39.75, which formats to
          // "-39.8".
          float offsetValue = ((float) offset / rulerHelper.getStepSize() + (float) Integer.parseInt(rulerHelper.getCurrentText()));

          if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
          }


          String offsetText = decimalFormat.format(offsetValue);

          // Caches the centre x under this value so setCurrentText can scroll back to it later.
          if (rulerHelper.labelPositions != null && !rulerHelper.labelPositions.containsKey(offsetText)) {
            rulerHelper.labelPositions.put(offsetText, centerPointX);
          }
          //通知当前刻度值
          if (listener != null) {
            listener.onValueChanged(offsetText);
          }
        }

        lastTouchX = currentX;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Marks the drag as ended before snapping immediately.
        isDragging = true;
        isWaitingToSnap = false;

        // 回调 拖拽结束
        if (listener != null) {
          listener.onDragStateChanged(false);
        }
        // 立即对齐
        snapToNearest();

        break;
    }
    // Every event is consumed, so the ruler keeps receiving the rest of the gesture.
    return true;
  }


}
