package cn.selbetix.FileUtils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class MyCopyFileThread extends Thread {

	private static final String TAG = "DownloadThread";

	/**  缓存各线程下载的长度 */
	private volatile int downLength; // 已下载的文件长度
	private int block; // 线程下载的长度
	private int threadId = -1;
	private volatile boolean finish = false;
	private File saveFile ;
	private File copyFile;

	public MyCopyFileThread(File saveFile, File copyFile, int block, int threadId,
			int downLength, boolean finish) {
		this.saveFile = saveFile;
		this.copyFile = copyFile;
		this.block = block;
		this.threadId = threadId;
		this.downLength = downLength;
		this.finish = finish;
	}

	// 线程执行文件下载操作
	public void run() {
			try {
				int offset = 0;
				// For block 100 and threadId 2, copying starts at 100 + downLength and stops after
				// endPos 199 or at the end of the source.
				int startPos = block * (threadId - 1) + downLength;// 开始位置
				int endPos = block * threadId - 1;// 结束位置
				
				InputStream inStream = new FileInputStream(copyFile);
				inStream.skip(startPos);
				byte[] buffer = new byte[1024];
				// "rwd" makes each write reach storage synchronously, slowing every 1024-byte
				// chunk.
				RandomAccessFile threadfile = new RandomAccessFile(this.saveFile, "rwd");
				threadfile.seek(startPos);
				while (true) { // 循环读取
					offset = inStream.read(buffer, 0, Math.min(1024, block - downLength));
					// finish is set only on a clean end of the block; a thrown exception leaves it
					// false and sets downLength to -1 instead.
					if (offset <= 0) { // 下载完成
						threadfile.close();
						inStream.close();
						print("Thread " + this.threadId + " download finish");
						this.finish = true; // 设置标志为下载完成
						return;
					}
					threadfile.write(buffer, 0, offset); // 写入文件
					downLength += offset;
				}
			} catch (Exception e) {
				// Streams are not closed on this path.
				this.downLength = -1; // 设置标志为下载失败
				print("Thread " + this.threadId + ":" + e);
			}
	}

	private static void print(String msg) {
		Log.i(TAG, msg);
	}

	public boolean isFinish() {
		return finish;
	}

	public long getDownLength() {
		return downLength;
	}
	
}
