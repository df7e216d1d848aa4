package com.evrebex.liblink.model.httpModel;

/**
 * Gson form of the ad server's reply: {"data":{"title":..,"action":..,"link":..}}.
 */
public class ADResponseInfo {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String action;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getAction() {
            return action;
        }

        public String getLink() {
            return link;
        }
    }
}
