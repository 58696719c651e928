/*
 * Lists a folder's subfolders and image files for display and labels each entry as a folder, an
 * encrypted image or a plain image. getPhotoFile takes its entries from searchFile and checks each
 * readable file with CipherService.isCipher. It returns maps holding a "filetype" resource string
 * and a "filename" absolute path. The current path is static and shared by every instance.
 */
package cn.selbetix.service;

import android.content.Context;

import cn.selbetix.photosecurity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileService {
	private Context context;
	/** 当前路径 */
	private static String currPath = "/";
	/** 搜索文件类型 */
	private String[] fileType = new String[] { "jpg", "jpeg", "bmp", "png",
			"gif" };
	/** 加密service */
	private CipherService cipherService = new CipherService();

	public FileService(Context context) {
		this.context = context;
	}

	/**
	 * 获得当前路径
	 * 
	 * @return 当前路径
	 */
	public static String getCurrPath() {
		return currPath;
	}

	/**
	 * 设置当前路径
	 * 
	 * @param currPath
	 *            当前路径
	 */
	public static void setCurrPath(String currPath) {
		// Being static, the new value is seen by every FileService and by the next searchFile
		// call.
		FileService.currPath = currPath;
	}

	/**
	 * 读取照片信息
	 * 
	 * @param sPath
	 *            当前路径
	 * @return 照片路径
	 * @throws Exception
	 */
	public List<HashMap<String, Object>> getPhotoFile(String sPath)
			throws Exception {
		String fileType = null;
		List<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();
		// The first entry is always the stored current path; it is labelled as a folder when it
		// names a readable directory.
		List<File> files = searchFile(sPath, "jpg");
		for (File file : files) {
			if (file.canRead()) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				if (file.isDirectory()) {
					fileType = context.getResources().getString(R.string.folderico);
				} else if (file.isFile()) {
					// Each readable file is opened to read its 32-byte header, so listing costs
					// one file read per image.
					if (cipherService.isCipher(file)) {
						fileType = context.getResources().getString(R.string.encriptico);
					} else {
						fileType = context.getResources().getString(R.string.fileico);
					}
				}
				item.put("filetype", fileType);
				item.put("filename", file.getAbsolutePath());
				photos.add(item);
			}
		}
		return photos;
	}

	/**
	 * 搜索照片
	 * 
	 * @param filepath
	 *            当前路径
	 * @param keyword
	 *            后缀名
	 * @return 照片列表
	 */
	private List<File> searchFile(String filepath, String keyword) {
		List<File> fileList = new ArrayList<File>();
		// filepath must name a readable directory; otherwise listFiles returns null and the loop
		// throws a NullPointerException.
		File[] files = new File(filepath).listFiles();
		fileList.add(new File(currPath));
		for (File f : files) {
			boolean keep = f.isDirectory();
			for (String type : fileType) {
				// The extension match ignores case and needs the dot, e.g. "IMG.JPG" is kept but
				// "xjpg" is not.
				keep = keep || f.getName().toLowerCase().endsWith("." + type);
			}
			if (keep) {
				fileList.add(f);
			}
		}
		return fileList;
	}
}
