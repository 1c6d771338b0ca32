/*
 * String keys for GSI expert settings in the plug-in preference store; each value equals its own
 * field name.
 */
package gsi.fesa.plugin.core;

/**
 * The class holds GSI specific plug-in preference keys.
 */
public class FesaPluginConstantsGSI {

	public static String EXPERT_DONTGENERATE_SOUCRES = "EXPERT_DONTGENERATE_SOUCRES";
	public static String EXPERT_DONTCOMPILE_SOURCES = "EXPERT_DONTCOMPILE_SOURCES";
	public static String EXPERT_SELECT_FECS_DURING_DELIVERY = "EXPERT_SELECT_FECS_DURING_DELIVERY";
	public static String EXPERT_EXPORTTO_DATABASE = "EXPERT_EXPORTTO_DATABASE";
}
