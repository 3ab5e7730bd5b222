/*
 * A bean with an int, long, boolean, Boolean, double, Float and Date property, each with a getter
 * and a setter. Both toObject overrides are empty, so values get in only through the setters,
 * which is the path JSONUtil's mapping has to use.
 */
package com.gardato.msme.data.mo;

import com.taltevel.frame.data.mo.MoliscMessage;

import java.util.Date;

import org.json.JSONObject;

/**
 * The property types JSONUtil maps besides text and lists, which no app bean with a no-argument
 * constructor has; convertToBean looks beans up in this package.
 */
public class MoSample extends MoliscMessage {
	/**
	 * Primitive fields start at 0 or false; the boxed Boolean, Float and Date start as null, so a
	 * test can tell an unmapped property from one that was mapped.
	 */
	private int count;
	private long size;
	private boolean read;
	private Boolean shared;
	private double rate;
	private Float score;
	private Date sent;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public Boolean getShared() {
		return shared;
	}

	public void setShared(Boolean shared) {
		this.shared = shared;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public Date getSent() {
		return sent;
	}

	public void setSent(Date sent) {
		this.sent = sent;
	}

	@Override
	public void toObject(JSONObject jsonObj) {
	}

	@Override
	public void toObject(JSONObject jsonObj, String cmsListParameters) {
	}
}
