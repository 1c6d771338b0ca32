package cern.fesa.repository;

/**
 * SVN Constants.
 */
public class SVNConstants {
	/** Trunk dir name. */
	public static String SVN_TRUNK = "trunk";
	/** Tags dir name. */
	public static String SVN_TAGS = "tags";
	/** Branches dir name. */
	public static String SVN_BRANCHES = "branches";
}
