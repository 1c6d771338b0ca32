/*
 * Receives SVNInfo records from SVNKit info operations and writes their fields as debug log lines,
 * one field per line under a separator banner. Optional fields are printed only when present. Some
 * fields depend on whether isRemote reports a repository entry or a working-copy item.
 */
package cern.fesa.repository;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.wc.ISVNInfoHandler;
import org.tmatesoft.svn.core.wc.SVNInfo;

public class InfoHandler implements ISVNInfoHandler {
	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(InfoHandler.class);

	/*
	 * this is the only method that should implement to fetch information out of
	 * SVNInfo
	 */
	public void handleInfo(final SVNInfo info) {
		LOGGER.debug("-----------------INFO-----------------");
		// getRevision(), getKind() and getCommittedRevision() are used without null
		// checks, so each must be set on every info passed in.
		if (info.getFile() != null) {
			// Only working-copy items carry a local file, so the path is guarded.
			LOGGER.debug("Local Path: " + info.getFile().getPath());
		}
		LOGGER.debug("URL: " + info.getURL());
		// The repository root is logged only for remote entries, and then only when it is known.
		if (info.isRemote() && info.getRepositoryRootURL() != null) {
			LOGGER.debug(
					new StringBuilder("Repository Root URL: ").append(info.getRepositoryRootURL()).toString());
		}
		if (info.getRepositoryUUID() != null) {
			LOGGER.debug(
					new StringBuilder("Repository UUID: ").append(info.getRepositoryUUID()).toString());
		}
		LOGGER.debug(
				new StringBuilder("Revision: ").append(info.getRevision().getNumber()).toString());
		LOGGER.debug(
				new StringBuilder("Node Kind: ").append(info.getKind().toString()).toString());
		// Schedule applies only to working-copy items; a null schedule is shown as normal.
		if (!info.isRemote()) {
			LOGGER.debug(new StringBuilder("Schedule: ")
					.append(info.getSchedule() != null ? info.getSchedule()
							: "normal").toString());
		}
		LOGGER.debug(new StringBuilder("Last Changed Author: ").append(info.getAuthor())
				.toString());
		LOGGER.debug(new StringBuilder("Last Changed Revision: ").append(
				info.getCommittedRevision().getNumber()).toString());
		LOGGER.debug(
				new StringBuilder("Last Changed Date: ").append(info.getCommittedDate()).toString());

		// This field goes to standard output instead of the logger, so it appears whatever the
		// debug level is.
		if (info.getPropTime() != null) {
			System.out
					.println(new StringBuilder("Properties Last Updated: ")
							.append(info.getPropTime()).toString());
		}
		// Text time and checksum are reported only for files, and text time only when a checksum
		// is also present.
		if (info.getKind() == SVNNodeKind.FILE) {
			if (info.getChecksum() != null) {
				if (info.getTextTime() != null) {
					LOGGER.debug(new StringBuilder("Text Last Updated: ")
							.append(info.getTextTime()).toString());
				}
				LOGGER.debug(new StringBuilder("Checksum: ")
						.append(info.getChecksum()).toString());
			}
		}
		// Once a lock exists, owner and creation date are appended without null checks;
		// StringBuilder renders a null value as the text null.
		if (info.getLock() != null) {
			if (info.getLock().getID() != null) {
				LOGGER.debug(
						new StringBuilder("Lock Token: ").append(info.getLock().getID()).toString());
			}
			LOGGER.debug(
					new StringBuilder("Lock Owner: ").append(info.getLock().getOwner()).toString());
			LOGGER.debug(new StringBuilder("Lock Created: ").append(info.getLock()
					.getCreationDate()).toString());
			if (info.getLock().getExpirationDate() != null) {
				LOGGER.debug(new StringBuilder("Lock Expires: ").append(info
						.getLock().getExpirationDate()).toString());
			}
			if (info.getLock().getComment() != null) {
				LOGGER.debug(new StringBuilder("Lock Comment: ").append(info.getLock()
						.getComment()).toString());
			}
		}
	}
}
