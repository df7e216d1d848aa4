/*
 * Describes a device seen on the network, identified by its ip: equals and hashCode use ip alone,
 * so ip must be non-null. Devices with a lastSeen sort first, newest first, ahead of those without
 * one. Devices lacking lastSeen then order by ascending sortKey and finally by case-insensitive
 * userName.
 */
package com.evrebex.liblink.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.Date;

public class RemoteDevice implements Serializable, Comparable {
	public String userName;
	public String deviceName;
	public String macAddress;
	public String ipAddress;
	public String location;
	public String description;
	public String serial;
	public String version;
	
	public String ip;
	public boolean online;
	
	/**
	 * Long.MAX_VALUE puts devices without an assigned key after keyed ones when neither has a
	 * lastSeen.
	 */
	public long sortKey = Long.MAX_VALUE;

	public Date lastSeen;

    private final String unknownUser = "Unkown User";
	
	@SuppressLint("DefaultLocale")
	@Override
	public int compareTo(Object o) {
		return compareDevices((RemoteDevice) o);
	}

	public RemoteDevice() {
		userName = unknownUser;
		ip = "127.0.0.1";
		deviceName = "Unkown Device";
		this.online = false;
		this.description = "";
		this.version = "2.0.0";
	}
	
	/**
	 * Unlike the other constructors, this leaves description null.
	 */
	public RemoteDevice(String userName, String ip, String mac, String version, String serial) {
		this.userName = userName;
		this.ip = ip;
		this.macAddress = mac;
		this.version = version;
		this.deviceName = "Unkown Device";
		this.online = true;
		this.serial = serial;
	}
	
	/**
	 * Starts from the no-arg defaults, then treats id as the MAC address and options as the
	 * version.
	 */
	public RemoteDevice(String id, String ip, String options) {
		this();
		this.ip = ip;
		this.macAddress = id;
		this.online = true;
		this.version = options;
	}
	
	public void setSortKey(long sortKey) {
		this.sortKey = sortKey;
	}

	public String getUserName() {
		return userName;
	}
	
    public String getIp() {
        return ip;
    }
    
    public void setOnline(boolean online) {
    	this.online = online;
    }
    
    public boolean isOnline() {
    	return this.online;
    }
    
    public void setVersion(String version) {
		this.version = version;
	}
    
    public String getMacAddress() {
    	return macAddress;
    }

    @Override
    public int hashCode() {
    	return ip.hashCode();    	
    }

    @Override
    public boolean equals(Object o) {
    	boolean ret = false;
    	if (o instanceof RemoteDevice) {
    		RemoteDevice ke = (RemoteDevice) o;
    		ret = ip.equals(ke.ip);    		
    	}
    	return ret;
    }
    
	@SuppressLint("DefaultLocale")
	public int compareDevices(RemoteDevice another) {
		// Reversing the comparison puts the later lastSeen first.
		if ((lastSeen != null) && (another.lastSeen != null)) {
			return another.lastSeen.compareTo(lastSeen);
		} else if (another.lastSeen == null) {
			if (lastSeen != null) {
				return -1;
			} else if (sortKey < another.sortKey) {
				return -1;
			} else if (sortKey > another.sortKey) {
				return 1;
			}
			// Both userName values must be non-null here; the no-arg constructor supplies a
			// placeholder.
			return userName.toLowerCase().compareTo(another.userName.toLowerCase());
		}
		// Reached only when this device lacks a lastSeen and the other has one, so this device
		// sorts after it.
		return 1;
	}
	
	@Override
	public String toString() {
		return "name:" + this.userName + ", IP:" + this.ip;
	}
}
