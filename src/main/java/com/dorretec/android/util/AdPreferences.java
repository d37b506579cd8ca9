package com.dorretec.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/*
 * name : AdPreferences
 * description : 환경설정 관련 함수 부모 클래스
 */
public class AdPreferences {

	/**
	 * Shared handle for every read and write below; each method quietly returns its default or
	 * does nothing when it is null.
	 */
	private SharedPreferences preferences = null;

	public AdPreferences(Context context) {
		// Every instance opens the same "Mezzo_Preference" file, so all instances see and
		// overwrite each other's keys.
		preferences = context.getSharedPreferences("Mezzo_Preference", Context.MODE_PRIVATE);
	}

	/*
	 * name : exist
	 * return : boolean
	 * description : 해당하는 키가 설정되어 있는지 확인 (boolean타입)
	 */
	public boolean exist(String key) {
		if (preferences != null)
			return preferences.contains(key);
		else
			return false;
	}

	/*
	 * name : getBoolean
	 * return : boolean
	 * description : 해당 키의 값을 가져옴 (boolean타입)
	 */
	public boolean getBoolean(String key) {
		if (preferences != null)
			return preferences.getBoolean(key, false);
		else
			return false;
	}

	/*
	 * name : getFloat
	 * return : float
	 * description : 해당 키의 값을 가져옴 (float타입)
	 */
	public float getFloat(String key) {
		// A missing key reads as -1, so a stored -1 looks the same as no value; use exist() to
		// tell them apart.
		if (preferences != null)
			return preferences.getFloat(key, -1.0f);
		else
			return -1.0f;
	}

	/*
	 * name : getInt
	 * return : int
	 * description : 해당 키의 값을 가져옴 (int타입)
	 */
	public int getInt(String key) {
		// As with getFloat, -1 means either a stored -1 or no value.
		if (preferences != null)
			return preferences.getInt(key, -1);
		else
			return -1;
	}

	/*
	 * name : getLong
	 * return : long
	 * description : 해당 키의 값을 가져옴 (long타입)
	 */
	public long getLong(String key) {
		if (preferences != null)
			return preferences.getLong(key, -1);
		else
			return -1;
	}

	/*
	 * name : getString
	 * return : String
	 * description : 해당 키의 값을 가져옴 (String타입)
	 */
	public String getString(String key) {
		// A missing key reads as "", so a stored empty string looks the same as no value.
		if (preferences != null)
			return preferences.getString(key, "");
		else
			return "";
	}

	/*
	 * name : setBoolean
	 * description : 해당 키의 값 설정 (boolean타입)
	 */
	public void setBoolean(String key, boolean value) {
		if (preferences != null) {
			Editor prefEdit = preferences.edit();
			if (prefEdit != null) {
				prefEdit.putBoolean(key, value);
				// commit() writes to disk before returning, so the caller's thread waits for the
				// write.
				prefEdit.commit();
			}
		}
	}

	/*
	 * name : setFloat
	 * description : 해당 키의 값 설정 (float타입)
	 */
	public void setFloat(String key, float value) {
		if (preferences != null) {
			Editor prefEdit = preferences.edit();
			if (prefEdit != null) {
				prefEdit.putFloat(key, value);
				prefEdit.commit();
			}
		}
	}

	/*
	 * name : setInt
	 * description : 해당 키의 값 설정 (int타입)
	 */
	public void setInt(String key, int value) {
		if (preferences != null) {
			Editor prefEdit = preferences.edit();
			if (prefEdit != null) {
				prefEdit.putInt(key, value);
				prefEdit.commit();
			}
		}
	}

	/*
	 * name : setLong
	 * description : 해당 키의 값 설정 (long타입)
	 */
	public void setLong(String key, long value) {
		if (preferences != null) {
			Editor prefEdit = preferences.edit();
			if (prefEdit != null) {
				prefEdit.putLong(key, value);
				prefEdit.commit();
			}
		}
	}

	/*
	 * name : setRemoveAllPreference
	 * description : 전체 키삭제
	 */
	public void setRemoveAllPreference() {
		if (preferences != null) {
			Editor prefEdit = preferences.edit();
			if (prefEdit != null) {
				// Removes every key in the shared file, including keys written by other users of
				// this class.
				prefEdit.clear();
				prefEdit.commit();
			}
		}
	}

	/*
	 * name : setRemoveItem
	 * description : 해당 키 삭제
	 */
	public void setRemoveItem(String key) {
		if (preferences != null) {
			Editor prefEdit = preferences.edit();
			if (prefEdit != null) {
				prefEdit.remove(key);
				prefEdit.commit();
			}
		}
	}

	/*
	 * name : setString
	 * description : 해당 키의 값 설정 (String타입)
	 */
	public void setString(String key, String value) {
		if (preferences != null) {
			Editor prefEdit = preferences.edit();
			if (prefEdit != null) {
				prefEdit.putString(key, value);
				prefEdit.commit();
			}
		}
	}

}
