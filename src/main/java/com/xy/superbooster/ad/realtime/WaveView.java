/*
 * Draws a filled wave that scrolls sideways. onMeasure fixes the geometry once and lays out points
 * a quarter wavelength apart. A Timer task fires every 10 ms and posts to refreshHandler, which
 * moves every point 0.9 px right, resets heights and invalidates. onDraw then joins the points
 * with quadratic curves and closes the shape along the bottom. After one wavelength of travel, the
 * points snap back to their start.
 */
package com.xy.superbooster.ad.realtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.xy.superbooster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WaveView extends View {
    /* 振幅*/
    private float amplitude = 20.0f;
    /*波长*/
    private float wavelength = 100.0f;
    /*View 宽度*/
    private int viewWidth;
    /*View 高度*/
    private int viewHeight;
    /*偏移量*/
    private float waveOffset;
    /*波点集合*/
    private List<WavePoint> points;
    /*画笔*/
    private Paint paint;
    /*波纹路径*/
    private Path path;
    /*Timer*/
    private Timer timer;
    /*计数器*/
    private WaveTask waveTask;
    /*标记是否已测量过尺寸*/
    private boolean measured = false;
    /* 波纹水位高度 */
    private float waterLevel;
    /* 波纹进度条 */
    private float phase;  //波偏移量
    /*起始高度，默认高度相同*/
    private float baseLevel = 0;

    public WaveView(Context context) {
        super(context);

        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void resetWaves() {
        // Puts each point back at the x that onMeasure gave it. The height pattern repeats every
        // four points, which is one wavelength, so the shape looks nearly the same after the jump.
        waveOffset = -wavelength;
        for (int i = 0; i < points.size(); i++) {
            points.get(i).setX((i * wavelength / 4) - wavelength);
        }
    }

    private void initPaint() {
        points = new ArrayList<>();
        timer = new Timer();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.xy_3ab531));
        path = new Path();
    }

    private void startTimer() {
        // Cancels any running task first, so repeated calls leave only one task posting every 10
        // ms. A timer dropped in onDetachedFromWindow is recreated below.
        if (waveTask != null) {
            waveTask.cancel();
            waveTask = null;
        }
        if (timer == null) {
            timer = new Timer();
        }

        waveTask = new WaveTask(refreshHandler);
        timer.schedule(waveTask, 0, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /* 开始画 */
        path.reset();
        // Even-indexed points are curve ends and odd-indexed points are their control points. With
        // 9 points, quadTo ends at points 2, 4, 6 and 8, which leaves i at 8 for the closing edge.
        path.moveTo(points.get(0).getX(), points.get(0).getY());
        int i = 0;
        for (; i < points.size() - 2; i = i + 2) {
            path.quadTo(points.get(i + 1).getX(), points.get(i + 1).getY(),
                    points.get(i + 2).getX(), points.get(i + 2).getY());
        }
        // Drops from the last point to the bottom edge, then runs back to waveOffset, which always
        // equals the first point's x. Closing the path fills the area under the curve.
        path.lineTo(points.get(i).getX(), viewHeight);
        path.lineTo(waveOffset, viewHeight);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /*
        ** 记录宽高，开始画波
        */
        if (!measured) {
            // Geometry is computed only on the first measure; later layouts with a new size keep
            // the old points.
            measured = true;
            viewHeight = getMeasuredHeight();
            viewWidth = getMeasuredWidth();
            //波纹水位初始高度，默认为高度，即从底部开始
            waterLevel = viewHeight;
            if (baseLevel == 0) {
                baseLevel = viewHeight;
            }

            //波纹振幅
            amplitude = viewWidth / 10.0f;
            //波纹长度
            wavelength = viewWidth * 4 / 3;
            //初始波纹偏移量
            waveOffset = -wavelength;

            //一屏幕内波纹周期数
            int cycle = (int) Math.round(viewWidth / wavelength + 0.5);

            //绘制初始的波纹
            for (int i = 0; i < cycle * 4 + 5; i++) {
                float x = (i * wavelength / 4) - wavelength;
                float y = 0f;
                // Because y grows downward, index 1 sits below the level and index 3 above it,
                // giving one trough and one crest per wavelength.
                switch (i % 4) {
                    case 0: /*▲型顶点波纹 */
                    case 2: /* ▲型底点波纹*/
                        y = waterLevel;
                        break;
                    case 1: /* ∩型过渡点*/
                        y = waterLevel + amplitude;
                        break;
                    case 3: /*  ∪型过渡点 */
                        y = waterLevel - amplitude;
                        break;
                }
                points.add(new WavePoint(x, y));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on both gaining and losing focus. Each call restarts ticking from the current point
        // positions without resetting them.
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the timer thread, which would otherwise keep posting and hold this view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /*
     * 计数器，每隔10ms发送一次偏移的消息
     */
    class WaveTask extends TimerTask {

        Handler handler;

        public WaveTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread. The no-argument Handler is bound to the looper of the
            // thread that built the view, so the point updates and invalidate run there.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /*
     * 每次移动实体
     */
    class WavePoint {
        private float x;
        private float y;

        public WavePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /*
     * 接收到消息，控制波运动
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            /* 波浪偏移 */
            phase = phase + 0.9f;
            /* 波浪上升 */
            waterLevel = waterLevel - 0.1f;

            if (waterLevel < 0) {
                waterLevel = 0;
            }

            // onMeasure makes baseLevel the view height when it was zero, so for any nonzero
            // height this replaces the risen level with half of baseLevel.
            if (baseLevel != 0) {

                waterLevel = baseLevel / 2;
            }

            waveOffset = waveOffset + 0.9f;
            for (int i = 0; i < points.size(); i++) {
                points.get(i).setX(points.get(i).getX() + 0.9f);
                switch (i % 4) {
                    case 0: /* ▲型顶点波纹 */
                    case 2: /* ▲型底点波纹*/
                        points.get(i).setY(waterLevel);
                        break;
                    case 1: /* ∩型过渡点 */
                        points.get(i).setY(waterLevel + amplitude);
                        break;
                    case 3: /* ∪型过渡点 */
                        points.get(i).setY(waterLevel - amplitude);
                        break;
                }
            }
            // 移动满一个波长后复位波点
            if (phase >= wavelength) {
                // At 0.9 px per 10 ms tick, a 400 px wavelength needs 445 ticks, about 4.5 s,
                // before this reset.
                phase = 0;
                resetWaves();
            }
            invalidate();
        }
    };

}
