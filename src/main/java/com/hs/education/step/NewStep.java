/*
 * Form for adding or editing one step, with a base-info page and an attachment page swapped into
 * workSpace. An optional STEP extra fills the form. OPERATOR_TYPE 1 makes saveInput send a
 * ModifyStepRequest; otherwise it sends AddStep. Attachments are rows of name, extension and size
 * in attachmentList, and pathByKey maps each name_size key to its source file. The two save
 * methods copy those files into the cache folder GROWUP/stepId, named by key plus extension, the
 * layout fillForm reads when editing. Requests report through handler.
 */
package com.hs.education.step;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.education.R;
import com.hs.response.step.AddStep;
import com.hs.response.step.AddStepAck;
import com.hs.response.step.DeleteStep;
import com.hs.response.step.ModifyStepAck;
import com.hs.response.step.ModifyStepRequest;
import com.hs.response.step.StepItem;
import com.hs.util.AppUtils;
import com.hs.util.ContentBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewStep extends Activity {
	private View baseInfoView;
	private View attachView;
	private ListView attachList;
	private SimpleAdapter attachAdapter;
	/**
	 * Step being edited; null when adding.
	 */
	StepItem step;
	/**
	 * Row maps backing the SimpleAdapter; changes need notifyDataSetChanged.
	 */
	private List attachmentList = new ArrayList();

	public Handler handler = null;
	/**
	 * name_size key to source path; the key also rejects duplicate rows, and the map is handed to
	 * the requests.
	 */
	Map pathByKey = new HashMap();
	private final String stepKey = "STEP";
	private final String operatorTypeKey = "OPERATOR_TYPE";
	/**
	 * Stays "2", add, when no extras are given.
	 */
	private String operatorType = "2";
	final int requestPick = 9090;
	final int requestCamera = 9091;
	
	/**
	 * Builds a fresh row view from the adapter and reads its three TextViews as name, extension
	 * and size, which relies on that child order in item_list. Returns null when rowIndex is
	 * outside the list.
	 */
	List readRow(int rowIndex){
		List r = new ArrayList();
		for (int i = 0; i < this.attachList.getCount(); i++) {
			if (i != rowIndex) {
				continue;
			}
			
			LinearLayout itemLayout = (LinearLayout) this.attachList.getAdapter().getView(i, null, null);
			
			TextView column1 = (TextView)itemLayout.getChildAt(0);
			TextView column2 = (TextView)itemLayout.getChildAt(1);
			TextView column3 = (TextView)itemLayout.getChildAt(2);
			 
			 Log.i("LISTVIEW","LISTVIEW COLUMN1 = "+column1.getText().toString());
			 Log.i("LISTVIEW","LISTVIEW COLUMN2 = "+column2.getText().toString());
			 Log.i("LISTVIEW","LISTVIEW COLUMN3 = "+column3.getText().toString());
			r.add(column1.getText().toString());
			r.add(column2.getText().toString());
			r.add(column3.getText().toString());
			 return r;
		}
		return null;
	}
	
	private void fillForm() {
		if (this.step != null) {
			// Cleared first so only the stored attachments are listed.
			this.pathByKey.clear();
			ImageView saveView = this.findViewById(R.id.saveAndBack);

			EditText titleEdit = baseInfoView.findViewById(R.id.titleStep);

			EditText contentEdit = baseInfoView.findViewById(R.id.infoStep);

			Button addEdit = attachView.findViewById(R.id.addImageBtn);
			

			titleEdit.setText(this.step.title);

			contentEdit.setText(this.step.info);
			
			//获取缓存目录
			String rootPath = AppUtils.getCacheDirPath(NewStep.this);
			String stepsPath = rootPath+"/GROWUP";
			// A saved step's files live under GROWUP/step id in the cache, the folder the save
			// methods write.
			String currentPath = stepsPath+"/"+this.step.id;
			for(Iterator iter = this.step.attachments.iterator();iter.hasNext();){
				ContentBean item = (ContentBean)iter.next();
				// addAttachment records the key with a null path; the next lines replace it with
				// the cached file's path. A repeated name and size shows the duplicate toast and
				// adds no row, but the path is still set.
				this.addAttachment(item.name, item.extension, item.size,null);
				String fileKey = item.name + "_" + item.size;
				String fullPathOfFile = currentPath+"/"+fileKey+item.extension;
				this.pathByKey.put(fileKey, fullPathOfFile);
			}
		}
	}

	private void showPage(View pageView) {
		if (pageView != null) {
			LinearLayout container = this.findViewById(R.id.workSpace);
			container.removeAllViews();
			container.addView(pageView);
		}
	}

	/**
	 * Copies each listed attachment whose key is known into the folder for the step id in the add
	 * reply.
	 */
	void saveAttachmentsByStep(AddStepAck resp) {
		//获取缓存目录
		String rootPath = AppUtils.getCacheDirPath(NewStep.this);
		String stepsPath = rootPath+"/GROWUP";
		File stepsPathFile = new File(stepsPath);
		// mkdir makes one level, so GROWUP is made before the step folder.
		if(!stepsPathFile.isDirectory()){
    		stepsPathFile.mkdir();
    	}
		String currentPath = stepsPath+"/"+resp.stepId;
		File currentPathFile = new File(currentPath);
		if(!currentPathFile.isDirectory()){
			currentPathFile.mkdir();
		}
		for (int i = 0; i < this.attachList.getCount(); i++) {
			List columnValues = this.readRow(i);
			if(columnValues!=null){
				// Key from the name and size columns, matching addAttachment: name cat, size 2048
				// gives cat_2048.
				String fileKey = columnValues.get(0) + "_" + columnValues.get(2);
				if (this.pathByKey.containsKey(fileKey)) {
					String fullPathOfFile = (String) this.pathByKey.get(fileKey);
					String destPath = currentPath+"/"+(String)columnValues.get(0)+"_"+columnValues.get(2)+(String)columnValues.get(1);
					try {
						// A failed copy is printed and the loop moves on to the next row.
						AppUtils.copyFileByPath(fullPathOfFile, destPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Same copy as saveAttachmentsByStep, into the directory for the given stepId. A picture the
	 * step already had is its own source there, so it is left as it is.
	 */
	final void saveAttachmentsToDir(ModifyStepAck resp,String stepId) {
		//获取缓存目录
		String rootPath = AppUtils.getCacheDirPath(NewStep.this);
		String stepsPath = rootPath+"/GROWUP";
		File stepsPathFile = new File(stepsPath);
		if(!stepsPathFile.isDirectory()){
    		stepsPathFile.mkdir();
    	}
		String currentPath = stepsPath+"/"+stepId;
		File currentPathFile = new File(currentPath);
		if(!currentPathFile.isDirectory()){
			currentPathFile.mkdir();
		}
		for (int i = 0; i < this.attachList.getCount(); i++) {
			List columnValues = this.readRow(i);
			if(columnValues!=null){
				String fileKey = columnValues.get(0) + "_" + columnValues.get(2);
				if (this.pathByKey.containsKey(fileKey)) {
					String fullPathOfFile = (String) this.pathByKey.get(fileKey);
					String destPath = currentPath+"/"+(String)columnValues.get(0)+"_"+columnValues.get(2)+(String)columnValues.get(1);
					try {
						if (!fullPathOfFile.equals(destPath)) // a kept picture is already in place
							AppUtils.copyFileByPath(fullPathOfFile, destPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Same name and size count as the same file: the toast shows and nothing is added. Otherwise
	 * the path is stored and a row map, keyed like the adapter's from array, is appended.
	 */
	private void addAttachment(String title, String ext, String size,String path) {
		Map attach = new HashMap();
		String fileKey = title + "_" + size;
		if (this.pathByKey.containsKey(fileKey)) {
			Toast.makeText(getApplicationContext(), "记录重复，请重新选择", Toast.LENGTH_SHORT).show();
		} else {
			this.pathByKey.put(fileKey, path);
			attach.put("attachName", title);
			attach.put("attachExt", ext);
			attach.put("attachSize", size);
			this.attachmentList.add(attach);
			this.attachAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both pages are inflated once and kept, so switching pages keeps typed text and rows.
	 */
	private void initViews() {
		/* 创建View对象 */
		baseInfoView = LayoutInflater.from(this).inflate(R.layout.step_base_info, null);

		attachView = LayoutInflater.from(this).inflate(R.layout.step_attach, null);

		attachList = attachView.findViewById(R.id.listView);

		this.attachAdapter = new SimpleAdapter(this, this.attachmentList, R.layout.item_list,
				new String[] { "attachName", "attachExt", "attachSize" }, new int[] { R.id.attachName, R.id.attachExt,
						R.id.attachSize });

		this.attachList.setAdapter(this.attachAdapter);
		

		this.attachList.setOnLongClickListener(new StepLongClickListener(this));
	}

	/**
	 * Only a saved step sends a delete; the activity finishes at once either way, and the reply
	 * goes to handler.
	 */
	public void deleteStep(View v) {
		if (this.step != null) {
			
			DeleteStep req = new DeleteStep(this);
			
			req.stepId = this.step.id;
			req.send(this.handler);
		}
		this.finish();
	}

	public void getLocalImage(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK,  
		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, this.requestPick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			Log.e("TAG", "ActivityResult resultCode error");
			return;
		}

		ContentResolver resolver = getContentResolver();

		// A gallery pick becomes a row keyed by base name and byte size, so same-named files of
		// different sizes are both allowed.
		if (requestCode == requestPick) {

			// 获取相册图片进行处理
			Uri selectedImageUri = data.getData();//
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			// 获取游标
			Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumns, null, null, null);
			// 将游标移至开头 。
			cursor.moveToFirst();
			// 从游标中获取图片地址
			int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
			String imagePath = cursor.getString(columnIndex);
			Log.e("TAG", String.valueOf(imagePath));
			// cursor的使命完成了，赶紧关闭它。
			cursor.close();
			if (imagePath == null) return; // 媒体库里没有文件路径

			File localImageFile = new File(imagePath);

			// The length is cast to int; its string form becomes part of the key.
			int fileSize = (int) localImageFile.length();

			String fileName = localImageFile.getName();

			String fileNameWithoutExtension = AppUtils.stripExtension(fileName); // 获取文件名(没有扩展名)

			String fileExtension = AppUtils.getFileExtension(fileName); // 获取文件的扩展名(没有".")

			this.addAttachment(fileNameWithoutExtension, fileExtension, String.valueOf(fileSize), imagePath);
		}
		else if(requestCode == requestCamera){
			DateFormat dateFormat = new DateFormat();  
			String fileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
			Toast.makeText(this, fileName, Toast.LENGTH_LONG).show();
			Bundle bundle = data.getExtras();  
			Bitmap b = (Bitmap)bundle.get("data");  
			File fileDir = new File("/sdcard/myImage/");
			fileDir.mkdirs(); //创建保存照片的文件夹
			//保存照片
			String fileFullPath = "/sdcard/myImage/" + fileName;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileFullPath);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Flushed and closed only if the stream was opened.
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.step_new);
		// Views and adapter must exist before showPage and fillForm use them.
		this.initViews();
		this.showPage(baseInfoView);

		if (this.getIntent().getExtras() != null) {
			this.step = (StepItem) this.getIntent().getExtras().get(this.stepKey);
			this.operatorType = (String) this.getIntent().getExtras().get(this.operatorTypeKey);
		}
		
		// Created before fillForm and before any request is sent.
		this.handler = new NewStepHandler(this);
		this.attachList.setOnItemClickListener(new StepItemClickListener(this));

		this.fillForm();

	}

	public void saveInput(View v) {

		EditText titleEdit = this.baseInfoView.findViewById(R.id.titleStep);
		EditText contentEdit = this.baseInfoView.findViewById(R.id.infoStep);

		ListView listView = attachView.findViewById(R.id.listView);

		String titleText = titleEdit.getText().toString();

		String contentText = contentEdit.getText().toString();

		// An empty title only shows a toast and sends nothing.
		if (titleText.length() > 0) {
			 List rows = new ArrayList();
			
			 for (int i = 0; i < this.attachList.getCount(); i++) {
				 
				 // Each row is read from a freshly built view as name, extension, size, giving one
				 // three-string list per row.
				 LinearLayout itemLayout = (LinearLayout) this.attachList.getAdapter().getView(i, null, null);
				 
				 TextView column1 = (TextView)itemLayout.getChildAt(0);
				 TextView column2 = (TextView)itemLayout.getChildAt(1);
				 TextView column3 = (TextView)itemLayout.getChildAt(2);
				 
				 Log.i("LISTVIEW","LISTVIEW COLUMN1 = "+column1.getText().toString());
				 Log.i("LISTVIEW","LISTVIEW COLUMN2 = "+column2.getText().toString());
				 Log.i("LISTVIEW","LISTVIEW COLUMN3 = "+column3.getText().toString());
				 
				
				 
				 List columnValues = new ArrayList();
				 
				 columnValues.add(column1.getText().toString());
				 columnValues.add(column2.getText().toString());
				 columnValues.add(column3.getText().toString());
				 
				 rows.add(columnValues);
			 }
			
			 if(operatorType.equals("1")){
				 	// Modify reads step.id, so type 1 needs a STEP extra.
				 	ModifyStepRequest request = new ModifyStepRequest(this);
					request.stepId = this.step.id;
					request.title = titleText;
					request.info = contentText;
					request.attachmentRows = rows;
					// Both requests get this same pathByKey map object.
					request.attachPaths = this.pathByKey;
					request.send(handler);
					
			 }
			 else{
			 	AddStep request = new AddStep(this);
				request.title = titleText;
				request.info = contentText;
				request.attachmentRows = rows;
				request.files = this.pathByKey;
				
				request.send(handler);
			 }
			
		} else {
			// 出错提示用户：标题为空
			Toast.makeText(getApplicationContext(), "请输入标题", Toast.LENGTH_SHORT).show();
		}

	}

	public void viewClick(View v) {

		int viewId = v.getId();
		// attachInfo shows the attachment page, baseInfo the form; other ids do nothing.
		if (viewId == R.id.attachInfo) {
			this.showPage(attachView);
		} else if (viewId == R.id.baseInfo) {
			this.showPage(baseInfoView);
		}
	}
}
