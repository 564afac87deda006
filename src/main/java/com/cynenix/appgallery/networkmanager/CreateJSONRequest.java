package com.cynenix.appgallery.networkmanager;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class CreateJSONRequest {

	private static final String TAG = CreateJSONRequest.class
			.getSimpleName();
	
	//Wraps the Gson-serialized body object in an "AgReqBody" JSON request.
	public static JSONObject getJSONCreatedObject(int pRequestedConstant, Object pBodyEntity) {
		JSONObject jsonObject = null;
		// The switch has only a default, so pRequestedConstant does not change the output. Only
		// @Expose fields are serialized. If serializing fails, the empty object already created is
		// returned rather than null.
		switch (pRequestedConstant) {
		
		default:
			try {
				Gson gson = new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation().create();
				jsonObject = new JSONObject();
				jsonObject.put("AgReqBody", new JSONObject(gson
						.toJson(pBodyEntity)));
				Log.d(TAG, "****Request JSON **** : "+jsonObject.toString());
			} catch (Exception e) {
				Log.e(TAG, "************* JSON ERROR : getJSONCreatedObject() 1 : "
						+ e.getMessage());
			}
			break;
		}
		return jsonObject;
	}

}
