/*
 * Turns JSON object text into a command: parseJson stores every top-level key and value in params
 * and reads the integer act and cmd fields. The source IP is set separately by the caller.
 */
package com.evrebex.liblink.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCommand {
	private int act;
	public int cmd;
	public HashMap<String, Object> params; 
	private String sourceIp;
	
	public JsonCommand() {}
	
	public int getAct() {
		return act;
	}
	
	public void setAct(int act) {
		this.act = act;
	}
	
	public String getSourceIp() {
		return sourceIp;
	}
	
	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}
	
	public int getCmd() {
		return cmd;
	}
	
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	
	public HashMap<String, Object> getParams() {
		return params;
	}
	
	public void setParams(HashMap<String, Object> params) {
		this.params = params;		
	}
	
	/**
	 * params is filled before act and cmd are read, so it is set even when either field is
	 * missing; a JSONException is only printed, and whichever of act and cmd was not yet read
	 * keeps its earlier value.
	 */
	public void parseJson(String jsonStr) {
		params = toMap(jsonStr);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			act = jsonObj.getInt("act");
			cmd = jsonObj.getInt("cmd");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Values are kept as org.json types, so nested objects and arrays stay JSONObject and
	 * JSONArray; any parse failure yields null rather than an empty map.
	 */
	private HashMap<String, Object> toMap(String jsonStr) {

        HashMap<String, Object> data = null;

        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            Iterator<String> it = jsonObject.keys();

            data = new HashMap<String, Object>();

            while (it.hasNext()) {

                String key = it.next();

                data.put(key, jsonObject.get(key));

            }

        } catch (Exception e) {

            e.printStackTrace();

            data = null;

        }

        return data;

    }
}
