/*
 * Copies a source file into a destination file by splitting it into equal byte ranges, one per
 * MyCopyFileThread, each writing its range at the matching offset. The constructor fixes the file
 * size and per-thread block size, and download() then pre-sizes the destination, seeds per-thread
 * progress in data, starts the workers and polls until they finish. Finally it adds up the bytes
 * each worker reports.
 */
package cn.selbetix.FileUtils;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程文件复制类
 *
 */
public class MyCopyFile {
    // 定义保存路径
    private File saveFile;
    // 定义源文件
    private File copyFile;

    // 定义线程
    private MyCopyFileThread[] threads;

    /**
     * Keys are 1-based thread ids (1..threadNum); each value is the offset inside that thread's
     * block handed to a newly started or restarted worker.
     */
    private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();

    // 设置文件大小
    private int fileSize = 0;

    // 每条线程负责的块大小
    private int block;

    // 设置已下载文件的总大小
    private int downloadSize = 0;

    private final static String TAG = "FileDownloader";

    private Context context;

    /**
     * 获取线程数
     */
    public int getThreadSize() {
        return threads.length;
    }

    /**
     * 获取文件大小
     *
     * @return
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * 构造函数
     *
     * @param context   业务上下文
     * @param saveFile  保存文件
     * @param copyFile  源文件
     * @param threadNum 线程数目
     */
    public MyCopyFile(Context context, File saveFile, File copyFile, int threadNum) {
        this.context = context;
        this.saveFile = saveFile;
        this.copyFile = copyFile;
        // A threadNum of 0 passes this line but makes the block division below throw
        // ArithmeticException.
        threads = new MyCopyFileThread[threadNum];
        fileSize = (int) copyFile.length();
        // An empty or absent source gives length 0 and is rejected. Otherwise block below is the
        // ceiling of fileSize/threadNum: 10 bytes over 3 threads gives block 4, ranges 0–3, 4–7
        // and 8–9, since the last worker stops at the end of the source.
        if (fileSize <= 0) {
            throw new RuntimeException("Unkown file size ");
        }

        /**
         * 计算每条线程需要下载的大小
         */
        block = (fileSize % threads.length) == 0 ? fileSize
                / threads.length : fileSize / threads.length + 1;
    }

    /**
     * 开始下载
     *
     * @return 已经下载的数量
     * @throws Exception
     */
    public int download() throws Exception {
        try {
            // Setting the full length up front lets each worker seek to its own range and write
            // independently of the others.
            RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
            if (fileSize > 0) {
                randOut.setLength(fileSize);
            }
            randOut.close();

            /*
             * 初始化各线程已下载的长度
             */
            if (data.size() != threads.length) {
                // Only rebuilt when the map does not match the thread count, as on the first call;
                // each thread then starts at offset 0 of its block.
                data.clear();
                for (int i = 0; i < threads.length; i++) {
                    data.put(i + 1, 0);
                }
                downloadSize = 0;
            }
            /*
             * 为尚未完成的线程开启下载线程。
             */
            for (int i = 0; i < threads.length; i++) {
                // Slots set to null here are skipped both by the polling loop and by the final
                // sum.
                int downLength = data.get(i + 1);
                if (downLength < block && downloadSize < fileSize) {// 该线程未完成下载时
                    threads[i] = new MyCopyFileThread(saveFile, 
                            copyFile, block, (i + 1), data.get(i + 1), false);
                    threads[i].setPriority(7);
                    threads[i].start();
                } else {
                    threads[i] = null;
                }
            }
            int retry = 0;// 失败线程的重启次数
            boolean notFinish = true;// 循环判定所有线程是否完成下载
            while (notFinish) {// 循环判定,等待
                // Polling rather than join(): each pass also restarts threads that reported
                // failure, up to three times the thread count in all; then the copy fails.
                Thread.sleep(900);
                notFinish = false;// 假定全部线程下载完成

                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] != null && !threads[i].isFinish()) {// 如果发现线程未完成下载
                        notFinish = true;// 设置标志表示未完成下载

                        // A worker marks failure with downLength -1; its replacement starts from
                        // the offset stored in data for that id.
                        if (threads[i].getDownLength() == -1) { // 如果下载失败,再重新下载
                            if (++retry > 3 * threads.length) {
                                throw new Exception("file copy fail");
                            }
                            threads[i] = new MyCopyFileThread(saveFile, 
                                    copyFile, block, (i + 1), data.get(i + 1), false);
                            threads[i].setPriority(7); // 设置线程优先级
                            threads[i].start();
                        }
                    }
                }

            }
            for (int i = 0; i < threads.length; i++) {
                if (threads[i] != null) {
                    // Each finished worker reports the bytes it copied within its block, so the
                    // total equals fileSize when all succeed.
                    downloadSize += threads[i].getDownLength();
                }
            }
        } catch (Exception e) {
            // Every failure, including the retry limit above, is rethrown with one generic message
            // and the cause is not attached.
            throw new Exception("file download fail");
        }
        return downloadSize;
    }

}
