package com.dranora.ortho.manufacturer;

/**
 * Contains the common functionality for prosthesis recommendation comparisons.
 */
public final class ProsthesisRecommendationUtils {

	private ProsthesisRecommendationUtils() {
	}

	/**
	 * Tests if the measurement passed in matches the default size of the prosthesis you're looking at.
	 * @param measurement The measurement being compared against the prosthesis's size.
	 * @param sizeOfSmaller The size of the smaller prosthesis.
	 * @param sizeOfThis The size of the prosthesis being tested.
	 * @param sizeOfBigger The size of the next bigger prosthesis.
	 * @return True if this prosthesis matches the default of a larger and smaller one, false otherwise.
	 */
	public static boolean measurementMatchesDefault(double measurement, double sizeOfSmaller, double sizeOfThis, double sizeOfBigger) {
		// Half-open band (smaller, this]. With sizes 10, 13 and 16, any measurement above 10 up to
		// 13 matches.
		return (sizeOfSmaller < measurement) && (measurement <= sizeOfThis);
	}

	/**
	 * Tests if the measurement passed in matches an oversize of the prosthesis you're looking at.
	 * @param measurement The measurement being compared against the prosthesis's size.
	 * @param sizeOfSmaller The size of the smaller prosthesis.
	 * @param sizeOfThis The size of the prosthesis being tested.
	 * @param sizeOfBigger The size of the next bigger prosthesis.
	 * @return True if this prosthesis is an oversized match, false otherwise.
	 */
	public static boolean measurementMatchesOversize(double measurement, double sizeOfSmaller, double sizeOfThis, double sizeOfBigger) {
		// The band is shifted up by a third of each gap. With sizes 10, 13 and 16 it is (11, 14].
		return ((sizeOfSmaller + ((sizeOfThis - sizeOfSmaller) / 3.0)) < measurement) && (measurement <= (sizeOfThis + ((sizeOfBigger - sizeOfThis) / 3.0)));
	}

	/**
	 * Tests if the measurement passed in matches a undersize of the prosthesis you're looking at.
	 * @param measurement The measurement being compared against the prosthesis's size.
	 * @param sizeOfSmaller The size of the smaller prosthesis.
	 * @param sizeOfThis The size of the prosthesis being tested.
	 * @param sizeOfBigger The size of the next bigger prosthesis.
	 * @return True if this prosthesis is an undersized match, false otherwise.
	 */
	public static boolean measurementMatchesUndersize(double measurement, double sizeOfSmaller, double sizeOfThis, double sizeOfBigger) {
		// The measurement must lie in [this, bigger) and above smaller. With sizes 10, 13 and 16
		// that is 13 up to but not including 16.
		return (sizeOfSmaller < measurement) && (measurement >= sizeOfThis) && (measurement < sizeOfBigger);
	}
}
