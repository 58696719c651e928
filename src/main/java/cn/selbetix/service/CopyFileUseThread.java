/*
 * A Runnable whose run method is empty, so running it does nothing.
 */
package cn.selbetix.service;

public class CopyFileUseThread implements Runnable {

	@Override
	public void run() {
	}

}
