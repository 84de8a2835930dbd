package com.dranora.util;

/**
 * Class to convert a number to corresponding roman numerals
 */
public abstract class RomanNumeralGenerator 
{
  /**
    * Roman number characters
    */
  private static final RomanNumeralValue[] mRomanNumerals =
  {
    new RomanNumeralValue("M", 1000),
    new RomanNumeralValue("CM", 900),
    new RomanNumeralValue("D", 500),
    new RomanNumeralValue("CD", 400),
    new RomanNumeralValue("C", 100),
    new RomanNumeralValue("XC", 90),
    new RomanNumeralValue("L", 50),
    new RomanNumeralValue("XL", 40),
    new RomanNumeralValue("X", 10),
    new RomanNumeralValue("IX", 9),
    new RomanNumeralValue("V", 5),
    new RomanNumeralValue("IV", 4),
    new RomanNumeralValue("I", 1)
  };

  /**
   * Returns the given integer as a string representation of a roman number.
   * @param value Value to write as Roman
   * @return String representation or roman number;  can be "0" with zero
   * @throws NumberFormatException if number is not between [0-2000]
   */
  public static final String asString(int value) {
    // Same as asString0, so zero gives "0".
    return asString0(value);
  }

  /**
   * Returns the given integer as a string representation of a roman number.
   * @param value Value to write as Roman
   * @return String representation or roman number;  can be "0" with zero 
   * @throws NumberFormatException if number is not between [0-2000]
   */
  public static final String asString0(int value) {
    return asString(value, '0');
  }

  /**
   * Returns the given integer as a string representation of a roman number.
   * @param value Value to write as Roman
   * @return String representation or roman number;  can be "N" with zero 
   * @throws NumberFormatException if number is not between [0-2000]
   */
  public static final String asStringN(int value) {
    return asString(value, 'N');
  }

  /**
   * Returns the given integer value as a string representation of a roman number.
   * @param value Value to write as Roman
   * @param toUseIfZero to write if number is zero
   * @return String representation or roman number;  toUseIfZero with zero
   * @throws NumberFormatException if number is not between [0-2000]
   */
  private static final String asString(int value, char toUseIfZero)
  {
    // Values from 1 to 2000 inclusive are accepted, and 2000 gives "MM". Negative values and
    // values above 2000 throw.
    if ((value > 0) && (value <= 2000)) {
      return (generateRomanNumeral(value));
    }
    if (value == 0) {
      // Zero has no Roman form, so the caller chooses the character to use.
      return (Character.toString(toUseIfZero));
    }
    throw(new NumberFormatException("Unable to convert to RomanNumeral '"+value+"' should be > 0 and < 2000"));
  }

  /**
    * Returns a roman numeral as a string equivalent to the given int.
    * @param value The value to be converted to a string
    * @return String version of value
    */
  public static final synchronized String generateRomanNumeral(int value)
  {
    StringBuffer sb = new StringBuffer();

    // This is a greedy pass, so the table must stay in descending order with each subtractive pair
    // just below its larger symbol. For example, 1994 takes M (994 left), CM (94), XC (4), then
    // IV, giving "MCMXCIV". This method has no range check: zero or a negative value gives "", and
    // large values just repeat "M".
    for (int i = 0; i < mRomanNumerals.length; i++)
    {
      while (value >= mRomanNumerals[i].decimalValue())
      {
        value -= mRomanNumerals[i].decimalValue();
        sb.append(mRomanNumerals[i].romanValue());
      }
    }
    return (sb.toString());
  }



  /**
    * Inner class to store roman numerals
    */
  private static class RomanNumeralValue
  {
    private final String mRomanValue;
    private final int mDecimalValue;

    public RomanNumeralValue(String romanValue, int decimalValue)
    {
      mRomanValue = romanValue;
      mDecimalValue = decimalValue;
    }

    public int decimalValue()
    {
      return (mDecimalValue);
    }

    public String romanValue()
    {
      return (mRomanValue);
    }
  }

}
