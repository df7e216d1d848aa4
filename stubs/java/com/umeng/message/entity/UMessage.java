package com.umeng.message.entity;

import java.util.Map;

// Stand-in for the Umeng push message entity: the fields the app's handlers read, plus
// display_type ("notification" or "custom") that decides which handler method a message reaches.
public class UMessage {
    public String display_type = "notification";
    public int builder_id;
    public String title;
    public String ticker;
    public String text;
    public String custom;
    public Map<String, String> extra;
}
