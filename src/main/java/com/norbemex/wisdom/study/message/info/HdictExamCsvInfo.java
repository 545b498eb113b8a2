package com.norbemex.wisdom.study.message.info;

import java.util.ArrayList;

public class HdictExamCsvInfo {
	private String questionUid = "";
	private String questionContent = "";
	private String specialKey = "";
	private String fillAnswer = "";
	private String questionScore = "";
	private String answerDuration = "";
	private String questionAnswer = "";
	private String mediaFile = "";
	private ArrayList<String> optionList = new ArrayList<String>();

	public String getQuestionUid() {
		return questionUid;
	}

	public void setQuestionUid(String questionUid) {
		this.questionUid = questionUid;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getSpecialKey() {
		return specialKey;
	}

	public void setSpecialKey(String specialKey) {
		this.specialKey = specialKey;
	}

	public String getFillAnswer() {
		return fillAnswer;
	}

	public void setFillAnswer(String fillAnswer) {
		this.fillAnswer = fillAnswer;
	}

	public String getQuestionScore() {
		return questionScore;
	}

	public void setQuestionScore(String questionScore) {
		this.questionScore = questionScore;
	}

	public String getAnswerDuration() {
		return answerDuration;
	}

	public void setAnswerDuration(String answerDuration) {
		this.answerDuration = answerDuration;
	}

	public String getQuestionAnswer() {
		return questionAnswer;
	}

	public void setQuestionAnswer(String questionAnswer) {
		this.questionAnswer = questionAnswer;
	}

	public String getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(String mediaFile) {
		this.mediaFile = mediaFile;
	}

	public ArrayList<String> getOptionList() {
		return optionList;
	}

	public void addAnswerOption(String option) {
		this.optionList.add(option);
	}
}
