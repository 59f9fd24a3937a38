/*
 * Hosts the step timeline and the user's round head picture. onCreate creates a GrowUpHandler,
 * gives it to the CustomStepView so taps reach it, and requests the step list. onResume requests
 * it again, so a first start sends two requests. A popup menu leads to NewStep to add a step, or
 * to the gallery for a new head picture, which is scaled, rounded, saved under headImagePath and
 * shown.
 */
package com.hs.education.step;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hs.education.R;
import com.hs.response.step.QueryStepRequest;
import com.hs.response.step.StepItem;
import com.hs.util.AppUtils;
import com.hs.util.BitmapUtils;

import java.io.File;

public class NewGrowUpActivity extends Activity {
	
	PopupWindow menuWindow;
	/**
	 * Saved head picture; onCreate shows it on later starts if the file exists.
	 */
	String headImagePath = AppUtils.deviceId+"/header.jpg";
	public Handler handler = null;
	public CustomStepView stepView = null;
	
	/**
	 * Extras keys that NewStep reads under the same names.
	 */
	private final String stepKey = "STEP";
	private final String operatorTypeKey = "OPERATOR_TYPE";
	final int requestCodePick = 9090;
	
	/**
	 * Creates the popup only once and closes it if open; showMenu opens it.
	 */
	private void setupMenu(){
		if(menuWindow==null){
			LayoutInflater inflater = this.getLayoutInflater();
			View view = inflater.inflate(R.layout.new_step_menu_lay, null);
			menuWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		if(menuWindow.isShowing()){
			menuWindow.dismiss();
		}
	}
	
	private void requestSteps(){
		Log.i("QSTEP", "I WAS INVOKE");
		QueryStepRequest request = new QueryStepRequest();
		request.userId = AppUtils.defaultUser;
		Log.i("QSTEP", "Current User:"+AppUtils.defaultUser);
		// The reply goes to handler, so handler must be set first, as onCreate does.
		request.send(handler);
	}
	
	public void launchActivity(Class cls,boolean flag,StepItem step,int operatorType){
		Intent intent = new Intent(this,cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable(stepKey, step);
		// The type travels as a string; NewStep treats 1 as modify and anything else as add, so
		// addStep's 2 opens an empty form.
		bundle.putSerializable(operatorTypeKey, String.valueOf(operatorType));
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	public void addStep(View v){
		this.launchActivity(NewStep.class,false,null,2);
		this.menuWindow.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			Log.e("TAG", "ActivityResult resultCode error");
			return;
		}

		// Only the gallery pick is handled; its image becomes the head picture.
		if(requestCode==this.requestCodePick){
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

		int fileSize = (int) localImageFile.length();

		String fileName = localImageFile.getName();

		String fileNameWithoutExtension = AppUtils.stripExtension(fileName); // 获取文件名(没有扩展名)

		String fileExtension = AppUtils.getFileExtension(fileName); // 获取文件的扩展名(没有".")

		Bitmap localBitMap = BitmapFactory.decodeFile(imagePath);
		
		Bitmap targetDrawable = BitmapFactory.decodeResource(this.getResources(), R.drawable.user_image);
		
		// Scaled to the user_image drawable's size before rounding.
		Bitmap targetImage = BitmapUtils.toCircle(AppUtils.scaleBitmap(localBitMap, targetDrawable.getWidth(), targetDrawable.getHeight()));
		
		// Saved so onCreate can show it on the next start.
		AppUtils.saveBitmapPng(targetImage,this.headImagePath);
		
		((ImageView)this.findViewById(R.id.headImage)).setImageBitmap(targetImage);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.growup_activity);
		this.handler = new GrowUpHandler(this);
		Log.e("MyLog","i was invoke1");
		this.stepView = this.findViewById(R.id.customView);
		this.stepView.setParentHandle(handler);
		
		// Wrap-content height lets measureSize size the view from the step count.
		LinearLayout.LayoutParams customParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		this.stepView.setLayoutParams(customParams);
		
		Log.e("MyLog","i was invoke2");
		
		this.setupMenu();
		
		File file = new File(headImagePath);
		if(file.isFile()){
			Uri fileUri = Uri.fromFile(file);
			((ImageView)this.findViewById(R.id.headImage)).setImageURI(fileUri);
		}
		
		this.requestSteps();
	}
	
	@Override
	protected void onResume() {
		// Refreshes the list whenever the activity comes back to the front.
		requestSteps();
		super.onResume();
	}
	
	public void setMyHeadImage(View v){
		Intent intent = new Intent(Intent.ACTION_PICK,  
		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, this.requestCodePick);
		this.menuWindow.dismiss();
	}
	
	/**
	 * The head view only closes the menu; any other view toggles it, dropping it below that view.
	 */
	public void showMenu(View v){
		if(v.getId()==R.id.userHead){
			this.menuWindow.dismiss();
		}
		else{
			if(this.menuWindow.isShowing()){
				this.menuWindow.dismiss();
				return;
			}
			this.menuWindow.showAsDropDown(v);
		}
	}
	
}
