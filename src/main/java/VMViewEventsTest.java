/*
 * Counts the events of one reporting target by severity and reports six counts in a single
 * measure: info, error, warning, audit success, audit failure and others. computeMeasures takes
 * one of two paths, chosen by the Using_Horizon_API parameter. On the API path computeValues fills
 * NewMeasureHash, the JSON text stored under "EventSummaryView:" plus reportingName is handed to
 * parseJsonEventValues, and that method sorts each event into one of six lists in
 * vmViewEventTableHash. On the other path computeValuesUsingQuery is called and the same table is
 * read. Both paths count the list under each category key; messages matching an Exclude_messages
 * pattern are kept out of the lists on the API path.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VMViewEventsTest extends VMViewEventTestBase {

    /**
     * Each of these three flags keeps its default when its parameter is missing or blank; true or
     * yes in any case sets it, and any other text clears it.
     */
    public boolean isShowInfoDD       = false;
    public boolean isShowSuccAuditDD  = false;
    public boolean usingAPI           = true;

    /**
     * Message patterns from Exclude_messages, trimmed and non-empty, which parseJsonEventValues
     * matches against each message with patternMatch.
     */
    private ArrayList listMsg = new ArrayList();

    public VMViewEventsTest( String[] args )
    {
        super( args );
        setMeasureCount( measureCount );
        isNewDynamicInfoTest = true;

        String str_showInfoDD = getValueForParam( "Show_info_dd" );
        if( (str_showInfoDD != null) && (str_showInfoDD.trim().length() > 0) )
        {
            str_showInfoDD = str_showInfoDD.trim();
            if( str_showInfoDD.equalsIgnoreCase( "true" ) ||
                str_showInfoDD.equalsIgnoreCase( "yes" ) )
            {
                isShowInfoDD = true;
            }
            else
            {
                isShowInfoDD = false;
            }
        }

        String str_showSuccAuditDD = getValueForParam( "Show_audit_success_dd" );
        if( (str_showSuccAuditDD != null) && (str_showSuccAuditDD.trim().length() > 0) )
        {
            str_showSuccAuditDD = str_showSuccAuditDD.trim();
            if( str_showSuccAuditDD.equalsIgnoreCase( "true" ) ||
                str_showSuccAuditDD.equalsIgnoreCase( "yes" ) )
            {
                isShowSuccAuditDD = true;
            }
            else
            {
                isShowSuccAuditDD = false;
            }
        }

        String str_usingAPI = getValueForParam( "Using_Horizon_API" );
        if( (str_usingAPI != null) && (str_usingAPI.trim().length() > 0) )
        {
            str_usingAPI = str_usingAPI.trim();
            // Because the default is true, only an explicit value other than true or yes, for
            // example "no", switches computeMeasures to the query path.
            if( str_usingAPI.equalsIgnoreCase( "true" ) ||
                str_usingAPI.equalsIgnoreCase( "yes" ) )
            {
                usingAPI = true;
            }
            else
            {
                usingAPI = false;
            }
        }

        String exclude_msg = getValueForParam( "Exclude_messages" );
        if( (exclude_msg != null) && (exclude_msg.trim().length() > 0) )
        {
            exclude_msg = exclude_msg.trim();
            // none or null in any case means no exclusions; this is the constructor's last step,
            // so returning here only skips building listMsg.
            if( exclude_msg.equalsIgnoreCase( "none" ) || exclude_msg.equalsIgnoreCase( "null" ) )
            {
                return;
            }
            // For example "Login*failed, Session ended" gives two patterns, Login*failed and
            // Session ended.
            StringTokenizer st_exclMsg = new StringTokenizer( exclude_msg, "," );
            while( st_exclMsg.hasMoreTokens() )
            {
                String temp = st_exclMsg.nextToken();
                if( temp == null || temp.trim().length() == 0 )
                {
                    continue;
                }
                temp = temp.trim();
                listMsg.add( temp );
            }
        }
    }

    public void
    freeTest()
    {
    }
    public void
    computeMeasures( Hashtable eg_services )
    {
        // Each count stays 0 unless its category key is found, so a category without a list is
        // reported as zero.
        double infoCount       = 0; //data1
        double errorCount      = 0; //data2
        double warningCount    = 0; //data3
        double audSuccessCount = 0; //data4
        double audFailureCount = 0; //data5
        double othersCount     = 0; //data6

        try
        {
            if( usingAPI )
            {
                // computeValues leaves its result in NewMeasureHash; when that table is missing or
                // empty the run ends without a measure.
                computeValues();

                if( NewMeasureHash == null || NewMeasureHash.size() == 0 )
                {
                    System.out.println( "[" + "VMViewEventsTest" + "] NewMeasureHash is empty so test is not running !!!" );
                    return;
                }

                // The key is the literal prefix plus reportingName and its value is JSON text; a
                // missing or blank value also ends the run without a measure.
                if( NewMeasureHash.containsKey( "EventSummaryView:" + reportingName ) )
                {
                    String temp = (String)NewMeasureHash.get( "EventSummaryView:" + reportingName );
                    if( temp == null || temp.trim().length() == 0 )
                    {
                        System.out.println( "[" + "VMViewEventsTest" + "] temp is empty so test is not running !!!" );
                        return;
                    }
                    else
                    {
                        parseJsonEventValues( temp );


                        // A parse that reaches its end writes all six category keys for
                        // reportingName, even with empty lists, so this check passes and zero
                        // counts are reported; a parse that exits early writes nothing here.
                        if( vmViewEventTableHash == null || vmViewEventTableHash.size() == 0 )
                        {
                            System.out.println( "[" + "VMViewEventsTest" + "] vmViewEventTableHash is empty. There is no events !!!" );
                            return;
                        }

                        Enumeration enum_eventTypes = vmViewEventTableHash.keys();
                        while( enum_eventTypes.hasMoreElements() )
                        {
                            String eventType = (String)enum_eventTypes.nextElement();
                            if( eventType == null )
                            {
                                continue;
                            }
                            if( eventType.length() == 0 )
                            {
                                continue;
                            }

                            ArrayList listEachevent = (ArrayList)vmViewEventTableHash.get( eventType );
                            if( listEachevent == null )
                            {
                                continue;
                            }
                            int sizeOfList = listEachevent.size();
                            // Keys are matched case-insensitively against the six category names
                            // the parser writes; keys for other reporting names or categories are
                            // ignored.
                            if( eventType.equalsIgnoreCase( "Info:" + reportingName ) )
                            {
                                infoCount = sizeOfList;
                            }
                            else if( eventType.equalsIgnoreCase( "Error:" + reportingName ) )
                            {
                                errorCount = sizeOfList;
                            }
                            else if( eventType.equalsIgnoreCase( "Warning:" + reportingName ) )
                            {
                                warningCount = sizeOfList;
                            }
                            else if( eventType.equalsIgnoreCase( "Audit failure:" + reportingName ) )
                            {
                                audFailureCount = sizeOfList;
                            }
                            else if( eventType.equalsIgnoreCase( "Audit success:" + reportingName ) )
                            {
                                audSuccessCount = sizeOfList;
                            }
                            else if( eventType.equalsIgnoreCase( "Others:" + reportingName ) )
                            {
                                othersCount = sizeOfList;
                            }
                        }
                        // This order is the measure order, data1 to data6, and puts audit success
                        // before audit failure, unlike the order of the branches above; moving an
                        // entry changes which measure it feeds.
                        ArrayList listOfMeasures = new ArrayList();
                        listOfMeasures.add( new Double( infoCount ) );
                        listOfMeasures.add( new Double( errorCount ) );
                        listOfMeasures.add( new Double( warningCount ) );
                        listOfMeasures.add( new Double( audSuccessCount ) );
                        listOfMeasures.add( new Double( audFailureCount ) );
                        listOfMeasures.add( new Double( othersCount ) );

                        addNewMeasure( listOfMeasures );
                        return;
                    }
                }
                else
                {
                    System.out.println( "[" + "VMViewEventsTest" + "] NewMeasureHash is empty so test is not running !!!" );
                    return;
                }
            }

            // Reached only when usingAPI is false: computeValuesUsingQuery is called, and the
            // table is then counted exactly as on the API path.
            computeValuesUsingQuery();

            if( vmViewEventTableHash == null || vmViewEventTableHash.size() == 0 )
            {
                System.out.println( "[" + "VMViewEventsTest" + "] vmViewEventTableHash is empty. There is no events !!!" );
                return;
            }

            // Each category's count is the size of its list, as on the API path.
            Enumeration enum_eventTypes = vmViewEventTableHash.keys();
            while( enum_eventTypes.hasMoreElements() )
            {
                String eventType = (String)enum_eventTypes.nextElement();
                if( eventType == null )
                {
                    continue;
                }
                if( eventType.length() == 0 )
                {
                    continue;
                }

                ArrayList listEachevent = (ArrayList)vmViewEventTableHash.get( eventType );
                if( listEachevent == null )
                {
                    continue;
                }
                int sizeOfList = listEachevent.size();
                if( eventType.equalsIgnoreCase( "Info:" + reportingName ) )
                {
                    infoCount = sizeOfList;
                }
                else if( eventType.equalsIgnoreCase( "Error:" + reportingName ) )
                {
                    errorCount = sizeOfList;
                }
                else if( eventType.equalsIgnoreCase( "Warning:" + reportingName ) )
                {
                    warningCount = sizeOfList;
                }
                else if( eventType.equalsIgnoreCase( "Audit failure:" + reportingName ) )
                {
                    audFailureCount = sizeOfList;
                }
                else if( eventType.equalsIgnoreCase( "Audit success:" + reportingName ) )
                {
                    audSuccessCount = sizeOfList;
                }
                else if( eventType.equalsIgnoreCase( "Others:" + reportingName ) )
                {
                    othersCount = sizeOfList;
                }
            }
            ArrayList listOfMeasures = new ArrayList();
            listOfMeasures.add( new Double( infoCount ) );
            listOfMeasures.add( new Double( errorCount ) );
            listOfMeasures.add( new Double( warningCount ) );
            listOfMeasures.add( new Double( audSuccessCount ) );
            listOfMeasures.add( new Double( audFailureCount ) );
            listOfMeasures.add( new Double( othersCount ) );

            if( debugOn )
            {
                System.out.println( "[VMViewEventsTest] measureList==>" + listOfMeasures );
            }
            addNewMeasure( listOfMeasures );
        }
        catch( Exception e )
        {
            // Any exception on either path ends the run with no measure added; its stack trace is
            // logged to the error file for this entity.
            String str = EgInstallInfo.getStackTraceAsString( e );
            logToErrorFile( "Error", entity, str );
        }
    }
    public static void
    main( String[] args )
    {
        // Runs one measurement from the command line with the given arguments and an empty service
        // table.
        new VMViewEventsTest( args ).computeMeasures( new Hashtable() );
    }

    /**
     * Turns the JSON text into six lists of event records stored in vmViewEventTableHash under
     * category plus reportingName keys. Every exception is caught and printed here, so the caller
     * sees only what ended up in the table; the lists are stored only when the loop over all
     * events completes.
     */
    private void parseJsonEventValues( String results )
    {
        ArrayList listOfInfoEvents = new ArrayList();
        ArrayList listOfErrorEvents = new ArrayList();
        ArrayList listOfWarningEvents = new ArrayList();
        ArrayList listOfauditFailEvents = new ArrayList();
        ArrayList listOfAuditSuccEvents = new ArrayList();
        ArrayList listOfOtherEvents = new ArrayList();

        try
        {
            JsonObject jsonObj = getParsedJsonObject( results );

            // The whole parsed object is printed on every call, whether or not debugOn is set.
            System.out.println( "jsonObj =>" + jsonObj );

            if( jsonObj == null )
            {
                return;
            }
            // Without a non-empty results array nothing is stored, and earlier contents of the
            // table are left as they were.
            if( !jsonObj.has( "results" ) )
            {
                return;
            }
            JsonArray jsonArray = (JsonArray)jsonObj.get( "results" );
            if( jsonArray == null || jsonArray.size() == 0 )
            {
                return;
            }
            int size = jsonArray.size();
            for( int i = 0 ; i < size ; i++ )
            {
                String eventId          = "";
                String d_eventType      = "";
                String d_severity       = "";
                String d_time           = "";
                String d_module         = "";
                String d_message        = "";
                String d_node           = "";
                String d_userId         = "";
                // Each element of results is cast to JsonObject; an element of another kind throws
                // and ends the parse in the catch below.
                JsonObject jObj = (JsonObject)jsonArray.get( i );

                if( jObj.has( "eventId" ) )
                {
                    // JsonElement.toString gives the JSON form, so a string value comes back
                    // wrapped in double quotes; replace with an empty string drops them.
                    eventId = (jObj.get( "eventId" )).toString();
                    eventId = replace( eventId, "\"", "" );
                }
                // An event without a data object adds nothing to any list, since filtering and
                // list handling all happen inside this block.
                if( jObj.has( "data" ) )
                {
                    JsonObject jDataObj = (JsonObject)jObj.get( "data" );
                    if( jDataObj.has( "eventType" ) )
                    {
                        d_eventType = (jDataObj.get( "eventType" )).toString();
                        d_eventType = replace( d_eventType, "\"", "" );
                    }

                    if( jDataObj.has( "severity" ) )
                    {
                        d_severity = (jDataObj.get( "severity" )).toString();
                        d_severity = replace( d_severity, "\"", "" );
                    }
                    if( jDataObj.has( "time" ) )
                    {
                        d_time = (jDataObj.get( "time" )).toString();
                        d_time = replace( d_time, "\"", "" );

                    }
                    if( jDataObj.has( "module" ) )
                    {
                        d_module = (jDataObj.get( "module" )).toString();
                        d_module = replace( d_module, "\"", "" );
                    }
                    if( jDataObj.has( "message" ) )
                    {
                        d_message = (jDataObj.get( "message" )).toString();
                        d_message = replace( d_message, "\"", "" );
                    }
                    if( jDataObj.has( "node" ) )
                    {
                        d_node = (jDataObj.get( "node" )).toString();
                        d_node = replace( d_node, "\"", "" );
                    }
                    if( jDataObj.has( "userId" ) )
                    {
                        d_userId = (jDataObj.get( "userId" )).toString();
                        d_userId = replace( d_userId, "\"", "" );
                    }

                    // An event is dropped when its trimmed message matches any pattern in listMsg,
                    // checked in list order and stopping at the first match; an empty message is
                    // never dropped.
                    if( (listMsg != null) && (listMsg.size() > 0) )
                    {
                       if( !(d_message == null || d_message.trim().length() == 0) )
                       {
                           d_message = d_message.trim();
                           boolean exclude = false;
                           int size2 = listMsg.size();
                           for( int j = 0 ; j < size2 ; j++ )
                           {
                               String temp = (String)listMsg.get( j );
                               if( temp == null || temp.trim().length() == 0 )
                               {
                                   continue;
                               }
                               exclude = patternMatch( d_message, temp.trim() );
                               if( exclude )
                               {
                                   break;
                               }
                           }
                           if( exclude )
                           {
                               // continue moves to the next event, so an excluded event is counted
                               // in no category.
                               continue;
                           }
                       }
                    }

                    // time must be a number of milliseconds since the epoch, as Date takes it; an
                    // empty or non-numeric time makes parseLong throw, which ends the parse in the
                    // catch below before any list is stored.
                    long timeValue = Long.parseLong( d_time );
                    // Day/month/year with a 12-hour clock and AM or PM, in the JVM's default time
                    // zone; for example 0 becomes 01/01/1970 12:00:00 AM when that zone is UTC.
                    SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy hh:mm:ss a" );
                    String timeOutput = sdf.format( new Date(timeValue) );
                    // The record has eleven fields joined by ~!~: eventId, time, module,
                    // eventType, message, -, node, userId, -, -, -.
                    String sts = eventId + "~!~" + timeOutput + "~!~" + d_module + "~!~" + d_eventType + "~!~" + d_message + "~!~" + "-" + "~!~" + d_node + "~!~" + d_userId + "~!~" + "-" + "~!~" + "-" + "~!~" + "-";

                    // Severity is compared case-insensitively: INFO or INFORMATION, ERROR, WARN or
                    // WARNING, three audit-failure spellings and two audit-success spellings each
                    // pick one list, and anything else, including a blank severity, goes to
                    // others.
                    if( d_severity != null &&
                        (d_severity.equalsIgnoreCase( "INFO" ) ||
                         d_severity.equalsIgnoreCase( "INFORMATION" )) )
                    {
                        listOfInfoEvents.add( sts );
                    }
                    else if( d_severity != null &&
                             d_severity.equalsIgnoreCase( "ERROR" ) )
                    {
                        listOfErrorEvents.add( sts );
                    }
                    else if( d_severity != null &&
                             (d_severity.equalsIgnoreCase( "WARN" ) ||
                              d_severity.equalsIgnoreCase( "WARNING" )
                             ) )
                    {
                        listOfWarningEvents.add( sts );
                    }
                    else if( d_severity != null &&
                             (d_severity.equalsIgnoreCase( "Audit failure" ) ||
                              d_severity.equalsIgnoreCase( "AUDIT_FAIL" ) ||
                              d_severity.equalsIgnoreCase( "AUDIT_FAILURE" )
                             ) )
                    {
                        listOfauditFailEvents.add( sts );
                    }
                    else if( d_severity != null &&
                             (d_severity.equalsIgnoreCase( "Audit success" ) ||
                              d_severity.equalsIgnoreCase( "AUDIT_SUCCESS" )  ) )
                    {
                        listOfAuditSuccEvents.add( sts );
                    }
                    else
                    {
                        listOfOtherEvents.add( sts );
                    }
                }
            }
            // All six keys are written on each completed parse, replacing any lists stored earlier
            // under them, so a category with no events is present with an empty list.
            vmViewEventTableHash.put( "Info:" + reportingName, listOfInfoEvents );

            vmViewEventTableHash.put( "Error:" + reportingName, listOfErrorEvents );
            vmViewEventTableHash.put( "Warning:" + reportingName, listOfWarningEvents );
            vmViewEventTableHash.put( "Audit failure:" + reportingName, listOfauditFailEvents );
            vmViewEventTableHash.put( "Audit success:" + reportingName, listOfAuditSuccEvents );
            vmViewEventTableHash.put( "Others:" + reportingName, listOfOtherEvents );

            if( debugOn )
            {
                System.out.println( "[VmviewEventTestBase] vmViewEventTable==>" + vmViewEventTableHash );
            }

        }
        catch( Exception e )
        {
            // Failures are printed rather than rethrown, so computeMeasures then counts whatever
            // the table already held.
            e.printStackTrace();
        }

    }

    /**
     * Matches str against a pattern in which * stands for any run of characters. A pattern of
     * exactly * matches everything, and a pattern with no * is compared to str case-insensitively;
     * any other pattern is matched case-sensitively.
     */
    private boolean
    patternMatch( String str, String pattern )
    {
        if( pattern.equals( "*" ) )
        {
            return true;
        }
        int indextemp = pattern.indexOf( "*" );
        if( indextemp < 0 )
        {
            return str.equalsIgnoreCase( pattern );
        }
        boolean flag = false;

        int isBeginsWith = 0;
        int isEndsWith = 0;

        // A pattern that does not begin with * must match at the start of str, and one that does
        // not end with * must match at its end.
        if( !pattern.startsWith( "*" ) )
        {
            isBeginsWith = 1;
        }
        if( !pattern.endsWith( "*" ) )
        {
            isEndsWith = 1;
        }

        StringTokenizer st = new StringTokenizer( pattern, "*" );
        int count = st.countTokens();
        String searchStr = new String( str );
        String[] tokenArray = new String[count];
        int tokenIndex = 0;

        // A pattern made only of asterisks but longer than one, such as **, yields no tokens and
        // matches nothing.
        if( count <= 0 )
        {
            return false;
        }
        for( int i = 0 ; i < count ; i++ )
        {
            tokenArray[i] = st.nextToken();
        }

        int index = 0;

        // The start and end checks use the tokens as written, before the extension trimming below.
        if( isBeginsWith == 1 )
        {
            if( !searchStr.startsWith( tokenArray[tokenIndex] ) )
            {
                return false;
            }
        }

        if( isEndsWith == 1 )
        {
            if( !searchStr.endsWith( tokenArray[count - 1] ) )
            {
                return false;
            }
        }
        String token = null;
        for( int i = 0 ; i < count ; i++ )
        {
            // A token ending in one of the listed file extensions is cut at its last dot before
            // searching, so for the pattern *run.exe* the text searched for is run.
            int dotindex = tokenArray[i].lastIndexOf( "." );
            if( dotindex >= 0 )
            {
                if( (tokenArray[i].endsWith( ".exe" ))  ||
                    (tokenArray[i].endsWith( ".scr" ))  ||
                    (tokenArray[i].endsWith( ".com" ))  ||
                    (tokenArray[i].endsWith( ".bat" ))  ||
                    (tokenArray[i].endsWith( ".pl" ) )  ||
                    (tokenArray[i].endsWith( ".vbs" ))  ||
                    (tokenArray[i].endsWith( ".wsf" ))  ||
                    (tokenArray[i].endsWith( ".wav" ))  ||
                    (tokenArray[i].endsWith( ".prn" ))  ||
                    (tokenArray[i].endsWith( ".exe*" ))  ||
                    (tokenArray[i].endsWith( ".scr*" ))  ||
                    (tokenArray[i].endsWith( ".com*" ))  ||
                    (tokenArray[i].endsWith( ".bat*" ))  ||
                    (tokenArray[i].endsWith( ".pl*" ) )  ||
                    (tokenArray[i].endsWith( ".vbs*" ))  ||
                    (tokenArray[i].endsWith( ".wsf*" ))  ||
                    (tokenArray[i].endsWith( ".wav*" ))  ||
                    (tokenArray[i].endsWith( ".prn*" )) )
                {

                    token = tokenArray[i].substring( 0, dotindex );
                }
                else
                {
                    token = tokenArray[i];
                }
            }
            else
            {
                token = tokenArray[i];
            }

            // Each token must appear after the end of the previous match, so tokens are found in
            // order and never overlap. For example Login*failed against "Login for user x failed"
            // finds Login at 0, keeps " for user x failed", then finds failed and returns true.
            if( (index = searchStr.indexOf( token )) != -1 )
            {
                flag = true;
                index += token.length();
                searchStr = new String( searchStr.substring( index ) );
            }
            else
            {
                return false;
            }
        }
        return flag;
    }
}
