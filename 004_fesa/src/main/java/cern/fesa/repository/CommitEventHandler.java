/*
 * Receives SVNKit progress events during a commit and logs one debug line for each committed item,
 * with wording chosen by the item's action.
 */
package cern.fesa.repository;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;

public class CommitEventHandler implements ISVNEventHandler {
	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(CommitEventHandler.class);

	/**
	 * Actions other than the five commit actions tested below are ignored, and so is the progress
	 * value.
	 */
	public void handleEvent(final SVNEvent event, final double progress) {
		SVNEventAction action = event.getAction();

		if (action == SVNEventAction.COMMIT_MODIFIED) {
			LOGGER.debug(new StringBuilder("Sending   ").append(event.getFile()).toString());
		} else if (action == SVNEventAction.COMMIT_DELETED) {
			LOGGER.debug(new StringBuilder("Deleting   ").append(event.getFile()).toString());
		} else if (action == SVNEventAction.COMMIT_REPLACED) {
			LOGGER.debug(new StringBuilder("Replacing   ").append(event.getFile()).toString());
		} else if (action == SVNEventAction.COMMIT_DELTA_SENT) {
			LOGGER.debug("Transmitting file data....");
		} else if (action == SVNEventAction.COMMIT_ADDED) {
			// For additions, SVNProperty.isBinaryMimeType applied to the event's MIME type decides
			// whether the line is tagged as binary.
			String mimeType = event.getMimeType();
			if (SVNProperty.isBinaryMimeType(mimeType)) {
				LOGGER.debug(new StringBuilder("Adding  (bin)  ").append(event.getFile()).toString());
			} else {
				LOGGER.debug(new StringBuilder("Adding         ").append(event.getFile()).toString());
			}
		}
	}

	/**
	 * Empty, so it never throws SVNCancelException and a commit cannot be cancelled through this
	 * handler.
	 */
	public void checkCancelled() {}

}
