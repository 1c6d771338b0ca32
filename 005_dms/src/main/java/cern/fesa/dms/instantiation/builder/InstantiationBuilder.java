/*
 * Declares the callbacks a reader calls to hand over instantiation data one section at a time:
 * unit information, timing mappings, timing simulation XML, and for each device instance its
 * plain, interrupt, hardware-address and alarm fields. Every build call has a matching end call
 * that closes its section. The database implementation relies on buildInformation coming first and
 * on device fields arriving between buildDeviceInstance and endBuildDeviceInstance.
 */
package cern.fesa.dms.instantiation.builder;

import cern.fesa.dms.instantiation.xml.FesaInstantiationException;

public interface InstantiationBuilder {

    public void buildInformation( String className, int classVersion, String fecName ) 
        throws FesaInstantiationException;

    public void endBuildInformation();

    public void buildTimingMapping( int seqno, String name, String type, String value, int code  ) 
        throws FesaInstantiationException;

    public void endBuildTimingMapping();

    public void buildTimingSimulation( String xml ) 
        throws FesaInstantiationException;

    public void endBuildTimingSimulation();

    public void buildDeviceInstance( String name, int defline, String scope, String accel, String timingDomain,
                                     boolean isMultiplexed, String simulationMode )
        throws FesaInstantiationException; 

    public void endBuildDeviceInstance();

    public void buildInterruptField( String name, String buMode, int promiscuity ) 
        throws FesaInstantiationException;

    /**
     * This overload carries only a name and a simulation event name, in place of the mode and
     * number of the other overload.
     */
    public void buildInterruptField( String name, String simulEventName ) 
        throws FesaInstantiationException;

    public void buildHwAdrsField( int seqno, String fbsCmd, Integer lun, Integer channel )
        throws FesaInstantiationException;

    public void endBuildHwAdrsField();

    public void endBuildInterruptField();

    public void buildAlarmField( String alarm, int priority ) 
        throws FesaInstantiationException;

    public void endBuildAlarmField();

    public void buildPlainField( String prop, String value ) 
        throws FesaInstantiationException;

    public void endBuildPlainField();


}
