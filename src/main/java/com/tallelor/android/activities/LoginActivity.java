package com.tallelor.android.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tallelor.android.R;
import com.tallelor.android.Settings;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.DialogFactory;

/**
 * Sign-in to the store: a user and a password, checked by the store server off the main thread.
 * Success saves the session in Settings and, when the purchases screen sent the user here, goes
 * back to the purchases tab; a refusal shows a message.
 */
public class LoginActivity extends Activity {

	public static boolean comesFromNotLoggedInCloudScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_login);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login(((EditText) findViewById(R.id.login_user)).getText().toString(),
						((EditText) findViewById(R.id.login_password)).getText().toString());
			}
		});
	}

	private void login(final String user, final String password) {
		DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.wait));
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... none) {
				return Hub.login(user, password);
			}

			@Override
			protected void onPostExecute(String token) {
				DialogFactory.dismissProgressDialog();
				if (token == null) {
					DialogFactory.showInfo(LoginActivity.this, getString(R.string.app_name),
							getString(R.string.cloud_login_refused));
					return;
				}
				Settings.user = user;
				Settings.password = password;
				Settings.ssoid = token;
				Settings.saveSettings(LoginActivity.this);
				if (comesFromNotLoggedInCloudScreen) {
					comesFromNotLoggedInCloudScreen = false;
					TabControllerActivity.getInstance().selectCloudTab();
				}
				finish();
			}
		}.execute();
	}
}
