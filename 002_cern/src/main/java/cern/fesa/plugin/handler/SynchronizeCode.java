package cern.fesa.plugin.handler;

import cern.fesa.plugin.core.FesaDocument;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * Synchronizes the source code of a class, or generates the code of a deploy unit.
 */
public class SynchronizeCode extends JobHandler {

	@Override
	protected void schedule(ExecutionEvent event, FesaDocument document) {
		SynchronizeSourceCode synchronizer = new SynchronizeSourceCode();
		synchronizer.synchronize(event, document);
		if (synchronizer.getCurrentJob() != null) {
			refreshWhenDone(synchronizer.getCurrentJob(), document);
		}
	}
}
