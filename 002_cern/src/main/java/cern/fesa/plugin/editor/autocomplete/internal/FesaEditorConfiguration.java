/*
 * Replaces the XML editor's content assist processors so that each partition is served by one
 * FesaSourceAutocompletionHandler.
 */
package cern.fesa.plugin.editor.autocomplete.internal;

import cern.fesa.plugin.editor.autocomplete.FesaSourceAutocompletionHandler;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;

/**
 * Source viewer configuration that plugs in the FESA content assist processor.
 */
public class FesaEditorConfiguration extends StructuredTextViewerConfigurationXML {

    protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType) {
        // A new handler is built on every call, receiving the shared content assistant, the
        // partition type and the viewer.
        return new IContentAssistProcessor[] { new FesaSourceAutocompletionHandler(getContentAssistant(), partitionType, sourceViewer) };
    }
}
