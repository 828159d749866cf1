/*
 * Scrapes the public Azure status page with jsoup and turns it into one set of measures per run.
 * freeTest reads the test parameters into the warning and information flags and into the
 * selected-region set. computeMeasures calls getAzureInfrstrctrStatusDtls, which fetches the page,
 * gathers alert texts by severity and walks each selected region's status table. That method
 * returns a map holding a Good count and lists of Critical, Warning and Information entries, which
 * computeMeasures stores in the detail tables before submitting four counts. The region set is
 * filled only by freeTest; while it is empty, the page is not fetched and no measure is added.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AzrInfrstrcStsTest extends AzureARMTestBase {

        /**
         * Detail tables keyed by reportingName, each holding an entry list from the last
         * computeMeasures. The warning and information tables are filled only when their flag is
         * on.
         */
        public Hashtable ddWarningData = new Hashtable();
        public Hashtable ddCriticalData = new Hashtable();
        public Hashtable ddInformationData = new Hashtable();
        /**
         * Keys of the map that getAzureInfrstrctrStatusDtls returns and computeMeasures reads.
         * CNT_GOOD maps to a decimal string; the other three map to ArrayLists of entry strings.
         */
        private static final String CONST_MAP_KEY_COUNT_GOOD = "CNT_GOOD";
        private static final String CONST_MAP_KEY_DD_CRITICAL = "CRITICAL";
        private static final String CONST_MAP_KEY_DD_WARNINNG = "WARNING";
        private static final String CONST_MAP_KEY_DD_INFORMATION = "INFORMATION";
        private static final String CONST_AZR_SRVCS_STS_URL = "https://status.azure.com/en-us/status";
        /**
         * Both flags start false and change only when their parameter is non-blank, so a blank or
         * missing parameter keeps the value from an earlier freeTest call.
         */
        private boolean enableDDForWarning = false;
        private boolean enableDDForInfrmtn = false;
        /**
         * Set when any region token equals ALL, ignoring case; every region table is then
         * collected, whatever other names slctdRegions holds.
         */
        private boolean isAllRegionsSelected = false;
        /**
         * Holds upper-cased region names. freeTest clears it before adding the regions of a non-blank
         * parameter, so regions from earlier calls are dropped.
         */
        private Set slctdRegions = new HashSet();
        /**
         * Gates the console traces printed by this class.
         */
        static boolean isDebugOn = false;


    @Override
    public void freeTest(){

            // Each freeTest starts the detail tables empty, so detail data from the previous run
            // is not carried into the next one.
            ddWarningData = new Hashtable();
            ddCriticalData = new Hashtable();
            ddInformationData = new Hashtable();

         String strEnableDDForWarning = getValueForParam("show_dd_for_warning");
         String strEnableDDForInformation = getValueForParam("show_dd_for_information");
         String strSelectedRegions = getValueForParam("regions");

         if((strEnableDDForWarning != null) && (strEnableDDForWarning.trim().length() > 0)){
             // Only True or Yes, in any case, turn the flag on; any other non-blank text, such as
             // 1, turns it off.
             if(strEnableDDForWarning.equalsIgnoreCase("True") || strEnableDDForWarning.equalsIgnoreCase("Yes")) {
             enableDDForWarning = true;
             }
             else{
                 enableDDForWarning = false;
             }
         }

        if((strEnableDDForInformation != null) && (strEnableDDForInformation.trim().length() > 0)){
            if(strEnableDDForInformation.equalsIgnoreCase("True") || strEnableDDForInformation.equalsIgnoreCase("Yes")) {
            enableDDForInfrmtn = true;
            }
            else{
                enableDDForInfrmtn = false;
            }
        }
        // A non-blank regions value replaces the whole selection. Tokens are split on commas and
        // trimmed, and blank ones are skipped, so "east us, ,ALL" gives {EAST US, ALL} with
        // isAllRegionsSelected true.
        if((strSelectedRegions != null) && (strSelectedRegions.trim().length() > 0)){
            slctdRegions.clear();
            isAllRegionsSelected = false;
            StringTokenizer st = new StringTokenizer(strSelectedRegions, ",");
            while (st.hasMoreTokens()) {
                String instName = st.nextToken();
                if((instName != null) && (instName.trim().length() > 0)){
                    // ALL is also added to the set, which keeps the set non-empty so that
                    // getAzureInfrstrctrStatusDtls still fetches the page.
                    if(instName.trim().equalsIgnoreCase("ALL")){
                        isAllRegionsSelected = true;
                    }
                    slctdRegions.add(instName.trim().toUpperCase()); // Stored in upper case so the comparison is case-insensitive
                }
            }

        } //End of if Strinng regions
     }	//End of Free Test Method

        public AzrInfrstrcStsTest(String[] params) {
            super(params);
            this.setMeasureCount(measureCount);
            isNewDynamicInfoTest = true;
        }

        public void computeMeasures(Hashtable parameterValues) {
        try {
            if(isDebugOn) {
                System.out.println("Test name [AzrInfrstrcStsTest] -> Entered into computeMeasures method");
                System.out.println("Test name [AzrInfrstrcStsTest] -> param values : "+parameterValues);
            }

            // The map is empty when no region is selected or when the fetch or parse threw; in
            // that case the block below is skipped and no measure is added for this run.
            HashMap azureInfrstrctrStatusDetails = getAzureInfrstrctrStatusDtls();

            if (isDebugOn)
                System.out.println("[AzrInfrstrcStsTest] azureInfrstrctrStatusDetails: " + azureInfrstrctrStatusDetails);

            if(azureInfrstrctrStatusDetails != null && azureInfrstrctrStatusDetails.size() > 0) {

                // A missing CNT_GOOD key gives -5 instead of a count. getAzureInfrstrctrStatusDtls
                // writes all four keys in consecutive puts at its end, so the key is present
                // whenever the map is non-empty.
                int countOfGood = azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_COUNT_GOOD) == null ? -5 : Integer.parseInt((String) azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_COUNT_GOOD));
                ArrayList ddListForCritical = (ArrayList) azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_DD_CRITICAL);
                ArrayList ddListForWarning = (ArrayList) azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_DD_WARNINNG);
                ArrayList ddListForInformation = (ArrayList) azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_DD_INFORMATION);

                // The critical list is always recorded. The warning and information lists are
                // recorded only when their flag is on, although their sizes are still measured
                // below.
                ddCriticalData.put(this.reportingName, ddListForCritical);

                if(enableDDForWarning){
                    ddWarningData.put(this.reportingName, ddListForWarning);
                }

                if(enableDDForInfrmtn){
                    ddInformationData.put(this.reportingName, ddListForInformation);
                }

                // Measure order is fixed: Good cell count, then the Information, Warning and
                // Critical entry counts. The entry counts are of distinct entry strings after the
                // set-based merge, whereas every Good cell adds one to the Good count.
                ArrayList measures = new ArrayList();
                measures.add(new Double(countOfGood));
                measures.add(new Double(ddListForInformation.size()));
                measures.add(new Double(ddListForWarning.size()));
                measures.add(new Double(ddListForCritical.size()));
                if (isDebugOn) {
                    System.out.println("[AzrInfrstrcStsTest] measureList: " + measures);
                }
                this.addNewMeasure(measures);

                if(isDebugOn) {
                    System.out.println("Test name [AzrInfrstrcStsTest] -> Ended from computeMeasures method");
                }
            }
        }
        catch (Exception ex) {
            // Any exception, including a cast or number-format failure on the map values, is
            // logged, and the run adds no measure.
            String trace = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("Error",entity,trace);
        }
    } //End of comute measure

    /**
     * Builds the result map from one fetch of the status page. Alert messages are gathered first
     * because each detail entry carries the full concatenated message text of its severity. Each
     * entry string has four fields joined by ~!~: service, region, upper-cased column header and
     * messages.
     */
    private HashMap getAzureInfrstrctrStatusDtls(){

        HashMap azureStatusDetails = new HashMap();

        if(isDebugOn) {
            System.out.println("Test name [AzrInfrstrcStsTest] -> Entered into getAzureStatusDtls method");
        }

        try {

            String strCriticalMsg = "";
            String strWarningMsg = "";
            String strInformationMsg = "";

            int intGoodCount = 0;

            ArrayList ddListCriticalData = new ArrayList();
            ArrayList ddListWarningData = new ArrayList();
            ArrayList ddListInformationData = new ArrayList();


            //TO eliminate the duplicates, set
            Set setDDForCritical = new HashSet();
            Set setDDForWarning = new HashSet();
            Set setDDForInformation = new HashSet();

            // With no region selected, the method skips the network call and returns an empty map.
            if (slctdRegions != null && slctdRegions.size() > 0) {

                Document doc = null;
                // maxBodySize(0) removes jsoup's body size limit so the whole page is parsed. A
                // failed fetch throws, and the exception is caught at the end of the method.
                doc = Jsoup.connect(CONST_AZR_SRVCS_STS_URL).maxBodySize(0).get();

                Elements elmRegionStatusTable = null;

                if (doc  != null)
                    elmRegionStatusTable =  doc.getElementsByClass("region-status-table");

                Elements elmStatusAlert = null;
                if (doc  != null)
                    elmStatusAlert = doc.getElementsByClass("status-alert");

                if(elmStatusAlert != null && elmStatusAlert.size() > 0) {
                    Iterator itrStatusAlertRows = elmStatusAlert.iterator();
                    while (itrStatusAlertRows.hasNext()) {

                        Element eleStatusAlert = (Element)itrStatusAlertRows.next();
                        String severityLvl = null;
                        // Within one alert, the severity is the span text of the first paragraph
                        // and applies to every later paragraph of the same alert. The first
                        // paragraph's full text, span included, is kept as a message too.
                        Elements elementsSTS = eleStatusAlert.select("p");

                        if (elementsSTS != null){

                            for(int paraIndx = 0; paraIndx < elementsSTS.size(); paraIndx++){
                                Element paraElem = elementsSTS.get(paraIndx);

                                if(paraElem != null ){

                                    if(paraIndx == 0){
                                        severityLvl = paraElem.select("span").text();
                                    }
                                    String msgInfo = paraElem.text();

                                    // A paragraph is kept only when its severity is non-blank and
                                    // is critical, warning or Information, ignoring case. Its text
                                    // is appended with a </br> separator, so two critical
                                    // paragraphs A and B give "A</br> B</br> ".
                                    if(severityLvl != null && !(severityLvl.trim().equals(""))  && msgInfo != null && !(msgInfo.trim().equals(""))){

                                        if(severityLvl.trim().equalsIgnoreCase("critical")){
                                            if(msgInfo != null && !(msgInfo.trim().equals(""))){
                                                strCriticalMsg = strCriticalMsg+msgInfo+"</br> ";
                                            }

                                        }
                                        else if(severityLvl.trim().equalsIgnoreCase("warning")){
                                            if(msgInfo != null && !(msgInfo.trim().equals(""))){
                                                strWarningMsg = strWarningMsg+msgInfo+"</br> ";
                                            }
                                        }
                                        else if(severityLvl.trim().equalsIgnoreCase("Information")){
                                            if(msgInfo != null && !(msgInfo.trim().equals(""))){
                                                strInformationMsg = strInformationMsg+msgInfo+"</br> ";
                                            }
                                        }

                                    }
                                } //(para !=null)

                            }//for

                        } //ele status
                    }//while

                } //if elm alert

                //Logic for looping  region status table

                if (elmRegionStatusTable != null && elmRegionStatusTable.size() > 0) {
                    // Each element with class region-status-table is taken as one zone; its
                    // data-zone-name value ties it to the header row and table that carry the same
                    // attribute.
                    Iterator itrRegionStatusTable = elmRegionStatusTable.iterator();

                    while (itrRegionStatusTable.hasNext()) {

                        Element eleRegin = (Element) itrRegionStatusTable.next();
                        String zoneName = eleRegin.attr("data-zone-name");
                        if(zoneName != null && zoneName.trim().length()> 0){
                            ArrayList liData = new ArrayList();
                            Elements elmsByZoneName = null;

                            if(doc != null)
                                elmsByZoneName = doc.getElementsByAttributeValue("data-zone-name", zoneName);

                            Elements elmsHeadRow =  null;
                            Elements elmsRow =  null;

                            if(elmsByZoneName != null){
                                // The region name matched against slctdRegions is the text of the
                                // first anchor among those elements, not the data-zone-name value.
                                // It is upper-cased to match how freeTest stores names.
                                Element firstAEle = elmsByZoneName.select("a").first();
                                String zoneNAme= firstAEle.text();

                                if(zoneNAme != null){

                                    //If it is all, then nothing matters, for all regions we have to collect the data
                                    if(isAllRegionsSelected || slctdRegions.contains(zoneNAme.trim().toUpperCase())  ){
                                        // Only elements with class fixed-status-header supply
                                        // header cells, and only region-status-table elements
                                        // supply rows; if several elements have the same class,
                                        // the last one wins.
                                        for(int elCount = 0; elCount < elmsByZoneName.size(); elCount++){

                                            Element elTR = elmsByZoneName.get(elCount);

                                            if(elTR != null ){

                                                if(elTR.hasClass("fixed-status-header")){
                                                    elmsHeadRow = elTR.select("th");
                                                }

                                                if(elTR.hasClass("region-status-table")){
                                                    elmsRow =  elTR.select("tr");
                                                }

                                            } //if tr != null
                                        }// for

                                        // liData holds the header texts in column order, so index
                                        // 0 is the header above the service-name column and index
                                        // n is the header above the nth status cell.
                                        if(elmsHeadRow != null){
                                            for(int headIndx = 0; headIndx < elmsHeadRow.size(); headIndx++){
                                                Element elHead = elmsHeadRow.get(headIndx);
                                                if(elHead != null){
                                                    liData.add(elHead.text());
                                                }
                                            }
                                        }

                                        if(elmsRow != null){
                                            for(int rowIndx = 0; rowIndx < elmsRow.size(); rowIndx++){
                                                Element elRow = elmsRow.get(rowIndx);
                                                // Heading rows and category rows are skipped,
                                                // because only service rows carry status cells.
                                                if(elRow != null && !elRow.hasClass("status-table-head") &&  !elRow.hasClass("status-category")){

                                                    String serviceName = null;
                                                    int isFirstElement = 0;
                                                    int colIndex = 0;

                                                    //Lets find TD elements
                                                    Elements elmsRowColumnData = elRow.select("td");

                                                    if(elmsRowColumnData != null){

                                                        for(int rowColDataIndx = 0; rowColDataIndx < elmsRowColumnData.size(); rowColDataIndx++){
                                                            Element elRowColData = elmsRowColumnData.get(rowColDataIndx);
                                                            if(elRowColData != null){

                                                                // The first non-null td gives the service name, and
                                                                // colIndex then tracks the header position of each
                                                                // following cell. Example: headers [Products, East
                                                                // US, West US] with a row [VMs, Good, Critical] add
                                                                // one to the Good count and add the entry
                                                                // VMs~!~region~!~WEST US~!~critical messages.
                                                                if(isFirstElement == 0 ){
                                                                    serviceName = elRowColData.text();
                                                                    isFirstElement ++;
                                                                    colIndex ++ ;
                                                                }
                                                                else{

                                                                    // Cells with blank text, or with a word other than
                                                                    // the four statuses, are not counted. They still
                                                                    // advance colIndex, which keeps later cells aligned
                                                                    // with their headers.
                                                                    if(elRowColData.text() != null && elRowColData.text().trim().length() > 0){
                                                                        if(elRowColData.text().trim().equalsIgnoreCase("Good")){
                                                                            intGoodCount++;
                                                                        }//Good
                                                                        else if(elRowColData.text().trim().equalsIgnoreCase("Critical")){
                                                                            // When there are fewer headers than cells, the
                                                                            // column field is left empty instead of failing.
                                                                            setDDForCritical.add(serviceName+"~!~"+zoneNAme+"~!~"+((colIndex < liData.size()) ? liData.get(colIndex).toString().toUpperCase(): "" ) + "~!~" + strCriticalMsg );
                                                                        } //Critical

                                                                        else if(elRowColData.text().trim().equalsIgnoreCase("Warning")){
                                                                            setDDForWarning.add(serviceName+"~!~"+zoneNAme+"~!~"+((colIndex < liData.size()) ? liData.get(colIndex).toString().toUpperCase(): "" )+ "~!~" + strWarningMsg );
                                                                        } //warning
                                                                        else if(elRowColData.text().trim().equalsIgnoreCase("Information")){
                                                                            setDDForInformation.add(serviceName+"~!~"+zoneNAme+"~!~"+((colIndex < liData.size()) ? liData.get(colIndex).toString().toUpperCase(): "" ) + "~!~"+ strInformationMsg );
                                                                        } //Information
                                                                    }
                                                                    colIndex ++ ;
                                                                    isFirstElement ++;
                                                                } //ELSE
                                                            } //TD not null Big if
                                                        }//TD Fo Index
                                                    }//TD NTNULL





                                                } //element TR is not null
                                            }//for row
                                        } //if rows!=null
                                    }//if Zone contains in the set
                                }

                            }//ElmByAttributeValue
                        } // if zon name != null
                    } //Big Iterator
                }

                //Add all elements to list
                ddListCriticalData.addAll(setDDForCritical);
                // These lists are copied from HashSets, like the critical list above, so the order
                // of entries in the detail lists is unspecified.
                ddListWarningData.addAll(setDDForWarning);
                ddListInformationData.addAll(setDDForInformation);

                // The count is stored as a string and parsed back with Integer.parseInt in
                // computeMeasures.
                azureStatusDetails.put(CONST_MAP_KEY_COUNT_GOOD, intGoodCount + "");
                azureStatusDetails.put(CONST_MAP_KEY_DD_CRITICAL,ddListCriticalData);
                azureStatusDetails.put(CONST_MAP_KEY_DD_WARNINNG,ddListWarningData);
                azureStatusDetails.put(CONST_MAP_KEY_DD_INFORMATION,ddListInformationData);

            }
        }
        catch(Exception ex){
            // The four puts come last, so an exception during the fetch or parsing leaves the
            // returned map empty.
            String trace = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("Error","AzrInfrstrcStsTest",trace);
        }

        if(isDebugOn) {
            System.out.println(" Test name [AzrInfrstrcStsTest] -> azureInfrstrctrStatusDetails method return value :" + azureStatusDetails);
            System.out.println("Test name [AzrInfrstrcStsTest] -> Ended from getAzureStatusDtls method");
        }

        return azureStatusDetails;
    } //End of get Azure Service Details

} //end of test
