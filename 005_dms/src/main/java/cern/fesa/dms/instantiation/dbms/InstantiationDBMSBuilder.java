/*
 * Writes a class's instantiation to the database through InstantiationDBMSInserter as the builder
 * callbacks arrive, all on one connection supplied by the caller. buildInformation stores the FEC
 * name, class name and version in a context object, and every later insert is keyed by them.
 * Device-level fields are also keyed by the device name that buildDeviceInstance sets and
 * endBuildDeviceInstance clears. Each inserter error is rewrapped as a FesaInstantiationException
 * that keeps only the message. Nothing here commits, so committing stays with the caller.
 */
package cern.fesa.dms.instantiation.dbms;

import cern.fesa.dms.instantiation.builder.InstantiationBuilder;
import cern.fesa.dms.instantiation.xml.FesaInstantiationException;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class InstantiationDBMSBuilder implements InstantiationBuilder {

    /**
     * Logger
     */
    private static Logger _logger = 
        Logger.getLogger( InstantiationDBMSBuilder.class );
    
    private InstantiationDBMSInserter _ins;

    /**
     * Holds the keys shared between calls: FEC name, class name, class version and the current
     * device name.
     */
    private InstantiationDBMSBuilderContext _ctx;
   
    public InstantiationDBMSBuilder( Connection conn ){
        _ins = new InstantiationDBMSInserter( conn );
        _ctx = new InstantiationDBMSBuilderContext();
    }

    public void buildInformation( String className, int classVersion, String fecName ) 
        throws FesaInstantiationException{

        // The context is set before the database calls, so it holds the new keys even if the
        // delete or insert fails.
        _ctx.setClassName( className );
        _ctx.setClassVersion( classVersion );
        _ctx.setFecName( fecName );

        try{
            // deleteInstantiationUnit runs before insertInstantiationUnit with the same FEC, class
            // and version.
            _ins.deleteInstantiationUnit( fecName, className, classVersion );
            _ins.insertInstantiationUnit( fecName, className, classVersion );
        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );
        }

    }

    public void endBuildInformation(){
    }

    public void buildTimingMapping( int seqno, String name, String type, String value, int code  ) 
        throws FesaInstantiationException{

        try{
            _ins.insertTimingMapping( _ctx.getFecName(), _ctx.getClassName(), _ctx.getClassVersion(), seqno, name, type, code );
        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );
        }

    }

    public void endBuildTimingMapping(){
    }

    public void buildTimingSimulation( String xml ) 
        throws FesaInstantiationException{

        try{
            _ins.insertTimingSimulation( _ctx.getFecName(), _ctx.getClassName(), _ctx.getClassVersion(), xml );
        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );
        }

    }

    public void endBuildTimingSimulation(){
    }

    public void buildDeviceInstance( String name, int order, String scope, String accel, String timingDomain,
                                     boolean isMultiplexed, String description )
        throws FesaInstantiationException{

        // The given name is stored first only so it can be passed to insertDevice. It is then
        // replaced by the name insertDevice returns, and that returned name keys every later field
        // insert for this device.
        _ctx.setDeviceName( name );
        
        try{
            _ctx.setDeviceName( _ins.insertDevice( _ctx.getFecName(), _ctx.getClassName(), _ctx.getClassVersion(),
                                                   _ctx.getDeviceName(), scope, order, accel, timingDomain, isMultiplexed, description ) );
        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );
        }

    }

    public void endBuildDeviceInstance(){
        // After this call, field calls made outside a device pass a null device name.
        this._ctx.setDeviceName( null );
    }

    public void buildPlainField( String name, String value ) 
        throws FesaInstantiationException{

        try{
            // Plain fields pass the literal "*" in the slot before the field name.
            _ins.insertDeviceField( _ctx.getFecName(), _ctx.getClassName(), _ctx.getClassVersion(), _ctx.getDeviceName(), 
                                    "*", name, value );
        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );            
        }

    }

    public void endBuildPlainField(){
    }

    public void buildInterruptField( String name, String type, int code ) 
        throws FesaInstantiationException{

        try{
            // This overload fills the type and the boxed code and leaves the simulation event
            // null; the other overload does the reverse, so each interrupt row carries one kind or
            // the other.
            _ins.insertInterruptField( _ctx.getFecName(), _ctx.getClassName(), _ctx.getClassVersion(),
                                       _ctx.getDeviceName(), name, type, new Integer( code ), null );
        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );            
        }
       
    }

    public void buildInterruptField( String name, String simulEventName ) 
        throws FesaInstantiationException{
        
        try{
            _ins.insertInterruptField( _ctx.getFecName(), _ctx.getClassName(), _ctx.getClassVersion(),
                                       _ctx.getDeviceName(), name, null, null, simulEventName );
        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );            
        }

    }

    public void endBuildInterruptField(){
    }

    public void buildHwAdrsField( int seqno, String fbsCmd, Integer lun, Integer channel )
        throws FesaInstantiationException{

        try{

            _ins.insertHwAdrsField( _ctx.getFecName(), _ctx.getClassName(), _ctx.getClassVersion(),
                                    _ctx.getDeviceName(), seqno, fbsCmd, lun, channel );

        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );            
        }

    }

    public void endBuildHwAdrsField(){
    }

    public void buildAlarmField( String alarmPropertyName, int priority ) 
        throws FesaInstantiationException{
        
        try{
            _ins.insertAlarmField( _ctx.getFecName(), _ctx.getClassName(), _ctx.getClassVersion(),
                                   _ctx.getDeviceName(), alarmPropertyName, priority );
        }catch( InstantiationDBMSException e ){
            throw( new FesaInstantiationException( e.getMessage() ) );            
        }

    }

    public void endBuildAlarmField(){
    }

}
