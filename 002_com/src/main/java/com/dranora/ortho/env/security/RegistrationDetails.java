package com.dranora.ortho.env.security;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.DebugUtils;
import com.dranora.util.RandomIntGenerator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.BitSet;

/**
 * <p>A registration number is a 16 digit hex number. The lower 55 bits hold the identifier, the next 8 bits hold a checksum of the identifier and the top
 * bit is cleared.</p>
 * <p>The 64 bit value is then run through a bit swapping step and XORed with a fixed key, so the original identifier can't be read directly from the
 * registration number.</p>
 */
public class RegistrationDetails {

	private static final long ENCRYPTION_KEY = 0x6F5A48E138D6F01AL;
	private static final long ID_MASK = 0x007FFFFFFFFFFFFFL;

	private long mSerial;
	private long mCheck;
	private String mDemo;

	public RegistrationDetails(String userInput) {
		long rawNum = readInput(userInput);

		if (rawNum == 0x00000DEE12345678L && OVFeatureManager.isDemo())
			mDemo = userInput;
		else {
			mDemo = null;
			decode(rawNum);
		}
	}

	public boolean isDemo() {
		return mDemo != null;
	}

	public boolean isValid() {
		return (checksum(mSerial) == mCheck || mDemo != null);
	}

	public long getID() {
		return mSerial;
	}

	public String getString() {
		if (mDemo != null)
			return mDemo;
		else
			return makeString(encode(getID()));
	}

	private static final String NUMBERS_FILE_NAME = "SerialNumbers.txt";

	/**
	 * Writes the registration numbers for the identifiers start to end to a file. Each number is decoded again and must give back its identifier;
	 * if it doesn't, an error is printed and output stops.
	 */
	private static void outputNumbers(long start, long end) {
		boolean allPassed = true;
		FileOutputStream fos = null;
		PrintStream ps = null;

		try {
			fos = new FileOutputStream(NUMBERS_FILE_NAME, false);
			ps = new PrintStream(fos, false /* auto-flush */);

			for (long i = start; i <= end; i++) {
				String output = makeString(encode(i));
				RegistrationDetails check = new RegistrationDetails(output);

				if (!check.isValid() || check.getID() != i) {
					DebugUtils.println("TemplateReqNum " + output + " failed to decode properly");
					allPassed = false;
					break;
				}

				ps.println((i + 9L) + output);
			}
		} catch (FileNotFoundException e) {
			Log.reportException("Can't open " + NUMBERS_FILE_NAME + " for writing", e);
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}

			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}

		if (allPassed)
			DebugUtils.println("Identifiers " + start + " to " + end + " generated successfully");
	}

	public boolean equals(String str) {
		boolean ok = false;
		RegistrationDetails details = new RegistrationDetails(str);

		if (getString().equals(details.getString()))
			ok = true;

		return ok;
	}

	public static void main(String[] args) {
		outputNumbers(0L, 4095L);
	}

	private static void tests() {
		outputNumbers(1, 10);

		RandomIntGenerator lo = new RandomIntGenerator(0, 0xFFFFFFFFL);
		RandomIntGenerator hi = new RandomIntGenerator(0, 0xFFFFFFFFL);
		DebugUtils.println("Scramble Test");

		boolean passed = true;
		for (int i = 0; i < 10000; i++) {
			long val = (lo.draw()) | (hi.draw() << 32);

			if (scramble(scramble(val)) != val) {
				DebugUtils.println("RegistrationDetails.testHarness() Failed. scramble of " + i + " is not reversible.");
				passed = false;
				break;
			}
		}

		if (passed)
			DebugUtils.println("RegistrationDetails.testHarness() scramble() passed.");
	}

	/**
	 * Reverses the encoding algorithm
	 * 
	 * @param raw
	 */
	private void decode(long raw) {
		long clear = raw ^ ENCRYPTION_KEY;
		clear = scramble(clear);
		mSerial = (clear & ID_MASK);
		mCheck = ((clear >> 55) & 0xFFL);
	}

	/**
	 * Encode a serial number into a 16 digit hex sequence.
	 * 
	 * @param id
	 */
	private static long encode(long id) {
		long checkedId = id & 0x007FFFFFFFFFFFFFL;
		long check = checksum(checkedId);
		long code = checkedId | ((check) << 55);
		code = code & 0x7FFF_FFFF_FFFF_FFFFL;
		code = scramble(code);
		code = code ^ ENCRYPTION_KEY;
		return code;
	}

	/**
	 * Reads the hex digits of the input into a number, skipping any other characters.
	 */
	private long readInput(String in) {
		long val = 0;

		for (int ch = 0; ch < in.length(); ch++) {
			switch (in.charAt(ch)) {
			case '0':
				val = val << 4;
				val |= 0x0;
				break;
			case '1':
				val = val << 4;
				val |= 0x1;
				break;
			case '2':
				val = val << 4;
				val |= 0x2;
				break;
			case '3':
				val = val << 4;
				val |= 0x3;
				break;
			case '4':
				val = val << 4;
				val |= 0x4;
				break;
			case '5':
				val = val << 4;
				val |= 0x5;
				break;
			case '6':
				val = val << 4;
				val |= 0x6;
				break;
			case '7':
				val = val << 4;
				val |= 0x7;
				break;
			case '8':
				val = val << 4;
				val |= 0x8;
				break;
			case '9':
				val = val << 4;
				val |= 0x9;
				break;
			case 'a':
			case 'A':
				val = val << 4;
				val |= 0xA;
				break;
			case 'b':
			case 'B':
				val = val << 4;
				val |= 0xB;
				break;
			case 'c':
			case 'C':
				val = val << 4;
				val |= 0xC;
				break;
			case 'd':
			case 'D':
				val = val << 4;
				val |= 0xD;
				break;
			case 'e':
			case 'E':
				val = val << 4;
				val |= 0xE;
				break;
			case 'f':
			case 'F':
				val = val << 4;
				val |= 0xF;
				break;
			}
		}

		return val;
	}

	/**
	 * Sums the set bits of the serial and of each of its right shifts, keeping the low 8 bits.
	 */
	private static long checksum(long serial) {
		long sum = 0;

		while (serial != 0L) {
			long inner = serial;

			while (inner != 0L) {
				if ((inner & 0x0001L) == 0x0001L)
					sum++;

				inner = (inner >> 1);
			}

			serial = (serial >> 1);
		}

		return sum & 0x00FFL;
	}

	/**
	 * Swaps each odd bit i from 1 to 31 with bit 63 - i. Applying it twice gives back the original value.
	 * 
	 * @param val
	 */
	private static long scramble(long val) {
		BitSet bits = new BitSet(64);

		for (int i = 0; i < 64; i++) {
			if ((val & 0x1) == 0x1)
				bits.set(i);

			val = (val >>> 1);
		}

		// Swap bits
		boolean tmp = bits.get(1);
		if (bits.get(62))
			bits.set(1);
		else
			bits.clear(1);
		if (tmp)
			bits.set(62);
		else
			bits.clear(62);

		tmp = bits.get(3);
		if (bits.get(60))
			bits.set(3);
		else
			bits.clear(3);
		if (tmp)
			bits.set(60);
		else
			bits.clear(60);

		tmp = bits.get(5);
		if (bits.get(58))
			bits.set(5);
		else
			bits.clear(5);
		if (tmp)
			bits.set(58);
		else
			bits.clear(58);

		tmp = bits.get(7);
		if (bits.get(56))
			bits.set(7);
		else
			bits.clear(7);
		if (tmp)
			bits.set(56);
		else
			bits.clear(56);

		tmp = bits.get(9);
		if (bits.get(54))
			bits.set(9);
		else
			bits.clear(9);
		if (tmp)
			bits.set(54);
		else
			bits.clear(54);

		tmp = bits.get(11);
		if (bits.get(52))
			bits.set(11);
		else
			bits.clear(11);
		if (tmp)
			bits.set(52);
		else
			bits.clear(52);

		tmp = bits.get(13);
		if (bits.get(50))
			bits.set(13);
		else
			bits.clear(13);
		if (tmp)
			bits.set(50);
		else
			bits.clear(50);

		tmp = bits.get(15);
		if (bits.get(48))
			bits.set(15);
		else
			bits.clear(15);
		if (tmp)
			bits.set(48);
		else
			bits.clear(48);

		tmp = bits.get(17);
		if (bits.get(46))
			bits.set(17);
		else
			bits.clear(17);
		if (tmp)
			bits.set(46);
		else
			bits.clear(46);

		tmp = bits.get(19);
		if (bits.get(44))
			bits.set(19);
		else
			bits.clear(19);
		if (tmp)
			bits.set(44);
		else
			bits.clear(44);

		tmp = bits.get(21);
		if (bits.get(42))
			bits.set(21);
		else
			bits.clear(21);
		if (tmp)
			bits.set(42);
		else
			bits.clear(42);

		tmp = bits.get(23);
		if (bits.get(40))
			bits.set(23);
		else
			bits.clear(23);
		if (tmp)
			bits.set(40);
		else
			bits.clear(40);

		tmp = bits.get(25);
		if (bits.get(38))
			bits.set(25);
		else
			bits.clear(25);
		if (tmp)
			bits.set(38);
		else
			bits.clear(38);

		tmp = bits.get(27);
		if (bits.get(36))
			bits.set(27);
		else
			bits.clear(27);
		if (tmp)
			bits.set(36);
		else
			bits.clear(36);

		tmp = bits.get(29);
		if (bits.get(34))
			bits.set(29);
		else
			bits.clear(29);
		if (tmp)
			bits.set(34);
		else
			bits.clear(34);

		tmp = bits.get(31);
		if (bits.get(32))
			bits.set(31);
		else
			bits.clear(31);
		if (tmp)
			bits.set(32);
		else
			bits.clear(32);

		long code = 0;
		for (int i = 63; i >= 0; i--) {
			code = (code << 1);
			if (bits.get(i))
				code |= 0x1L;
		}

		return code;
	}

	/**
	 * Formats the value as 16 hex digits in groups of four separated by dashes.
	 */
	private static String makeString(long id) {
		StringBuffer data = new StringBuffer();

		for (int nibNum = 0; nibNum < 16; nibNum++) {
			if (nibNum != 0 && nibNum % 4 == 0)
				data.append('-');

			int nibble = (int) ((id >> 60) & 0x0F);

			id = (id << 4);

			switch (nibble) {
			case 0x0:
				data.append('0');
				break;
			case 0x1:
				data.append('1');
				break;
			case 0x2:
				data.append('2');
				break;
			case 0x3:
				data.append('3');
				break;
			case 0x4:
				data.append('4');
				break;
			case 0x5:
				data.append('5');
				break;
			case 0x6:
				data.append('6');
				break;
			case 0x7:
				data.append('7');
				break;
			case 0x8:
				data.append('8');
				break;
			case 0x9:
				data.append('9');
				break;
			case 0xA:
				data.append('A');
				break;
			case 0xB:
				data.append('B');
				break;
			case 0xC:
				data.append('C');
				break;
			case 0xD:
				data.append('D');
				break;
			case 0xE:
				data.append('E');
				break;
			case 0xF:
				data.append('F');
				break;
			}
		}

		return data.toString();
	}

}
