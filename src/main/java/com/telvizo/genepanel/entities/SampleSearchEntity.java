package com.telvizo.genepanel.entities;

/**
 * A sample as read back from the sample table, with its sequence number.
 */
public class SampleSearchEntity extends Sample {

	private static final long serialVersionUID = 1L;

	private long sample_seq;

	public long getSample_seq() {
		return sample_seq;
	}

	public void setSample_seq(long sample_seq) {
		this.sample_seq = sample_seq;
	}
}
