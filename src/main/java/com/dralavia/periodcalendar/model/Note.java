/*
 * Serializable record of one entry: an integer type, a date kept as a long, a reminder flag, title
 * and content text, two doubles named amount and ratio, and category and remark strings. The two
 * constructors give different defaults. The no-argument form never leaves a string null. The full
 * form copies its arguments exactly as given.
 */
package com.dralavia.periodcalendar.model;

import java.io.Serializable;

public class Note implements Serializable{

	private int type;
	private long date;
	private boolean reminded;
	private String title;
	private String content;
	private double amount;
	private double ratio;
	private String category;
	private String remark;


	/**
	 * Strings start empty rather than null, while type, date, amount and ratio stay 0 and reminded
	 * stays false.
	 */
	public Note() {
		title = "";
		content = "";
		category = "";
		remark = "";
	}

	/**
	 * Copies each argument into its field without checks, so a null string passed here stays null,
	 * unlike with the no-argument constructor.
	 */
	public Note(int type, long date, boolean reminded,
                String title, String content, double amount, double ratio, String category, String remark) {
		this.type = type;
		this.date = date;
		this.reminded = reminded;
		this.title = title;
		this.content = content;
		this.amount = amount;
		this.ratio = ratio;
		this.category = category;
		this.remark = remark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isReminded() {
		return reminded;
	}

	public void setReminded(boolean reminded) {
		this.reminded = reminded;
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

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}



}
