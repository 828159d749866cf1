/*
 * Turns voltage sensor readings collected for a Solace target into measures, one per sensor.
 * computeMeasures() calls the inherited collectMetrics(), takes the first table stored under
 * reportingName in totalHash and, for each sensor, adds a status code and the current reading
 * through addNewMeasure().
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SolaceVltSensorTest extends SolaceEnvironmentBase {

  /**
   * Makes the "no measures" message appear only once per instance.
   */
  private boolean isFirst = true;
  
  public SolaceVltSensorTest(String[] argus) {
    super(argus);
    isNewDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable dynamicInfo) {
    try {
      collectMetrics();
      ArrayList totalArr = (ArrayList) totalHash.get(reportingName);

      printOut("totalArr ==>" + totalArr);
      
      if (totalArr == null || totalArr.size() == 0) {
        if (isFirst) {
          logToErrorFile("Info", "[SolaceVltSensorTest] No voltage sensor related measures available in", targetHost);
          isFirst = false;
        }
        return;
      } else {
        if (totalArr != null && totalArr.size() > 0) {

          // isNewDynamicInfoTest, set true in the constructor, is cleared as soon as readings
          // arrive.
          isNewDynamicInfoTest = false;
          Hashtable dataHash = (Hashtable) totalArr.get(0);

          Enumeration keys = dataHash.keys();

          while (keys.hasMoreElements()) {
            String measureName = (String) keys.nextElement();
            ArrayList valArr = (ArrayList) dataHash.get(measureName);
            // Each sensor entry is a list holding the status text first and the current reading
            // second.
            String valStatus = (String) valArr.get(0);
            String currentReading = (String) valArr.get(1);
            String stat;
            // Status maps to 2 when blank or "-", to 1 for "OK" in any case and to 0 for anything
            // else, e.g. "Warning" gives 0.
            if (valStatus == null || valStatus.trim().length() == 0 || valStatus.equals("-")) {
              stat = "2";
            } else {
              if (valStatus.equalsIgnoreCase("OK")) {
                stat = "1";
              } else {
                stat = "0";
              }
            }

            double value = getDoubleValue(stat);
            double currentReadingVal = getDoubleValue(currentReading);

            ArrayList voltageMeasureList = new ArrayList();
            voltageMeasureList.add(new Double(value));
            voltageMeasureList.add(new Double(currentReadingVal));
            System.out.println("Info ==>" + measureName + " MeasureList ==>" + voltageMeasureList);
            addNewMeasure(measureName, voltageMeasureList);
          }
        } else {
          if (isFirst) {
            logToErrorFile("Info", "[SolaceVltSensorTest] No voltage sensor related measures available in", targetHost);
            isFirst = false;
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }


  }

  public static void main(String[] argus) {
    SolaceVltSensorTest t = new SolaceVltSensorTest(argus);
    t.computeMeasures(new Hashtable());
  }
}
