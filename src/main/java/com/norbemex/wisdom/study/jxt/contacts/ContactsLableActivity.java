/*
 * Shows a contacts landing screen with three entries, each opening another screen. The group entry
 * opens ChatActivity with a session type and a display name. The teacher and parent entries open
 * ContactsActivity with the same cmd and action extras, and differ only in the user_role value of
 * the parameter extra. The back button calls finish(), which calls delActivity on ActivityUtil's
 * shared instance, pairing with the addActivity call in onCreate.
 */
package com.norbemex.wisdom.study.jxt.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.jxt.chat.ChatActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;

public class ContactsLableActivity extends Activity implements
		View.OnClickListener {

	String sBackPressedTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with delActivity in finish(), so every path that closes this screen through
		// finish() unregisters it.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_lable_activity);

		findViewById(R.id.lyContentGroup).setOnClickListener(this);
		findViewById(R.id.lyContentTeacher).setOnClickListener(this);
		findViewById(R.id.lyContentParent).setOnClickListener(this);
		findViewById(R.id.contact_btn_back).setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		// Ids not listed below fall through with no action.
		switch (arg0.getId()) {
		case R.id.lyContentGroup:
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("session_type", "class_group");
			chat.putExtra("user_name", "班级群");
			startActivity(chat);
			break;
		case R.id.lyContentTeacher:
			Intent ccontactTeacher = new Intent(this, ContactsActivity.class);
			ccontactTeacher.putExtra("cmd", "ui_show");
			ccontactTeacher.putExtra("action", "chat_addr_book_query");
			ccontactTeacher.putExtra("parameter", "user_role=teacher");
			startActivity(ccontactTeacher);
			break;
		case R.id.lyContentParent:
			Intent ccontactParent = new Intent(this, ContactsActivity.class);
			ccontactParent.putExtra("cmd", "ui_show");
			ccontactParent.putExtra("action", "chat_addr_book_query");
			ccontactParent.putExtra("parameter", "user_role=parent");
			startActivity(ccontactParent);
			break;
		case R.id.contact_btn_back:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
