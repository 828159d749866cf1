/*
 * Reports the state of a configured list of systemd services on Linux. The constructor turns the
 * comma-separated Servicename parameter into ht_configuredServices, a table from each lower-cased
 * name to its spelling as configured. computeMeasures runs systemctl list-units once, scans its
 * lines, and for each configured service it finds adds a two-value measure of state and sub-state
 * codes under the configured spelling. Configured services missing from the output are reported
 * with -5 for both values. isNewDynamicInfoTest is set true on every return path except the one
 * where at least one configured service was missing.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class
UnixSerStatusTest
    extends GenericTest
{
    /**
     * Filled only by the constructor; computeMeasures works on a clone of it, so this map keeps
     * every configured service from one run to the next.
     */
    public Hashtable ht_configuredServices = new Hashtable();
    private String sidName          = "";

    public
    UnixSerStatusTest( String[] input )
    {
        super( input );
        setMeasureCount( measureCount );

        // The info parameter wins, and sid is read only when info is absent (null), so an empty
        // info value still takes priority over sid.
        sidName = getValueForParam( "info" );
        if( sidName == null )
        {
            sidName = getValueForParam( "sid" );
        }
        setSid( sidName );

        // For example "SSHD.service, sshd.service, none" leaves one entry, sshd.service mapped to
        // SSHD.service: none is dropped, and a later name that is equal after lower-casing does
        // not replace the first spelling.
        String services = getValueForParam( "Servicename" );
        if( (services != null) && (services.length() > 0) )
        {
            String service = null;

            // Tokens are trimmed, so "a, b" yields the keys "a" and "b", matching systemctl unit
            // names.
            StringTokenizer st = new StringTokenizer( services, "," );
            while( st.hasMoreTokens() )
            {
                service = st.nextToken().trim();
                if( service == null || service.length() == 0 )
                {
                    continue;
                }
                // keyed by lower-case name, the configured spelling is kept for reporting
                String serviceKey = service.toLowerCase();
                if( !serviceKey.equals( "none" ) )
                {
                    if( !ht_configuredServices.containsKey( serviceKey ) )
                    {
                        ht_configuredServices.put( serviceKey, service );
                    }
                }
            }
        }
    }

    public void
    computeMeasures( Hashtable eg_services )
    {
        // Only Linux hosts are checked, with os.name matched case-insensitively; on any other OS
        // the method returns without adding measures.
        if( (System.getProperty( "os.name" )).toLowerCase().indexOf( "linux" ) < 0 )
        {
            isNewDynamicInfoTest = true;
            return;
        }
        // With no configured services there is nothing to match, so systemctl is not run at all.
        if( ht_configuredServices.size() == 0 )
        {
            isNewDynamicInfoTest = true;
            return;
        }

        isNewDynamicInfoTest = false;
        // --all also lists inactive and failed units, so a stopped configured service still shows
        // up with its state instead of landing in the missing list below; --no-pager keeps the
        // output from going to an interactive pager.
        String command = "systemctl list-units --all --type=service --no-pager";
        EgUtilities ins_egu     = EgUtilities.createInstance();
        ArrayList execOutputLines = ins_egu.getExecOutputLines( command );

        // The result must hold at least two entries, and only the first is read below.
        if( (execOutputLines != null   ) &&
            (execOutputLines.size() >= 2) )
        {
            ArrayList listOfCurrentUnixServices = (ArrayList)execOutputLines.get( 0 );// 0--> output
            if( listOfCurrentUnixServices != null &&
                listOfCurrentUnixServices.size() != 0 )
            {
                // The clone starts with every configured service and loses each one found in the
                // output, so whatever is left afterwards never appeared there.
                Hashtable ht_configuredServices_clone = (Hashtable)ht_configuredServices.clone();
                int size = listOfCurrentUnixServices.size();

                for( int i = 0 ; i < size ; i++ )
                {
                    String str_line = (String)listOfCurrentUnixServices.get( i );
                    if( str_line == null || str_line.length() == 0 )
                    {
                        continue;
                    }

                    str_line = str_line.trim();
                    double svcState = -5;
                    double svcSubState = -5;
                    String str_svcName = null;
                    String str_svc_loadState = null;
                    String str_stateState = null;
                    String str_stateSubState = null;

                    StringTokenizer st_line = new StringTokenizer( str_line );
                    // Five tokens are needed because a line may carry one leading token before the
                    // unit name, followed by the load, active and sub columns; shorter lines are
                    // skipped.
                    if( st_line.countTokens() >= 5 )
                    {
                        str_svcName = st_line.nextToken();
                        // When the first token does not end in "service" it is treated as a
                        // leading marker and the next token is taken as the name; the load, active
                        // and sub columns are then read in order after it.
                        if( !str_svcName.endsWith( "service" ) )
                        {
                            str_svcName = st_line.nextToken();
                        }
                        str_svc_loadState = st_line.nextToken();
                        str_stateState    = st_line.nextToken();
                        str_stateSubState = st_line.nextToken();

                        // Names are compared lower-cased to match the constructor's keys; units
                        // that were not configured are ignored.
                        if( ht_configuredServices.containsKey( str_svcName.toLowerCase() ) )
                        {
                            String _name_ = (String)ht_configuredServices.get( str_svcName.toLowerCase() );

                            // Active-state codes: active 100, reloading 90, activating 80,
                            // deactivating 20, inactive 10, failed 0; any other word keeps -5.
                            if( !(str_stateState == null || str_stateState.trim().length() == 0) )
                            {
                                str_stateState = str_stateState.trim();
                                if( str_stateState.equalsIgnoreCase( "active" ) )
                                {
                                    svcState = 100;
                                }

                                if( str_stateState.equalsIgnoreCase( "reloading" ) )
                                {
                                    svcState = 90;
                                }

                                if( str_stateState.equalsIgnoreCase( "activating" ) )
                                {
                                    svcState = 80;
                                }

                                if( str_stateState.equalsIgnoreCase( "deactivating" ) )
                                {
                                    svcState = 20;
                                }
                                if( str_stateState.equalsIgnoreCase( "inactive" ) )
                                {
                                    svcState = 10;
                                }
                                if( str_stateState.equalsIgnoreCase( "failed" ) )
                                {
                                    svcState = 0;
                                }
                            }
                            // Sub-state codes: running 9, waiting 8, plugged 7, mounted 6,
                            // auto-restart 5, tentative 4, stop-sigterm 3, exited 2, dead 1,
                            // failed 0; anything else keeps -5. For example "web.service loaded
                            // active running Web server" reports [100, 9].
                            if( !(str_stateSubState == null || str_stateSubState.trim().length() == 0) )
                            {
                                str_stateSubState = str_stateSubState.trim();
                                if( str_stateSubState.equalsIgnoreCase( "running" ) )
                                {
                                    svcSubState = 9;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "waiting" ) )
                                {
                                    svcSubState = 8;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "plugged" ) )
                                {
                                    svcSubState = 7;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "mounted" ) )
                                {
                                    svcSubState = 6;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "exited" ) )
                                {
                                    svcSubState = 2;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "auto-restart" ) )
                                {
                                    svcSubState = 5;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "tentative" ) )
                                {
                                    svcSubState = 4;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "stop-sigterm" ) )
                                {
                                    svcSubState = 3;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "dead" ) )
                                {
                                    svcSubState = 1;
                                }
                                if( str_stateSubState.equalsIgnoreCase( "failed" ) )
                                {
                                    svcSubState = 0;
                                }
                            }
                            // The state code is always first and the sub-state second, and
                            // addNewMeasure receives them under the configured spelling, not the
                            // lower-cased key.
                            ArrayList vector_measures = new ArrayList();
                            vector_measures.add( svcState );
                            vector_measures.add( svcSubState );

                            addNewMeasure( _name_, vector_measures );
                            ht_configuredServices_clone.remove( str_svcName.toLowerCase() );
                        }
                    }
                }
                // containAlarm records whether any configured service was absent from the output;
                // each absent one is reported as [-5, -5], the same codes an unrecognised state
                // word gets.
                boolean containAlarm = false;
                if( (ht_configuredServices_clone != null) && (ht_configuredServices_clone.size() > 0) )
                {
                    Enumeration enum_ser3 = ht_configuredServices_clone.keys();
                    while( enum_ser3.hasMoreElements() )
                    {
                        String svcnAmee = (String)enum_ser3.nextElement();
                        if( svcnAmee == null )
                        {
                            continue;
                        }
                        containAlarm = true;
                        String servicenames = (String)ht_configuredServices.get( svcnAmee );
                        double svcState = -5;
                        double svcSubState = -5;
                        ArrayList vector_measures = new ArrayList();
                        vector_measures.add( svcState );
                        vector_measures.add( svcSubState );
                        
                        addNewMeasure( servicenames, vector_measures );
                    }
                }
                // Only when every configured service was found does the flag go back to true.
                if( !containAlarm )
                {
                    isNewDynamicInfoTest = true;
                }
            }
            else
            {
                isNewDynamicInfoTest = true;
                System.out.println( reportingName + " UnixSerStatusTest command " + command + " output is " + listOfCurrentUnixServices + " return" );
            }
        }
        else
        {
            isNewDynamicInfoTest = true;
            // A null result or one with fewer than two entries counts as a failed run: nothing is
            // measured and the raw result is printed.
            System.out.println( reportingName + " UnixSerStatusTest command " + command + " output is " + execOutputLines + " return" );
        }
    }

}
