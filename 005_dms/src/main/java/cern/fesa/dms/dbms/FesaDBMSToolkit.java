/*
 * Supplies the JDBC plumbing shared by the database code: pooled Oracle connections with
 * auto-commit off, conversion of ASCII text to temporary CLOBs, bind-placeholder lists,
 * null-tolerant close helpers and constraint deferral. One static OracleDataSource is configured
 * when the class loads, from the JDBC settings and the ods.-derived cache properties that
 * DMSProperties reads. Callers take a connection from getConnection, commit or roll back
 * themselves, and pass it to closeConnection. A CLOB from getCLOB belongs to the caller until
 * releaseCLOB frees it.
 */
package cern.fesa.dms.dbms;

import cern.fesa.dms.FesaDMSException;
import cern.fesa.dms.config.DMSProperties;

import com.javaunderground.jdbc.DebugLevel;
import com.javaunderground.jdbc.OracleSqlFormatter;
import com.javaunderground.jdbc.StatementFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.CLOB;

import org.apache.log4j.Logger;

public class FesaDBMSToolkit {

    /**
     * Logger
     */
    private static Logger _logger = 
        Logger.getLogger( FesaDBMSToolkit.class );
    
    /**
     * Not found constant.
     */
    public static final int NOT_FOUND = -1;
    
    /**
     * oracle data source
     */
    private static OracleDataSource _ods = null;
    

    /**
     * static initializer.
     */
    static {
        URL oraprops = null;
        // A failure while building or configuring the data source is only logged, so the class
        // still loads and the problem shows up at the first getConnection call.
        try{

            // create connection pool instance.
            _ods = new OracleDataSource();
        
            // connection factory properties
            _ods.setDriverType("thin");
            _ods.setURL(DMSProperties.getJdbcUrl());
            _ods.setUser(DMSProperties.getJdbcUser());
            _ods.setPassword(DMSProperties.getJdbcPassword());

            // connection caching configuration properties
            _ods.setConnectionCachingEnabled(true);
            
            // The cache properties are the oracle.properties entries whose keys start with "ods.",
            // with that prefix removed.
            _ods.setConnectionCacheProperties(DMSProperties.getOracleDataSourceProperties()); 
            
        }catch( SQLException e ){
            _logger.warn( "FesaDBMSToolkit#static{}: " + e.getMessage()	  );
        }
    }
       
    public static Connection getConnection() throws SQLException{
        return( getConnection( true ) );
    }
       
    public static Connection getConnection( boolean debug ) 
        throws SQLException{

        // set the ability to trigger debugging for all statements.
        if ( debug ){
        	// The debug level is a default held by StatementFactory itself, not by this
        	// connection, so the flag from the latest call is the one in effect.
        	StatementFactory.setDefaultDebug( DebugLevel.ON );
        }else{
        	StatementFactory.setDefaultDebug( DebugLevel.OFF );
        }
        
        // set a nice sql formatter
        StatementFactory.setDefaultFormatter( 
                new OracleSqlFormatter() );
        
        // Creates a new pooled connection
        Connection conn = _ods.getConnection();

        // set auto commit to false
        conn.setAutoCommit( false );

        // Auto-commit is off, so nothing is persisted until the caller commits on this connection.
        return( conn );
    }
	
    /**
     * close jdbc connection
     */
    public static void closeConnection( Connection conn ) 
        throws FesaDMSException{

        // A null connection is ignored; a close failure is rethrown as a FesaDMSException that
        // carries only the message.
        try{

            // close the connection.
            if ( conn != null ){ conn.close(); }

        }catch( SQLException e ){
            throw( new FesaDMSException( e.getMessage() ) );
        }finally{
            conn = null;
        }

    }


    /**
     * cast valid connection to OracleConnection
     */
    public static OracleConnection getOracleConnection( Connection conn ) 
        throws FesaDMSException{

        // Any other Connection implementation is rejected, because getCLOB needs the Oracle type
        // to create temporary CLOBs.
        if ( !( conn instanceof OracleConnection ) ){

            throw( new FesaDMSException( "Invalid connection type. Needs OracleConnection. Has "
                                         + conn.getClass().getName() + "."  ) );
        }

        return( (OracleConnection) conn );

    }

    /**
     * convert a string of characters to clob.
     */
    public static CLOB getCLOB( Connection conn, String content ) 
        throws FesaDMSException{

    	
        // validate incomming specification requirememt.
        try{
            // Content is checked before any database work, so a rejected string creates no CLOB;
            // the message gives the 1-based line and column of the first bad character.
            allowOnlyAsciiCharacters( content );
        }catch( FesaDMSException e ){
            throw( new FesaDMSException( "Can't convert to CLOB: " + e.getMessage() ) );
        }

        // Needed in order to use oracle extensions.
    	conn = getOracleConnection( conn );
    	
    	
		// clobValid stays false until the content is fully written. The finally block frees the
		// temporary CLOB on any earlier failure; on success the CLOB goes to the caller, who must
		// free it with releaseCLOB.
		CLOB clob = null;
		boolean clobValid = false;
        try{

            // creating type description
            clob = CLOB.createTemporary( conn, true, CLOB.DURATION_SESSION );
            // The temporary CLOB is allocated for the session, so one that is never freed stays
            // allocated until that session ends.
            clob.open( CLOB.MODE_READWRITE );

            // writing content
            Writer clobWriter = clob.setCharacterStream( 0 );
            clobWriter.write( content );
            clobWriter.flush();
            clobWriter.close();
            clob.close();

            clobValid = true;
            return( clob );
           
        }catch( FileNotFoundException e ){
            // FileNotFoundException is an IOException; both, like SQLException, become a
            // FesaDMSException with the cause's message.
            throw( new FesaDMSException( "Can't create CLOB: "+ e.getMessage() ) );
        }catch( IOException e ){
            throw( new FesaDMSException( "Can't create CLOB: "+ e.getMessage() ) );
        }catch( SQLException e ){
            throw( new FesaDMSException( "Can't create CLOB: "+ e.getMessage() ) );
        }finally{
        	try{
        		if ( !clobValid && ( clob != null ) ){
        			System.out.println( "clobValid: " + clobValid);
        			System.out.println( "clob: " + clob);
        			clob.freeTemporary();
        		}
        	}catch( SQLException e ){
        		_logger.warn( "FesaDBMSToolkit#getCLOB(): " + e.getMessage() );
        	}
        }
        
    }

    /**
     * release temporary clob.
     */
    public static void releaseCLOB( CLOB clob ){
    	
    	// Null is accepted and freeing errors are only logged, so this can run in cleanup code
    	// without raising.
    	try{
        	if ( clob != null ){
        		clob.freeTemporary();
        	}
    	}catch( SQLException e ){
    		_logger.warn( "FesaDBMSToolkit#releaseCLOB(): " + e.getMessage() );
    	}
    
    }
    
    /**
     * get question marks separated by ',' 
     */
    public static String getQmarks( int cnt ){
        
        // Builds a placeholder list for cnt bind values, for example cnt = 3 gives "?, ?, ?"; a
        // zero or negative count returns null rather than an empty string.
        if ( cnt > 0 ){
            
            StringBuffer qmarks = new StringBuffer( "?" );
            for ( int i = 1; i < cnt; i++ ){ qmarks.append( ", ?" ); }
            
            return( qmarks.toString() );
        }
        
        return( null );
    }
    
    public static void closePreparedStatement( PreparedStatement pstmt ){
        
        // Logs rather than throws, so a close failure inside a finally block does not replace an
        // exception already in flight.
        try{ 
            if ( pstmt != null ){ pstmt.close(); }
        }catch( SQLException e ){
            _logger.warn( "FesaDBMSToolkit#closePreparedStatement(): " + e.getMessage() );
        }
        
    }
    
    /**
     * allow only printable ASCII chars plus tab and line breaks
     */
    private static void allowOnlyAsciiCharacters( final String inText )
        throws FesaDMSException{
        
      try{
          
          StringReader in = new StringReader( inText );
      
          int c;
          int c_prev = -1;
          int offset = 0;
          int line   = 0;
          int col    = -1;
      
          while( true ){
              
            c = in.read();
            // End of input means every character passed, so an empty string is accepted.
            if ( c == -1 ){ return; }
            
            offset++;
            
            if ( ( c_prev == '\n' ) || ( ( c_prev == '\r' ) && ( c != '\n' ) ) ){
              line++;
              col=0;
            } else {
              col++;
            }
            c_prev=c;
            
            // Accepted codes are 32 to 126, plus tab (9), LF (10) and CR (13); checking stops at
            // the first character outside these.
            if ( !( ( ( c >= 32 ) && ( c <= 126 ) )
                  || ( c == 9 ) || ( c == 10 ) || ( c == 13 ) ) ){
                throw( new FesaDMSException( "non-ASCII character at line " 
                                             + ( line + 1 ) + ", column " + ( col + 1 ) ) );
            }
           
          }

          
      }catch( IOException e ){
          throw( new FesaDMSException( e.getMessage() ) );
      }
        
    } 

    public static String getUserAccountName(){
        return( System.getProperty( "user.name" ) );
    }
    
    public static void setConstraintsAllDeferred( Connection conn ) 
        throws FesaDMSException{

        PreparedStatement stmt = null;
        try{ 
            
            // Standard SQL that defers checking of deferrable constraints to commit time in the
            // current transaction, which lasts until the caller commits because auto-commit is
            // off.
            stmt = conn.prepareStatement( 
                "set constraints all deferred" );

            stmt.executeUpdate(); 
            
        }catch( SQLException e ){
            throw( new FesaDMSException( e.getMessage() ) );
        }finally{
            // The statement is closed even when execution fails.
            closePreparedStatement( stmt );
        }        

    }
 
    
}
