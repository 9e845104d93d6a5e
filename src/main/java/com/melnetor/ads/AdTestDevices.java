/*
 * When debug mode is on, replaces the ad SDK's registered test devices with a fixed list of
 * sixteen device hashes. When it is off, it only logs and leaves any devices registered earlier in
 * place.
 */
package com.melnetor.ads;

import android.util.Log;

import com.facebook.ads.AdSettings;

import java.util.ArrayDeque;
import java.util.Collection;

public class AdTestDevices {

	public static void setDebugMode(boolean isDebug){

		Log.v("AdSettings","isDebugMode:"+isDebug);
		
	    if(isDebug){
			// Clearing first makes the registered set after this call exactly the list below, not
			// a union with devices added before.
			AdSettings.clearTestDevices();
	        Collection<String> testDevices = new ArrayDeque<>();
	        
	        testDevices.add("bf8719b099d171cfe6263336893a1394");
	        testDevices.add("e118e71d0783b48a56853dd778fc695a");
	        testDevices.add("f8154db75229fdb01146d55c14b86175");
	        testDevices.add("48aac27b21232727de1173e048fd75e7");
	        testDevices.add("370b04667298dca9b4401792d6570e69");
	        testDevices.add("d296a2a68a079bea968cab436f116206");
	        testDevices.add("17dc0b9c343b960deb88282aa1a318b7");
	        testDevices.add("2a038c2c49e39ac16b4f410e6922e1c1");
	        testDevices.add("01328F2BE7145CAE64A8E9096342004A");
	        testDevices.add("0ffe400631453c4d08f60bf1f18b8655");
			testDevices.add("4e96424cce833324a308ee6026c961fd");
			testDevices.add("8897900942ebc03186780cf6442763ee");
			testDevices.add("f7e0df13036f6119efde1d4ee7307e9f");
			testDevices.add("E34E36BD257A71EC71586FFBD0BEDDEE");
			testDevices.add("7C7782BB5B46AC179CFF840D70CF02C4");
			testDevices.add("AACA042CD6BD6C461A3EEC7E6E664D79");

	        AdSettings.addTestDevices(testDevices);
	    }
	}
}
