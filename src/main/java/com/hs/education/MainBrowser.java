/*
 * Main screen: a CircleMenuView fills mainLayout and reports its items through a PopupHandler, and
 * a category popup is inflated here though nothing in this class shows it. openClass stores the
 * chosen category in MyApplication before starting ClassActivity, so that screen can read it; a
 * clicked view with any tag at all stores 999, otherwise its id is stored.
 */
package com.hs.education;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hs.education.blog.BlogActivity;
import com.hs.education.classes.ClassActivity;
import com.hs.education.step.NewGrowUpActivity;

/**
 * 主界面：圆形菜单
 */
public class MainBrowser extends Activity {
	public LinearLayout titleLayout = null;
	public View contentView = null;
	public PopupWindow menuPopup = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_browser);
		titleLayout = findViewById(R.id.titleLayout);
		contentView = new CircleMenuView(this, new PopupHandler(this));
		((LinearLayout) findViewById(R.id.mainLayout)).addView(contentView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 在线学校的分类菜单
		menuPopup = new PopupWindow(this.getLayoutInflater().inflate(R.layout.main_menu, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// 分类菜单项：记下所选分类（故事评书为999）后打开在线学校
	public void openClass(View v) {
		((MyApplication) this.getApplication()).categoryId = v.getTag() != null ? 999 : v.getId();
		menuPopup.dismiss();
		this.startActivity(new Intent(this, ClassActivity.class));
	}

	// 圆形菜单项，顺序与CircleMenuView的图标一致
	public void handleMenuItem(int menuItem) {
		Class[] screens = { BlogActivity.class, NewGrowUpActivity.class, ModiUserInfo.class, BuyActivity.class };
		// Items are 1-based: 4 starts screens[3], BuyActivity, while 0 or anything past 4 starts
		// nothing here.
		if (menuItem >= 1 && menuItem <= screens.length)
			this.startActivity(new Intent(this, screens[menuItem - 1]));
	}
}
