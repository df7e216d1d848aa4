package com.evrebex.liblink.screen;

import com.evrebex.liblink.callback.StepListener;
import com.evrebex.liblink.link.CommandManager;
import com.evrebex.liblink.manager.ControlSender;
import com.evrebex.liblink.model.JsonCommand;

import java.io.UnsupportedEncodingException;

/**
 * 远程屏幕管理器
 */

public class ScreenManager implements
        StepListener,
        ScreenStreamer.FrameListener,
        H264Receiver.ConnectionListener,
        H264Receiver.FrameConsumer {
    //单例模式
    private static ScreenManager instance;
    public interface StreamControl{
        void start();
        void clear();
    }

    public interface ReadyListener{
        void onReady();
    }

    private StreamControl streamer;
    private StepListener statsListener;
    public boolean active = false;
    private ScreenStreamer decodeStream;//这个是把字节解码成图像的，不是拉流器
    private H264Receiver receiver;//这个是把流转换成字节的
    private CommandManager dispatcher;
    private ControlSender controller;
    private ReadyListener readyListener;

    private ScreenManager() {
        decodeStream = new ScreenStreamer();
        receiver = new H264Receiver();
        receiver.addConnectionListener(this);
        receiver.addConnectionListener(decodeStream);
        receiver.setFrameConsumer(this);
        decodeStream.setStatsListener(this);
        receiver.setStatsListener(this);
        receiver.setNalListener(decodeStream);
        decodeStream.setFrameListener(this);
        dispatcher = CommandManager.getInstance();
        controller = new ControlSender();
    }

    //单例模式
    public static ScreenManager getInstance() {
        if (instance == null) {
            synchronized (ScreenManager.class) {
                if (instance == null) {
                    instance = new ScreenManager();
                }
            }
        }
        return instance;
    }

    //开始拉流
    public void startStreaming() {
        startInternal();
        controller.requestStreamStart();
    }

    /*停止接收，解码线程结束后回调listener*/
    public void stopStream(final ScreenStreamer.StopListener listener) {
        controller.requestStreamStop();
        stopReceiving(listener);
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    //停止拉流
    public void pause() {
        stopInternal();
    }

    public void resume() {
        decodeStream.setKeyFrameRequested(false);
    }

    //清除单例
    public void release() {
        stopInternal();
        instance = null;
    }

    /*开始流*/
    private void startInternal() {
        decodeStream.start();
        decodeStream.setKeyFrameRequested(false);
        receiver.start();
        active = true;
    }

    private void stopInternal() {
        active = false;
        receiver.stop();
        decodeStream.stop();
    }

    private void stopReceiving(ScreenStreamer.StopListener listener) {
        active = false;
        receiver.stop();
        decodeStream.setStopListener(listener);
    }

    public void setStatsListener(StepListener statsListener) {
        this.statsListener = statsListener;
    }

    public void setStreamer(StreamControl streamer) {
        this.streamer = streamer;
    }

    @Override
    public void onFinish() {
        if(statsListener != null){
            statsListener.onFinish();
        }
    }

    @Override
    public void onStep(int kbps) {
        if(statsListener != null){
            statsListener.onStep(kbps);
        }
    }

    @Override
    public void onProgress(float progress) {
        if(statsListener != null){
            statsListener.onProgress(progress);
        }
    }

    @Override
    public void onConnectionStart() {

    }

    @Override
    public void onStreamEnd() {
        if(streamer != null){
            streamer.clear();
        }

    }

    @Override
    public void onFrame(byte[] data) {
        try {
            String json = new String(data, "UTF-8");
            JsonCommand jsonparse = new JsonCommand();
            jsonparse.parseJson(json);
            dispatcher.dispatch(jsonparse);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStreamTimeout() {

    }

    //开始流
    @Override
    public void onStreamStart() {
        if(streamer != null){
            streamer.start();
        }
    }

    @Override
    public void onStreamStall() {
        if(readyListener != null){
            readyListener.onReady();
        }
    }
}
