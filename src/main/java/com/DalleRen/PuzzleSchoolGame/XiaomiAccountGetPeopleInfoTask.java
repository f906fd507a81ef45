package com.DalleRen.PuzzleSchoolGame;

import android.os.AsyncTask;
import android.util.Log;

import com.miot.common.people.People;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.util.Properties;

/**
 * Fetches the signed-in user's profile with an access token on a background thread, and answers its
 * Handler on the UI thread with the People, or onFailed when the lookup fails.
 */
public class XiaomiAccountGetPeopleInfoTask extends AsyncTask<Void, Void, People> {

	private static final String TAG = "GetPeopleInfoTask";

	public interface Handler {
		void onSucceed(People people);

		void onFailed();
	}

	private final String accessToken;
	private final String macKey;
	private final String macAlgorithm;
	private final Handler handler;

	public XiaomiAccountGetPeopleInfoTask(String accessToken, String expiresIn, String macKey, String macAlgorithm,
			Handler handler) {
		this.accessToken = accessToken;
		this.macKey = macKey;
		this.macAlgorithm = macAlgorithm;
		this.handler = handler;
	}

	@Override
	protected People doInBackground(Void... params) {
		try {
			Properties profile = XiaomiOAuthorize.getProfile(accessToken, macKey, macAlgorithm);
			return new People(profile.getProperty("userId"), profile.getProperty("userName"), profile.getProperty("icon320"));
		} catch (Exception e) {
			Log.e(TAG, "get people info failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(People people) {
		if (people != null) {
			handler.onSucceed(people);
		} else {
			handler.onFailed();
		}
	}
}
