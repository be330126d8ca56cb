/*
 * Holds the title, message and image path of a share request. Gson fills it in
 * MainFacade.shareInfo, and fields absent from the JSON keep their empty-string defaults.
 */
package com.zaltatra.library.model;

/**
 * 공유하기 할때 사용하는 데이터
 */
public class ShareData {
    public String title = "";
    public String message = "";
    public String imagePath = "";

    public ShareData() {}

    public ShareData(String title, String message, String imagePath) {
        this.title = title;
        this.message = message;
        this.imagePath = imagePath;
    }
}
