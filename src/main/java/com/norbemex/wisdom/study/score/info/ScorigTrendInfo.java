/*
 * Holds one point of a score trend as strings: date, name, course, score, average score, rank,
 * deflection, ratio and grade.
 */
package com.norbemex.wisdom.study.score.info;

public class ScorigTrendInfo {

	/**
	 * Fields have no access modifier, so other classes in this package can read or write them
	 * directly without the setters; all start as null.
	 */
	String date;
	String name;
	String course;
	String score;
	String avgScore;
	String rank;
	String deflection;
	String ratio;
	String grade;
	
	
	public String getDate() {
		return date;
	}
	public String getName() {
		return name;
	}
	public String getCourse() {
		return course;
	}
	public String getScore() {
		return score;
	}
	public String getAvgScore() {
		return avgScore;
	}
	public String getRank() {
		return rank;
	}
	public String getDeflection() {
		return deflection;
	}
	public String getRatio() {
		return ratio;
	}
	public String getGrade() {
		return grade;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setDeflection(String deflection) {
		this.deflection = deflection;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	
	
}
