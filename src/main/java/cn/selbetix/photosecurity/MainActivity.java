/*
 * Shows a directory as a checkable file list, lets the user move between directories, mark files,
 * then encrypt, decrypt or open them. Marked paths live in states, which the adapter constructor
 * replaces with an empty map each time initUI rebuilds the list, so marks clear on every
 * navigation and after each successful cipher run. The encrypt and decrypt buttons ask for a
 * password in a dialog; confirming calls cipherHandler, which runs cipherFile in an AsyncTask and
 * sends the result code to handler, which refreshes the list on the UI thread.
 */
package cn.selbetix.photosecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.selbetix.service.CipherService;
import cn.selbetix.service.FileService;

import com.energysource.szj.embeded.AdListener;
import com.energysource.szj.embeded.AdManager;
import com.energysource.szj.embeded.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements AdListener {
	/* 文件操作相关 */
	private CipherService cipherService;
	private FileService fileService;
	private ProgressDialog progressDialog;

	/**
	 * These three codes double as cipher modes and as the message what values that handler
	 * switches on.
	 */
	private final int ENCRIPT_MODE = 1;
	private final int DECRIPT_MODE = 2;
	private final int CIPHER_ERR = 3;

	/**
	 * Keys and values are the same absolute path of each marked file; null until the first adapter
	 * is built.
	 */
	private HashMap<String, String> states = null;
	private ListView listView;
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AdManager.setAdListener(this);
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setOnItemClickListener(new ListItemOnClick());
		fileService = new FileService(this.getApplicationContext());
		cipherService = new CipherService();
		// The starting directory comes from the static path held by FileService, shared with the
		// click handler.
		initUI(FileService.getCurrPath());

	}

	/**
	 * 加密当前被选中的文件
	 * 
	 * @param v
	 */
	public void encriptFile(View v) {

		// With nothing marked the button does nothing and no dialog opens.
		if (states != null && !states.isEmpty()) {
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The inflated view is captured as final so the click listener can read the password
			// field after the dialog closes.
			final View addView = factory.inflate(R.layout.dialog, null);

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText passwordText = (EditText) addView
							.findViewById(R.id.password);
					String password = passwordText.getText().toString();

					cipherHandler(password, ENCRIPT_MODE);

				}
			};
			new AlertDialog.Builder(this).setTitle(R.string.title)
					// 设置提示信息标题
					.setView(addView).setPositiveButton(R.string.ok, listener)
					.setNegativeButton(R.string.cancel, null).show();

		}
	}

	/**
	 * 加解密处理
	 * @param pwd
	 * @param cipher_mode
	 * @throws Exception
	 */
	public void cipherFile(String pwd, int cipher_mode) throws Exception {
		for (Map.Entry<String, String> entry : states.entrySet()) {
			System.out.println(states.entrySet().size());
			if (entry.getValue() != null) {

				File file = new File(entry.getValue());
				if (cipher_mode == ENCRIPT_MODE) {
					// The same File is given as both source and target, once per marked path.
					cipherService.fileEncrypt(pwd, file, file);
				} else if (cipher_mode == DECRIPT_MODE) {
					cipherService.fileDecrypt(pwd, file, file);
				}
			}
		}
	}

	/***
	 * 解密处理，包括单个解密和批量解密
	 * 
	 * @param v
	 */
	public void decriptFile(View v) {
		if (states != null && !states.isEmpty()) {
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View addView = factory.inflate(R.layout.dialog, null);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EditText passwordText = (EditText) addView
							.findViewById(R.id.password);
					String password = passwordText.getText().toString();
					cipherHandler(password, DECRIPT_MODE);
				}
			};
			new AlertDialog.Builder(this).setTitle(R.string.title)
					.setView(addView).setPositiveButton(R.string.ok, listener)
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	/***
	 * 预览图片
	 * 
	 * @param v
	 */
	public void priviewPhoto(View v) {

		String fileName;

		if (states != null && !states.isEmpty()) {
			// HashMap order is unspecified, so with several files marked any one of them may be
			// the one opened.
			fileName = states.entrySet().iterator().next().getValue();
			if (fileName != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The wildcard type leaves the choice of viewer to the system.
				intent.setDataAndType(Uri.fromFile(new File(fileName)), "*/*");
				startActivity(intent);
			}
		}

	}

	/**
	 * 初始化程序界面
	 * @param sPath
	 */
	private void initUI(String sPath) {

		List<HashMap<String, Object>> photos = null;
		try {
			// A directory that cannot be listed escapes as a RuntimeException; the item click
			// handler catches it to show a toast.
			photos = fileService.getPhotoFile(sPath);
		} catch (Exception e) {
			// 无法列出的目录交由调用者处理，不以空列表建适配器
			throw new RuntimeException(e);
		}

		// Building this adapter also resets states to an empty map (see its constructor).
		adapter = new FileListSimpleAdapter(this, photos, R.layout.item,
				new String[] { "filetype", "filename" }, new int[] { R.id.filetype,
						R.id.checkBox });
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);

	}

	/* 列表条目点击处理 */
	private final class ListItemOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

			HashMap<String, String> file = (HashMap<String, String>) listView
					.getItemAtPosition(position);
			String filename = file.get("filename");

			// Directories navigate; anything else toggles its mark.
			if (new File(filename).isDirectory()) {
				String lastPath = FileService.getCurrPath();
				try {
					// Tapping the root entry "/" does nothing.
					if (!filename.equals("/")) {// 判断是否是系统的根目录

						// When the tapped entry is the current directory itself, the list moves up
						// to its parent instead.
						if (filename.equals(FileService.getCurrPath())) {// 判断是否到返回了表层目录
							filename = new File(filename).getParent();
						}
						FileService.setCurrPath(filename);
						// The path is set before listing so a failure below can restore lastPath.
						initUI(filename);
					}
				} catch (Exception e) {
					// Directories that cannot be listed show a no-permission toast; the current
					// listing and its path stay.
					FileService.setCurrPath(lastPath);
					Toast.makeText(getApplicationContext(), "无权限访问", Toast.LENGTH_LONG).show();
				}
			} else {

				// Selection lives in states; getView restores each row's mark from it.
				checkBox.toggle();
				// States is updated after the toggle so it matches what the checkbox now shows.
				if (checkBox.isChecked()) {
					states.put(filename, filename);
				} else {
					states.remove(filename);
				}
			}

		}

	}

	/* 自定义文件列表适配器 */
	private final class FileListSimpleAdapter extends SimpleAdapter {
		private LayoutInflater inflater;

		private List<? extends Map<String, ?>> data;
		private int resource;

		public FileListSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from, // 动态数组中的数据源
				int[] to) {
			super(context, data, resource, from, to);
			this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			this.resource = resource;
			this.data = data;
			// A fresh map on every rebuild means marks never survive a directory change.
			states = new HashMap<String, String>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(resource, null);
			}

			// Each row map holds the full path under "filename" and an icon name under "filetype".
			String filename = data.get(position).get("filename").toString();

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);

			// The filetype string is used as a drawable name looked up at runtime, e.g. "folder"
			// resolves to R.drawable.folder; an unknown name yields 0 and no icon is drawn.
			String filetype = data.get(position).get("filetype").toString();
			// 动态获取添加布局的图片资源。
			int iconId = getResources().getIdentifier(
					getApplicationContext().getPackageName() + ":drawable/"
							+ filetype, null, null);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.filetype);
			imageView.setBackgroundResource(iconId);

			checkBox.setText(filename);
			// Recycled row views carry an old check state, so it is reset from states on every
			// bind.
			checkBox.setChecked(states.containsKey(filename));

			return convertView;
		}

	}

	/***
	 * 加密解密处理，线程处理
	 * 
	 * @param password
	 *            密码
	 * @param cipher_mode
	 *            加密模式
	 */
	public void cipherHandler(final String password, final int cipher_mode) {

		// The cipher work runs off the UI thread; results come back only through handler, not
		// onPostExecute.
		AsyncTask<Object, Object, Integer> cipherFileTask = new AsyncTask<Object, Object, Integer>() {

			protected Integer doInBackground(Object... params) {

				int tag;

				try {
					cipherFile(password, cipher_mode);
					tag = cipher_mode;
				} catch (Exception e) {
					e.printStackTrace();
					tag = CIPHER_ERR;
				}

				// handler was created on the UI thread, so handleMessage runs there and may touch
				// views.
				handler.sendEmptyMessage(tag);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				return null;
			}

		};

		// An indeterminate dialog is shown before the task starts so it exists when the task tries
		// to dismiss it.
		progressDialog = ProgressDialog.show(this, "", "操作进行中......", true);
		cipherFileTask.execute((Object[]) null);

	}

	/***
	 * 加解密线程数据传递
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENCRIPT_MODE:
				// Rebuilding the list after success also clears the marks; on CIPHER_ERR the list
				// and marks stay as they were.
				initUI(FileService.getCurrPath());
				Toast.makeText(getApplicationContext(), "加密成功!", Toast.LENGTH_LONG)
						.show();
				break;
			case DECRIPT_MODE:
				initUI(FileService.getCurrPath());
				Toast.makeText(getApplicationContext(), "解密成功",
						Toast.LENGTH_LONG).show();
				break;
			case CIPHER_ERR:
				Toast.makeText(getApplicationContext(), "操作失败",
						Toast.LENGTH_LONG).show();
				break;				
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveAd(AdView adView) {

		adView.getVisibility();
	}

	@Override
	public void failedReceiveAd(AdView adView) {
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad manager that onCreate registered this activity with.
		AdManager.destoryAd();
	}
}
