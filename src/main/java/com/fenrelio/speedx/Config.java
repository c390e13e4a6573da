/*
 * Stores game settings in the default SharedPreferences as a Java-serialized Config,
 * Base64-encoded with Base64Codec under one key. save writes it; load reads it back and falls back
 * to a fresh default Config when nothing is stored or the data cannot be read.
 */
package com.fenrelio.speedx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class Config implements Serializable {
	/**
	 * Changing this value makes previously saved strings fail to deserialize, and load then
	 * silently returns defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	final static String CUSTOM_CONFIG_KEY = "__custom_config__";
	
	/**
	 * Defaults for a new Config: speed 100 and every effect flag false.
	 */
	public int speed = 100;
	public boolean bouncers;
	public boolean fold;
	public boolean rollers;
	public boolean gravity;
	public boolean quake;
	public boolean dilatation;
	public boolean darkNebula;
	public boolean hueShift;
	public boolean plasma;
	public boolean blackout;

	public static void save(Context ctx, Config config) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(config);
			String object = Base64Codec.encodeToString(baos.toByteArray());
		
			SharedPreferences.Editor p = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			// commit writes synchronously, so a load right after save sees the new value.
			p.putString(CUSTOM_CONFIG_KEY, object).commit();
		} catch (IOException e) {
			// A failure is only logged; any previously stored settings stay in place.
			e.printStackTrace();
		}

	}

	public static Config load(Context ctx) {
        String obj = PreferenceManager.getDefaultSharedPreferences(ctx).getString(CUSTOM_CONFIG_KEY, null);
        Config config = null;
        
        if (obj != null) {
        	try {
        		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64Codec.decode(obj)));
        		config = (Config)ois.readObject();
        	} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
        }
       
		// Covers both a missing key and any caught read error, so callers never receive null.
		if (config == null) {
			config = new Config();
		}
		
		return config;
	}

}
