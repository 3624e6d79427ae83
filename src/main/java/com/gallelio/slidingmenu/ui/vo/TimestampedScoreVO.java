package com.gallelio.slidingmenu.ui.vo;

/**
 * One point of a price chart: the day's time in milliseconds and the average price.
 */
public class TimestampedScoreVO {
	private long timestamp;
	private double score;

	public TimestampedScoreVO(long timestamp, double score) {
		this.timestamp = timestamp;
		this.score = score;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public double getScore() {
		return score;
	}
}
