package com.dalvedor.fspackage.vote;

import static org.junit.Assert.*;

import com.dalvedor.fspackage.utils.Percentage;

import org.junit.Test;

/** The share of an option in the tally (votes for it / voters), in percent with two decimals. */
public class VotePercentageTest {

	@Test
	public void sharesRoundToTwoDecimalsAndNoVoterGivesZero() {
		assertEquals(33.33f, Percentage.getPercentage(1, 3), 0f);
		assertEquals(66.67f, Percentage.getPercentage(2, 3), 0f);
		assertEquals(100f, Percentage.getPercentage(3, 3), 0f);
		assertEquals(0f, Percentage.getPercentage(0, 0), 0f);
	}
}
