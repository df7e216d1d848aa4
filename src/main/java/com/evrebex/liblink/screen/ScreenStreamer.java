package com.evrebex.liblink.screen;

import android.os.Handler;
import android.os.Looper;

import com.evrebex.liblink.callback.StepListener;
import com.evrebex.liblink.jni.H264JNI;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 远程屏幕解码队列，把收到的H264数据依次送入解码器
 */

public class ScreenStreamer implements
        H264JNI.DecodeListener,
        H264Receiver.NalListener,
        H264Receiver.ConnectionListener {

    /*拉流状态回调*/
    public interface FrameListener {
        public void onStreamStart();
        public void onStreamStall();
    }

    StopListener stopListener;
    private SenderThread sender;
    private FrameListener frameListener;
    private boolean keyFrameRequested = false;
    private StepListener statsListener;
    private int frameCount = 0;
    private long totalDelay;
    private final int batchSize = 20;
    private boolean ended = false;//流是否已结束
    private LinkedBlockingQueue<FrameData> queue = new LinkedBlockingQueue<FrameData>();

    //设置关键帧是否有请求
    public void setKeyFrameRequested(boolean keyFrameRequested) {
        this.keyFrameRequested = keyFrameRequested;
    }

    //开始拉流
    public void start() {
        stop();
        H264JNI.getInstance("remote_screen").setFrameListener(this);
        keyFrameRequested = false;
        ended = false;
        queue = new LinkedBlockingQueue<>();
        sender = new SenderThread(this);
        sender.start();
    }

    /*从队列取出帧数据送入解码器*/
    class SenderThread extends Thread {

        long lastFrameTime;//上一帧开始解码的时间
        private boolean running = true;
        Thread thread;
        final ScreenStreamer streamer;

        SenderThread(ScreenStreamer streamer) {
            this.streamer = streamer;
        }

        public void stopThread() {
            running = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        public void run() {
            thread = Thread.currentThread();
            while (running) {
                try {
                    FrameData data = queue.take();
                    lastFrameTime = System.currentTimeMillis();
                    H264JNI.getInstance("remote_screen").feedData(data.data, data.length);
                    updateRate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            H264JNI.getInstance("remote_screen").resume2();
            if (stopListener != null) {
                //延迟300毫秒在主线程回调停止
                new Handler(Looper.getMainLooper()).postDelayed(new StopTask(this), 300);
            }
        }

        //每累计batchSize帧上报一次平均解码耗时
        private void updateRate() {
            long currentTimeMillis = System.currentTimeMillis();
            long delta = currentTimeMillis - lastFrameTime;
            totalDelay += delta;
            frameCount++;
            if (frameCount >= batchSize) {
                int average = (int) (totalDelay / frameCount);
                totalDelay = 0;
                if (statsListener != null) {
                    statsListener.onStep(average);
                }
                frameCount = 0;
            }
        }

    }

    public void setStopListener(StopListener stopListener) {
        // Set before the sender is stopped, so a sender that ends at once still sees it.
        this.stopListener = stopListener;
        stop();
    }

    public void stop() {
        queue.clear();
        H264JNI.getInstance("remote_screen").setFrameListener(null);
        if (sender != null) {
            sender.stopThread();
            sender = null;
        }
        queue.clear();
    }

    public void setStatsListener(StepListener statsListener) {
        this.statsListener = statsListener;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /*收到NAL数据时加入解码队列*/
    @Override
    public void onNal(byte[] nal) {
        try {
            queue.put(new FrameData(nal));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBadFrame() {
        queue.clear();
    }

    @Override
    public void onConnectionStart() {
        ended = false;
    }

    @Override
    public void onStreamEnd() {
        ended = true;
        queue.clear();
        keyFrameRequested = false;
    }

    @Override
    public void onStreamTimeout() {
        if (keyFrameRequested && frameListener != null) {
            frameListener.onStreamStart();
        }
        keyFrameRequested = false;
    }

    @Override
    public void onFrameDecoded(int dataLength) {
        if (dataLength > 0 && !keyFrameRequested && !ended
                && statsListener != null) {
            keyFrameRequested = true;//要求关键帧
            statsListener.onFinish();
        }
        if (dataLength > 0 && frameListener != null) {
            frameListener.onStreamStall();
        }
    }

    public interface StopListener {
        void stopDecoder();
    }
}
