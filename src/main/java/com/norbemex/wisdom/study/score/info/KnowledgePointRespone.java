/*
 * Holds one knowledge point's score figures for a response, all kept as plain strings with no
 * parsing or checking. It extends BaseResponse, so it carries whatever common response fields that
 * base type defines. Values are filled either through the three-argument constructor or through
 * the setters one at a time.
 */
package com.norbemex.wisdom.study.score.info;

import com.norbemex.wisdom.study.message.response.BaseResponse;

public class KnowledgePointRespone extends BaseResponse{
	private String knowledgePiontCode;
	private String knowledgePiontName;
	/**
	 * Scores and percentages are stored as text exactly as given, so a caller must parse them
	 * before doing any arithmetic or comparison.
	 */
	private String knowledgePiontFullScore;
	private String knowledgePiontPesonScore;
	private String knowledgePiontAverScore;
	private String knowledgePiontClassPercent;
	private String knowledgePiontPersonPercent;
	
	
	/**
	 * Sets only the name and the two percentages; the code, full score, person score and average
	 * score stay null until their setters are called.
	 */
	public KnowledgePointRespone(String knowledgePiontName,String knowledgePiontClassPercent,String knowledgePiontPersonPercent){
		this.knowledgePiontName = knowledgePiontName;
		this.knowledgePiontClassPercent = knowledgePiontClassPercent;
		this.knowledgePiontPersonPercent = knowledgePiontPersonPercent;
	}
	
	/**
	 * Leaves every field null, so the object is meant to be filled field by field through the
	 * setters.
	 */
	public KnowledgePointRespone(){
	}

	public String getKnowledgePiontCode() {
		return knowledgePiontCode;
	}

	public void setKnowledgePiontCode(String knowledgePiontCode) {
		this.knowledgePiontCode = knowledgePiontCode;
	}

	public String getKnowledgePiontName() {
		return knowledgePiontName;
	}

	public void setKnowledgePiontName(String knowledgePiontName) {
		this.knowledgePiontName = knowledgePiontName;
	}

	public String getKnowledgePiontFullScore() {
		return knowledgePiontFullScore;
	}

	public void setKnowledgePiontFullScore(String knowledgePiontFullScore) {
		this.knowledgePiontFullScore = knowledgePiontFullScore;
	}

	public String getKnowledgePiontPesonScore() {
		return knowledgePiontPesonScore;
	}

	public void setKnowledgePiontPesonScore(String knowledgePiontPesonScore) {
		this.knowledgePiontPesonScore = knowledgePiontPesonScore;
	}

	public String getKnowledgePiontAverScore() {
		return knowledgePiontAverScore;
	}

	public void setKnowledgePiontAverScore(String knowledgePiontAverScore) {
		this.knowledgePiontAverScore = knowledgePiontAverScore;
	}

	public String getKnowledgePiontClassPercent() {
		return knowledgePiontClassPercent;
	}

	public void setKnowledgePiontClassPercent(String knowledgePiontClassPercent) {
		this.knowledgePiontClassPercent = knowledgePiontClassPercent;
	}

	public String getKnowledgePiontPersonPercent() {
		return knowledgePiontPersonPercent;
	}

	public void setKnowledgePiontPersonPercent(String knowledgePiontPersonPercent) {
		this.knowledgePiontPersonPercent = knowledgePiontPersonPercent;
	}
	
	
}
