package com.norbemex.wisdom.study.message.info;

public class ArticleVoteInfo {
	private String uid = "";
	private String title = "";
	private String content = "";
	private String icon = "";
	private String image = "";
	private String time = "";
	private String author = "";
	private String votes = "";
	private String canVote = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVotes() {
		return votes;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

	public String getCanVote() {
		return canVote;
	}

	public void setCanVote(String canVote) {
		this.canVote = canVote;
	}
}
