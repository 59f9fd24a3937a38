/*
 * Shows the image behind a tapped attachment row in NewStep. Columns 0 and 2 of the row, joined by
 * "_", form the key into pathByKey; rows without a key do nothing. An existing cached file is also
 * offered to a viewer through an ACTION_VIEW intent. Otherwise a server path is rebuilt from the
 * cached path, and in both cases the image is loaded into a dialog.
 */
package com.hs.education.step;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.hs.education.MyApplication;
import com.hs.util.AppUtils;
import com.hs.util.ImageLoaderManager;

import java.io.File;
import java.util.List;

class StepItemClickListener implements AdapterView.OnItemClickListener{


		final NewStep			activity;
		
		StepItemClickListener(NewStep aStep) {
			activity = aStep;
		}
	
	/**
	 * Drops the text between the last "_" and the "." after it: "photo_99.jpg" gives "photo.jpg"
	 * and "a_b_c.png" gives "a_b.png". A name without "_" returns null, and a last segment without
	 * "." makes substring throw.
	 */
	private String trimFileSuffix(String fileName){
		String result = null;
		if (fileName != null){
			String[] strArray = fileName.split("_");
			int itemCount = strArray.length;
			if (itemCount >= 2){
				String lastItem = strArray[itemCount-1];
				lastItem = lastItem.substring(lastItem.indexOf("."));
				
				strArray[itemCount-1] = lastItem;
				for (int i=0; i<itemCount; i++){
					if (result == null){
						result = strArray[i];
					}else{
						if (i != (itemCount-1))
							result = result +"_"+strArray[i];
						else
							result = result +strArray[i];
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Log.i("ITEM","arg1==="+view.getId());
		Log.i("ITEM","arg2==="+position);
		Log.i("ITEM","arg3==="+id);
		
		List row = activity.readRow(position); 
		if (row != null){
			String fileKey = (String)row.get(0)+"_"+(String)row.get(2);
			
			//检查是否有缓存文件

			if (activity.pathByKey.containsKey(fileKey)){
				
				String imagePath = (String) activity.pathByKey.get(fileKey);
				
				
				File cacheFile = new File(imagePath);
				if (cacheFile.isFile()){
					Log.i("IPATH","file://"+imagePath);
					Log.i("IPATH",imagePath);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://"+imagePath), "image/*");
					activity.startActivity(intent);
				}else{
					String serverFileRoot = ((MyApplication)activity.getApplication()).storageRoot+"/UserData/" + ((MyApplication)activity.getApplication()).userInfo.account;
					
					String cacheDir = AppUtils.getCacheDirPath(activity);
					String fileName = cacheFile.getName();
					
					// Each replace removes every occurrence. For
					// cacheDir+"/GROWUP/12/photo_99.jpg" the steps leave
					// "/GROWUP/12/photo_99.jpg", then "12/photo_99.jpg", then "12/", so the final
					// path is root+"/12/photo.jpg".
					String filePath = imagePath.replace(cacheDir, "").replace("/GROWUP/", "").replace(fileName, "");
							
					fileName = trimFileSuffix(fileName);
					imagePath = serverFileRoot+"/"+filePath+fileName;
				}
				// This runs for both branches, so an existing file is also shown in the dialog
				// after the viewer intent starts.
				ImageView imageView = new ImageView(activity);
				ImageLoaderManager.getInstance().display(imagePath, imageView);
				
				AlertDialog.Builder dlg=new AlertDialog.Builder(activity).setTitle("查看图片")
						.setView(imageView)
						.setPositiveButton("确定", null);
				dlg.show();
			}
		}
				
	}

}
