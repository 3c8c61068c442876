/*
 * Serializable holder for one post-like item, made of sixteen string fields with a plain getter
 * and setter each. Even the counts for replies, views, likes and favorites are strings, so any
 * numeric handling is left to the caller. The constructor gives every field a non-null start value
 * before any setter runs. After that, the setters store whatever they receive, null included.
 */
package com.dralavia.periodcalendar.model_compat;

import java.io.Serializable;

public class BBSItem implements Serializable {


	/**
	 * The four count fields start as "0" and the others as "". Integer.parseInt on a fresh count
	 * therefore yields 0, where an empty string would throw NumberFormatException.
	 */
	public BBSItem() {
		id = "";
		title = "";
		content = "";
		author = "";
		authorAvatar = "";
		createTime = "";
		replyCount = "0";
		viewCount = "0";
		imageUrl = "";
		url = "";
		category = "";
		tag = "";
		summary = "";
		likeCount = "0";
		favoriteCount = "0";
		lastReply = "";

	}


    /**
     * These fields have no initialisers, so the values assigned in the constructor above are the
     * ones that stand, even though the declarations come after it.
     */
    private String id;
    private String title;
    private String content;
    private String author;
    private String authorAvatar;
    private String createTime;
    /**
     * Counts are stored as text, so setReplyCount and the other count setters accept any string,
     * including non-numeric text or null. Nothing in this class checks them.
     */
    private String replyCount;
    private String viewCount;
    private String imageUrl;
    private String url;
    private String category;
    private String tag;
    private String summary;
    private String likeCount;
    private String favoriteCount;
    private String lastReply;


    /**
     * Each getter returns the stored reference directly. Once a setter has been given null, the
     * matching getter returns null as well.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getLastReply() {
        return lastReply;
    }

    public void setLastReply(String lastReply) {
        this.lastReply = lastReply;
    }
}
