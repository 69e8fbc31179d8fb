/*
 * Plain mutable holder for one talk message, filled through setters and read by the chat views.
 * None of the ids, texts, URLs or flags has rules of its own. Only the content type is
 * interpreted, by exact comparisons in isImage, isPDF and isVideo, so a null or unlisted type
 * makes all three false.
 */
package com.zenlanex.chain.tac03449;

/**
 * トークの1メッセージ<br><br>
 * The content type is "text", "image", "pdf" or "movie"; isImage, isPDF and isVideo read it.
 */
public class TalkChatMessage {
    private int commentId;
    private int talkId;
    private boolean isme;
    private String message;
    private String contentType;
    private String imageUrl;
    private String adminImageUrl;
    private String readStatus;
    /**
     * The date and time are kept as preformatted strings; nothing here parses them.
     */
    private String date;
    private String time;
    private boolean borderStatus;
    private boolean tutorial;
    private boolean deleted;

    public int getCommentId() {
        return commentId;
    }

    /**
     * The ids are plain ints and read 0 until they are set.
     */
    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getTalkId() {
        return talkId;
    }

    public void setTalkId(int talkId) {
        this.talkId = talkId;
    }

    /**
     * 自分の投稿かどうか
     */
    public boolean getIsme() {
        return isme;
    }

    public void setIsme(boolean isme) {
        this.isme = isme;
    }

    /**
     * 本文（PDFの場合はファイル名）
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Any string is stored, null included; no value is checked.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isImage() {
        // The comparison starts from the constant, so a null contentType gives false instead of an
        // exception.
        return "image".equals(contentType);
    }

    public boolean isPDF() {
        return "pdf".equals(contentType);
    }

    public boolean isVideo() {
        // The video type is spelled "movie", not "video".
        return "movie".equals(contentType);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 店舗のアイコン画像URL
     */
    public String getAdminImageUrl() {
        return adminImageUrl;
    }

    public void setAdminImageUrl(String adminImageUrl) {
        this.adminImageUrl = adminImageUrl;
    }

    /**
     * 既読表示
     */
    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * 日付区切りの表示
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 日付区切りを表示するかどうか
     */
    public boolean getBorderStatus() {
        return borderStatus;
    }

    public void setBorderStatus(boolean borderStatus) {
        this.borderStatus = borderStatus;
    }

    public boolean isTutorial() {
        return tutorial;
    }

    public void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
