/*
 * Gson model of the announcement server's answer. It nests data, which holds one announcement with
 * its id, display type, frequency type, texts and image part. Gson leaves any part missing from
 * the JSON as null, and ints as 0.
 */
package com.common.common.announcement.net;

import app.response.BaseResponse;

/**
 * The announcement server's answer (Gson model): code "0000" and the announcement, if there is one.
 */
public class AnnouncementGetInfoResponse extends BaseResponse {
    /**
     * Stays null when the answer has no data, so callers must check it before reading the
     * announcement.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private AnnouncementInfoDTO announcementInfoDTO;

        public AnnouncementInfoDTO getAnnouncementInfoDTO() {
            return announcementInfoDTO;
        }
    }

    public static class AnnouncementInfoDTO {
        /**
         * 0 when the JSON has no id.
         */
        private int id;
        // 1 text, 2 picture
        private int announcementType;
        // 1 every time, 2 once, 3 once a day
        private int announcementFrequencyType;
        private String title;
        private String content;
        /**
         * Null when the JSON has no image part; it holds separate pictures for portrait and
         * landscape screens.
         */
        private AnnouncementImgDTO announcementImgDTO;

        public int getId() {
            return id;
        }

        public int getAnnouncementType() {
            return announcementType;
        }

        public int getAnnouncementFrequencyType() {
            return announcementFrequencyType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public AnnouncementImgDTO getAnnouncementImgDTO() {
            return announcementImgDTO;
        }
    }

    public static class AnnouncementImgDTO {
        private String verticalScreenPicture;
        private String horizontalScreenPicture;

        public String getVerticalScreenPicture() {
            return verticalScreenPicture;
        }

        public String getHorizontalScreenPicture() {
            return horizontalScreenPicture;
        }
    }
}
