package com.fenrelio.speedx;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Keeps one device id per process in a static field, read from the prefs file when present,
 * otherwise chosen fresh.
 */
public class DeviceUuidFactory {

	 protected static final String PREFS_FILE = "device_id.xml";
	 protected static final String PREFS_DEVICE_ID = "device_id";
	 protected static String uuid;
	 private SharedPreferences prefs = null;
	 
	 public  DeviceUuidFactory(Context context) {
		 try {
			 // Double-checked so only one thread picks the id; prefs is only assigned on the
			 // thread that picks it, so writeToFile on any other instance finds it null and the
			 // exception is just printed.
			 if( uuid == null ) {
				 synchronized (DeviceUuidFactory.class) {
					 if( uuid == null) {
						 final SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
						 this.prefs=prefs;
						 final String id = prefs.getString(PREFS_DEVICE_ID, null );

						 if (id != null) {
							 // Use the id previously computed and stored in the prefs file
							 uuid = id;
						 } else {

							 final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
							 // This one ANDROID_ID value is treated as unusable, as is a missing or empty
							 // one, and the telephony device id or a random UUID is used instead.
							 if("9774d56d682e549c".equals(androidId) || (androidId==null) || (androidId.length()==0)){
//							 Use the Android ID unless it's broken, in which case fallback on deviceId,
//							 unless it's not available, then fallback on a random number which we store
//							 to a prefs file				
								 final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
								 String deviceId = tm.getDeviceId();
								 if(deviceId == null){
									 uuid=UUID.randomUUID().toString();
								 }else{
										 uuid=deviceId;
								 }
							 }else {
								 uuid=androidId;
							 }
						 }
					 }
				 }
			 }
		 } catch (Exception e) {
			e.printStackTrace();
		}
	 }

	 /**
	 * Write the value of Device ID to the file system.
	 */
	public void writeToFile() {
		 try {
			 if(uuid != null) {
				 // commit() writes synchronously, so the id is on disk before this returns.
				 prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	/**
	 * Returns the device id: ANDROID_ID if usable, otherwise the telephony
	 * device id, otherwise a random UUID.
	 */
	public String getDeviceUuid(){
		return uuid;	
	}
	
}
