package de.ixmevo.misc;

/** The currencies that prices are given in, by index. */
public class Currencies {
	public static final String[] symbols = { "EUR", "USD", "GBP", "JPY" };
	/** Digits after the decimal point of a price. */
	static final int[] decimals = { 2, 2, 2, 0 };
}
