/*
 * Parses and compares FESA versions of the form major.minor.tiny, plus a special DEV version. The
 * constructor sets either the dev flag, with all three parts zero, or three non-negative integers,
 * and toString writes the same form back. DEV ranks above every numbered version. The lower and
 * or-equal checks are built from greaterThan and equals.
 */
package cern.fesa.control;

import cern.fesa.model.exception.FesaException;

public class Version {

	private final int major;

	private final int minor;

	private final int tiny;

	private final boolean dev;

	public static final String DEV = "DEV";

	/**
	 * Trims first, so " 2.3.1 " parses, and any string starting with DEV counts as DEV. Otherwise
	 * exactly three dot-separated parts are required: "2.3" throws the invalid-number error,
	 * "2.a.1" the not-a-number error, and "2.-1.0" the negative error. A null argument throws
	 * NullPointerException at trim.
	 */
	public Version(String versionString) throws FesaException {
		String version = versionString.trim();
		if(version.startsWith(DEV)) {
			this.dev = true;
			this.major = 0;
			this.minor = 0;
			this.tiny = 0;
		} else {
			this.dev = false;
			String[] tokens = version.split("\\.");
			if(tokens.length != 3) {
				throw new FesaException(FesaException.FESA_INVALID_VERSION_NUMBER, new String[] { version });
			}
			String majorToken = tokens[0];
			String minorToken = tokens[1];
			String tinyToken = tokens[2];
			try {
				this.major = Integer.parseInt(majorToken);
				this.minor = Integer.parseInt(minorToken);
				this.tiny = Integer.parseInt(tinyToken);
			} catch(NumberFormatException e) {
			    throw new FesaException(FesaException.VERSION_NOT_A_NUMBER, e, new String[]{});
			}
			if(this.major < 0 || this.minor < 0 || this.tiny < 0) {
				throw new FesaException(FesaException.VERSION_NUMER_NEGATIVE, new String[]{});
			}
		}
	}

	public String toString() {
		if(this.dev) {
			return DEV;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.major);
		buffer.append('.');
		buffer.append(this.minor);
		buffer.append('.');
		buffer.append(this.tiny);
		return buffer.toString();
	}

	public boolean equals(Object obj) {
		if(obj instanceof Version) {
			Version v = (Version) obj;
			// Any two DEV versions are equal, and DEV never equals a numbered version; otherwise
			// all three parts must match.
			if(this.dev == v.dev && (this.dev || this.major == v.major && this.minor == v.minor && this.tiny == v.tiny)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * DEV is greater than any numbered version but not than another DEV, and a numbered version is
	 * never greater than DEV. Numbered versions compare part by part: 2.3.1 beats 2.2.9 because
	 * the majors are equal and minor 3 > 2.
	 */
	public boolean greaterThan(Version v) {
		if(this.dev) {
			if (v.dev) {
				return false;
			} else {
				return true;
			}
		}
		if (!v.isDev()
				&& ((this.major > v.major)
						|| (this.major == v.major && this.minor > v.minor)
						|| (this.major == v.major && this.minor == v.minor && this.tiny > v.tiny))) { 
					return true;
		}
		return false;
	}

	public boolean greaterOrEqual(Version v) {
		if(greaterThan(v) || equals(v)) {
			return true;
		}
		return false;
	}

	/**
	 * True when neither greater nor equal, so DEV against DEV gives false and any numbered version
	 * is lower than DEV.
	 */
	public boolean lowerThan(Version v) {
	    if (greaterThan(v) || equals(v)) {
	        return false;
    }
      return true;
	}

	public boolean lowerOrEqual(Version v) {
		if(lowerThan(v) || equals(v)) {
			return true;
		}
		return false;
	}

	/**
	 * XOR of the three parts and the dev flag, so equal versions get equal hashes; distinct ones
	 * such as 1.2.3 and 2.1.3 can still collide.
	 */
	public int hashCode() {
		return new Integer(this.major).hashCode()
			^ new Integer(this.minor).hashCode()
			^ new Integer(this.tiny).hashCode()
			^ (this.dev ? 1 : 0);
	}

	public int getMajor() {
		return this.major;
	}

	public int getMinor() {
		return this.minor;
	}

	public int getTiny() {
		return this.tiny;
	}

	public boolean isDev() {
		return this.dev;
	}

}
