/*
 * Drives a live memory-usage line chart: a java.util.Timer samples used memory every 500 ms on its
 * own thread and hands each reading to a Handler, which appends it to the chart. Each reading is
 * scaled down by cleanBuff; startSystemClean only makes that value ramp toward targetBuff and
 * fires the clean callback once the ramp ends. Callers run onCreate first, may then pause and
 * resume, and call onDestroy at the end. Listener and callback calls are posted to the Handler's
 * thread.
 */
package indi.shinado.piping.pipes.impl.action.memory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ss.common.Logger;
import com.ss.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class LineChartPresenter{
    public interface InfoUpdateListener{
        void onInfoUpdate(long total, long free, float free_p);
    }

    public interface MemoryCleanCallback{
        void onMemoryCleared();
    }

    /**
     * With INTERVAL at 500 ms, 61 kept points span about 30 seconds.
     */
    public final static int MAX_COUNT = 60;
    /** 间隔时间*/
    private final long INTERVAL = 500;

    /**
     * Message code for a normal reading; the Handler shows any other code, such as the 3 used for
     * errors, as a toast.
     */
    private static final int IS_NORMAL=101;
    /**
     * X coordinate of the next point, incremented on the Handler's thread for each reading;
     * initViews resets it to 0 but resume does not.
     */
    private int count;
    private final Context mContext;
    private LineChartView mLineChart;
    private MemoryCleanCallback callback;
    private InfoUpdateListener listener;
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    private List<AxisValue> mAxisValues = new ArrayList<AxisValue>();
    Timer mTimer = new Timer();

    private final float DEFAULT_TARGET_BUFF = 0.1f;
    /**
     * Fraction removed from charted readings; it starts at 0, only grows during a clean and is
     * never reset, so after a clean readings are charted at 0.9 of their value or less.
     */
    private float cleanBuff = 0;
    /**
     * Stays 0 until startSystemClean, so with both values at 0 no ramp runs and no callback fires.
     */
    private float targetBuff = 0;

    public LineChartPresenter(Context context, LineChartView lineChartView) {
        this.mContext = context;
        mLineChart = lineChartView;
    }
	
    private void initViews() {
        count = 0;
        mLineChart.setInteractive(false);
    }

    /**
     * Read on every redraw, so a change shows from the next reading.
     */
    public int color = Color.RED;

    /***
     * 设置任务
     */
    private void setTimeTask() {
        // 在子线程中定时获取内存占用
        TimerTask mTimerTask = new TimerTask() {

            @Override
            public void run() {
                Logger.d("AllPluginPass", "run");
                Message msg = Message.obtain();
                try {
                    // 获取系统内存占用百分比
                    long availMemory = AppUtils.getAvailMemory(mContext);
                    long totalMemory = AppUtils.getTotalMemory();
                    // Used percent, for example a 4 GiB total with 1 GiB free gives 75.0.
                    float mCurrMemory = AppUtils.getPercent(totalMemory - availMemory);

                    // Each tick adds randomInRange(20, 5)/2500; an increment of 0.004, for
                    // example, needs 25 ticks (about 12.5 s) to reach 0.1. Once the target is
                    // reached, the callback is cleared before it is posted, so it runs only once.
                    if(cleanBuff < targetBuff){
                        cleanBuff += CommonUtils.randomInRange(20, 5) / 2500f ;
                    } else if(callback != null){
                        final MemoryCleanCallback cleanCallback = callback;
                        callback = null;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cleanCallback.onMemoryCleared();
                            }
                        });
                    }

                    // The listener gets the raw used percent, not the scaled value that is
                    // charted.
                    if(listener != null){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onInfoUpdate(totalMemory, availMemory, mCurrMemory);
                            }
                        });
                    }

                    // For example, 60.0 percent used with cleanBuff at 0.1 charts 54.0.
                    msg.obj = mCurrMemory * (1 - cleanBuff);
                    msg.what = IS_NORMAL;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // An exception while sampling becomes a toast of its text instead of a point,
                    // and the timer keeps running.
                    msg.what = 3;
                    msg.obj = e.toString();
                    mHandler.sendMessage(msg);
                }
            }
        };
        // On a cancelled Timer, schedule throws IllegalStateException; the catch swaps in a new
        // Timer and schedules the task there.
        try {
        	// schedule(TimerTask task, long delay, long period)，
            mTimer.schedule(mTimerTask, 0 , INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
            mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0 , INTERVAL);
        }

    }

    /**
     * 设置折线图图表属性
     * @param count
     * @param memory
     */
    private void updateViews(int count, float memory) {
        // The caller passes count++, so points are one apart on x.
        PointValue pointValue = new PointValue(count,
                memory);
        mPointValues.add(pointValue);
        AxisValue axisValue = new AxisValue(count);
        mAxisValues.add(axisValue);
        // Counts 0 to 60 fill both lists to 61 entries; from count 61 onward each new point evicts
        // the oldest, holding them at 61.
        if (count > MAX_COUNT) {//新的点加进来，删除旧的点
            mPointValues.remove(0);
            mAxisValues.remove(0);
        }

        // The whole LineChartData is rebuilt from the lists on every reading.
        Line line = new Line(mPointValues)
                .setColor(color)
                .setHasLines(true)
                .setHasLabelsOnlyForSelected(true)
                .setHasPoints(false);
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);
        // Text color 0 is fully transparent, so the X labels are hidden while the grid lines stay.
        Axis axisX = new Axis(mAxisValues).setTextColor(0)
                .setHasLines(true)
                .setLineColor(color)
                .setTextSize(6)
                .setMaxLabelChars(2);
        data.setAxisXBottom(axisX);//设置X轴
        Axis axisY = new Axis()
                .setHasLines(true)
                .setTextColor(color)
                .setLineColor(color)
                .setTextSize(8)
                .setMaxLabelChars(3);
        data.setAxisYLeft(axisY);//设置Y轴
        mLineChart.setLineChartData(data);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IS_NORMAL:
                    // IS_NORMAL messages carry a boxed Float in obj.
                    updateViews(count++, (float) msg.obj);
                    break;
                default:
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void onCreate() {
        Logger.d("AllPluginPass", "onCreate");
        // Resets count but keeps any earlier points in the lists.
        initViews();
        setTimeTask();
    }

    public void onDestroy() {
        // Cancelling makes this Timer unusable. resume() starts a new Timer, and a later onCreate
        // relies on the retry in setTimeTask to schedule on one.
        mTimer.cancel();
    }

    /**
     * Stops sampling; count and the point lists are kept, so resume continues the chart where it
     * stopped.
     */
    public void pause() {
        Logger.d("AllPluginPass", "pause");
        mTimer.cancel();
    }

    public void resume() {
        Logger.d("AllPluginPass", "resume");
        // The task that onCreate or an earlier resume scheduled goes with its Timer, so one runs.
        mTimer.cancel();
        mTimer = new Timer();
        setTimeTask();
    }

    /**
     * The field is read when each posted update runs, on the Handler's thread.
     */
    public void setInfoUpdateListener(InfoUpdateListener listener) {
        this.listener = listener;
    }

    /** 执行清理内存工作*/
    public void startSystemClean(MemoryCleanCallback callback) {
        // The callback runs on the Handler's thread once cleanBuff reaches 0.1. After a first
        // clean, cleanBuff stays at or above 0.1, so a later call fires on the next tick.
        targetBuff = DEFAULT_TARGET_BUFF;
        this.callback = callback;
    }




}
