/*
 * Drives the main browser's menu popup from posted messages: what 20001 with a Point toggles the
 * popup, opening it at that point, and with an Integer forwards a menu choice; 20002 and 10008
 * only close it, and 10009 closes it and finishes the browser.
 */
package com.hs.education;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

	class PopupHandler extends Handler{
		final MainBrowser frmBrowser;
		PopupHandler(MainBrowser frmBrowser){
			this.frmBrowser=frmBrowser;
			
		}
		@Override
		public void handleMessage(Message msg){
			if (msg.what==20001){
				
				if (msg.obj instanceof Point){
					
					 if(frmBrowser.menuPopup.isShowing()){
		            	 frmBrowser.menuPopup.dismiss();
		              }else{
		            	  Point pt=(Point)msg.obj;
		                // y is shifted down by the title layout's height before placing the popup.
		                frmBrowser.menuPopup.showAtLocation(frmBrowser.contentView, Gravity.NO_GRAVITY, pt.x,pt.y+frmBrowser.titleLayout.getHeight());
		              }
				}else{
					int menuItem=(Integer)msg.obj;
					frmBrowser.handleMenuItem(menuItem);
				}
				
			}else if (msg.what== 20002){
				
				frmBrowser.menuPopup.dismiss();
				
			}else if (msg.what== 10009){
				
				frmBrowser.menuPopup.dismiss();
				frmBrowser.finish();
				
				
			}else if (msg.what== 10008){
				
				frmBrowser.menuPopup.dismiss();
				
				
				
			}
			
		}
	}
