package com.lanvazo.studentliaison.services;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lanvazo.studentliaison.StudentLiasion;
import com.lanvazo.studentliaison.async.DownloadCollegeVideo;
import com.lanvazo.studentliaison.common.Constants;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.preferences.MySharedPreference;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains methods to send request to app manager for the college profile
 * and to save the received profile details and video.
 * 
 *
 */
public class CollegeProfileServices  implements HttpResponseListener{
	
 private static final String TAG = CollegeProfileServices.class.getCanonicalName();	
 
 public boolean isExternalStorageWritable() {
     String state = Environment.getExternalStorageState();
     if (Environment.MEDIA_MOUNTED.equals(state)) {
         return true;
     }
     return false;
 }
 
 /**
  * This method is used to save video from server side.
  * @param urlPath
  */
 private void saveVideo(String urlPath){
	 
	 try{
		 
		 if(isExternalStorageWritable()){
			 String fileName = urlPath.substring(urlPath.lastIndexOf('/')+1);
			 String folderPath = Constants.VIDEO_FILE_PATH ;
			 Log.i(TAG, "File path for save video : " +folderPath);
			 Log.i(TAG, "File path for save video : " +fileName);
			 
			    File folder = new File(folderPath);
			    if (folder.exists() || folder.mkdirs()) {
			    	File videoPath = new File(folderPath,fileName);
			    	 boolean isCreated = videoPath.createNewFile();
			    	 Log.i(TAG, "IS directory and file created : " +isCreated);
			    	DownloadCollegeVideo downloadCollegeVideo = new DownloadCollegeVideo();
			    	downloadCollegeVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlPath , videoPath.getAbsolutePath());
			    }
		 }
	 }catch(Exception e){
		 e.printStackTrace();
	 }
 }
 
 //This method wil fire to app manager to get college profile from app manger
 public void getCollegeDetails(){
	 StudentServices studentServices = new StudentServices();
	 studentServices.getCollegeProfile(StudentLiasion.getInstance(), this);
 }
 
 
 //This method is used to save college details into database
 private void saveColleageDetails(String content , String lastModifiedDate){
	 StudentServices studentServices = new StudentServices();
	 studentServices.saveCollegeDetails(StudentLiasion.getInstance(), content, lastModifiedDate);
 }

@Override
public void showResponse(RestSingleResponseDto response) {
	try{
		if(response.getCode() == 200){
			try{
				JSONObject jsonResponse = response.getResponseJson();
				String responseCode = jsonResponse.getString("code");
				Log.i(TAG, "Response code for getting college profile " +responseCode);
				if(responseCode.equals("10102")){
					JSONArray resJsonArray =  jsonResponse.getJSONArray("response");
					for(int i = 0 ; i < resJsonArray.length() ; i++){
						JSONObject jsonobject = resJsonArray.getJSONObject(i);
						String content = jsonobject.getString("content");
						String urlPath = jsonobject.getString("url");
						String lastModifiedDate = jsonobject.getString("modifiedDate");
						
						String lastModify = MySharedPreference.readString(StudentLiasion.getInstance(), "profile_modify_date", null);
						if(lastModify != null){
							if(!lastModify.equalsIgnoreCase(lastModifiedDate)){
								/*
								 * for saving college details into database
								 */
								 saveColleageDetails(content , lastModifiedDate);
								/*
								 * for downloading college video into external storage
								 */
								saveVideo(urlPath);
							}
						}else{
							saveColleageDetails(content , lastModifiedDate);
							/*
							 * for downloading college video into external storage
							 */
							saveVideo(urlPath);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}catch(Exception e){
		e.printStackTrace();
	}
}
}
