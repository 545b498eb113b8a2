package com.norbemex.wisdom.study.message.info;

import java.util.ArrayList;

public class ExamQuestionCsvInfo {
	private String questionLevel = "";
	private String questionUid = "";
	private String questionContent = "";
	private String parentContent = "";
	private boolean foldQuestion = false;
	private boolean foldParentQuestion = false;
	private String questionType = "";
	private String questionScore = "";
	private String questionAnswer = "";
	private String mediaFile = "";
	private String parentMediaFile = "";
	private ArrayList<String> optionList = new ArrayList<String>();

	// question answer
	private int spacesCount = 1;
	private String[] answerList = { "", "", "", "", "", "", "", "", "", "" };

	public String getQuestionLevel() {
		return questionLevel;
	}

	public void setQuestionLevel(String questionLevel) {
		this.questionLevel = questionLevel;
	}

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

	public String getParentContent() {
		return parentContent;
	}

	public void setParentContent(String parentContent) {
		this.parentContent = parentContent;
	}

	public boolean getFoldQuestion() {
		return foldQuestion;
	}

	public void setFoldQuestion(boolean foldQuestion) {
		this.foldQuestion = foldQuestion;
	}

	public boolean getFoldParentQuestion() {
		return foldParentQuestion;
	}

	public void setFoldParentQuestion(boolean foldParentQuestion) {
		this.foldParentQuestion = foldParentQuestion;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getQuestionScore() {
		return questionScore;
	}

	public void setQuestionScore(String questionScore) {
		this.questionScore = questionScore;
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

	public String getParentMediaFile() {
		return parentMediaFile;
	}

	public void setParentMediaFile(String parentMediaFile) {
		this.parentMediaFile = parentMediaFile;
	}

	public ArrayList<String> getOptionList() {
		return optionList;
	}

	public void addAnswerOption(String option) {
		this.optionList.add(option);
	}

	public boolean hasAnswerOption() {
		return !this.optionList.isEmpty();
	}

	public int getSpacesCount() {
		return spacesCount;
	}

	public void setSpacesCount(int spacesCount) {
		this.spacesCount = spacesCount;
	}

	public String[] getAnswerList() {
		return answerList;
	}

	public void updatetAnswerList(String answer, int index) {
		this.answerList[index] = answer;
	}
}
