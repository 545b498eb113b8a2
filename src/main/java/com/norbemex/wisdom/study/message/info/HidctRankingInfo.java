package com.norbemex.wisdom.study.message.info;

public class HidctRankingInfo {
	private String rank_icon = "";
	private String rankpos = "";
	private String title = "";
	private String sub_title = "";
	private String rank_desc = "";
	private String hdict_tit = "";

	public String getRank_icon() {
		return rank_icon;
	}

	public void setRank_icon(String rank_icon) {
		this.rank_icon = rank_icon;
	}

	public String getRankpos() {
		return rankpos;
	}

	public void setRankpos(String rankpos) {
		this.rankpos = rankpos;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSub_title() {
		return sub_title;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public String getRank_desc() {
		return rank_desc;
	}

	public void setRank_desc(String rank_desc) {
		this.rank_desc = rank_desc;
	}

	public String getHdict_tit() {
		return hdict_tit;
	}

	public void setHdict_tit(String hdict_tit) {
		this.hdict_tit = hdict_tit;
	}
}
