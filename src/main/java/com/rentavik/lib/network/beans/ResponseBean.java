/*
 * Gson fills the private fields of the bean and its nested Data by name, so names such as
 * isInterstital must match the JSON keys as spelled. Boxed Integer fields stay null when a key is
 * absent, so callers must check them before unboxing.
 */
package com.rentavik.lib.network.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad server response, read from JSON by Gson: the offer flag and the creative's data.
 */
public class ResponseBean {

    private Integer offer;
    private Data data;

    public Integer getOffer() {
        return offer;
    }

    public Data getData() {
        return data;
    }

    /** The creative: what to show, how, and where to report its progress. */
    public static class Data {
        private Integer dataType;
        private Integer isInterstital;
        private Integer interstitialShowtime;
        private String url;
        private String data;
        private String videoUrl;
        /** Track URLs for the middle and the end of a video. */
        private String[] cbm;
        private String[] cbe;

        /**
         * Drops null and empty entries and returns a new array on each call, empty when the field
         * itself is null; {"a", "", null} gives {"a"}.
         */
        private static String[] valid(String[] urls) {
            List<String> valid = new ArrayList<String>();
            if (urls != null) {
                for (String url : urls) {
                    if (url != null && url.length() != 0) {
                        valid.add(url);
                    }
                }
            }
            return valid.toArray(new String[valid.size()]);
        }

        public Integer getDataType() {
            return dataType;
        }

        public Integer getIsInterstital() {
            return isInterstital;
        }

        public Integer getInterstitialShowtime() {
            return interstitialShowtime;
        }

        public String getUrl() {
            return url;
        }

        public String getData() {
            return data;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        /**
         * Callers get a filtered copy, so changing it leaves cbm as it was.
         */
        public String[] getValidCbmArray() {
            return valid(cbm);
        }

        public String[] getValidCbeArray() {
            return valid(cbe);
        }
    }
}
