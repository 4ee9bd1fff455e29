package cn.dratalia.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从麦克风录音（单声道16位PCM），编码成MP3写入文件，直到 stop()（文件写完后返回）。
 * 设置了 Handler 时发送：0 开始录音，1 停止录音，2-8 出错（录音已中止）。
 */
public class RecMicToMp3 {
	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	public static final int MSG_ERROR_CREATE_FILE = 3;
	public static final int MSG_ERROR_REC_START = 4;
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	public static final int MSG_ERROR_WRITE_FILE = 7;
	public static final int MSG_ERROR_CLOSE_FILE = 8;
	private static final int BITRATE = 32; // kbps

	private String filePath = "";
	private int sampleRate = 8000;
	private volatile boolean isRecording = false;
	private Handler handler = null;
	private Thread thread = null;

	public RecMicToMp3(String dir, String fileName) {
		this(dir + fileName, 8000);
	}

	public RecMicToMp3(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public boolean isRecording() {
		return isRecording;
	}

	// 等录音线程写完文件再返回
	public void stop() {
		isRecording = false;
		if(thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			}
			catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void start() {
		if(isRecording) {
			return;
		}
		isRecording = true;
		thread = new Thread() {
			@Override
			public void run() {
				int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				if(minBufferSize <= 0) {
					error(MSG_ERROR_GET_MIN_BUFFERSIZE);
					return;
				}
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(filePath);
				}
				catch(IOException e) {
					error(MSG_ERROR_CREATE_FILE);
					return;
				}
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
				LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false), BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
				byte[] pcm = new byte[Math.max(minBufferSize, sampleRate / 5) & ~1]; // 至少0.1秒
				byte[] mp3 = new byte[encoder.getMP3BufferSize() + pcm.length];
				int result = MSG_REC_STOPPED;
				try {
					audioRecord.startRecording();
				}
				catch(IllegalStateException e) {
					result = MSG_ERROR_REC_START;
				}
				if(result == MSG_REC_STOPPED) {
					send(MSG_REC_STARTED);
				}
				while(isRecording && result == MSG_REC_STOPPED) {
					int read = audioRecord.read(pcm, 0, pcm.length);
					if(read < 0) {
						result = MSG_ERROR_AUDIO_RECORD;
					}
					else if(read > 0) {
						result = write(output, mp3, encoder.encodeBuffer(pcm, 0, read & ~1, mp3));
					}
				}
				if(result == MSG_REC_STOPPED) {
					result = write(output, mp3, encoder.encodeFinish(mp3));
				}
				encoder.close();
				if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
				try {
					output.close();
				}
				catch(IOException e) {
					result = result == MSG_REC_STOPPED ? MSG_ERROR_CLOSE_FILE : result;
				}
				isRecording = false;
				send(result);
			}
		};
		thread.start();
	}

	private int write(FileOutputStream output, byte[] mp3, int length) {
		if(length < 0) {
			return MSG_ERROR_AUDIO_ENCODE;
		}
		try {
			output.write(mp3, 0, length);
			return MSG_REC_STOPPED;
		}
		catch(IOException e) {
			return MSG_ERROR_WRITE_FILE;
		}
	}

	private void error(int what) {
		isRecording = false;
		send(what);
	}

	private void send(int what) {
		if(handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
