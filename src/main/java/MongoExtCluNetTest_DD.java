/*
 * Turns the error lists that MongoExtCluNetTest stored in ddHash into one detail line per
 * descriptor, then uploads the collected results through the base class.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MongoExtCluNetTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	String className = this.getClass().getName();

	public MongoExtCluNetTest_DD(String testName)
	{
		super(testName);
	}

	/**
	 * When the descriptor alias starts with "+", the rest of it (for example "db1:27017" from
	 * "+db1:27017") is the ddHash key. Entries are joined with fieldSep, and blank ones become
	 * "-", so ["e1", " ", "e2"] becomes e1, -, e2 with the separator between them. The upload runs
	 * afterward even if the detail step threw, including when testObj is not a MongoExtCluNetTest.
	 */
	public void Availability_dd(String patternName, String fqdn, String fqdnOnly, String immediateParent, String testPoint, String descriptorAlias,
								String dbTableName, String existingTable, String existingKeyColumn, String existingIgnoreColumns, EgTest testObj)
	{
		try
		{
			Hashtable dataPointPatternHash = ( (MongoExtCluNetTest) testObj).ddHash;

			String dbdataPt = "";
			if (descriptorAlias.startsWith("+"))
			{
				dbdataPt = descriptorAlias.substring(1, descriptorAlias.length());
			}
			if ( (dataPointPatternHash != null) && (dataPointPatternHash.size() > 0))
			{
				StringBuffer realInfo = new StringBuffer();
				ArrayList mongoNetDDList = (ArrayList) dataPointPatternHash.get(dbdataPt);
				for (int ee = 0; (mongoNetDDList != null) && (ee < mongoNetDDList.size()); ee++)
				{
					String errorInfo = String.valueOf(mongoNetDDList.get(ee));
					if ( (errorInfo == null) || (errorInfo.equals("")) || (errorInfo.trim().length() == 0))
					{
						errorInfo = "-";
					}
					if (ee == (mongoNetDDList.size() - 1))
					{
						realInfo.append(errorInfo);
					}
					else
					{
						realInfo.append(errorInfo).append(this.fieldSep);
					}
				}
				// A descriptor with no stored errors adds no line.
				if ( (realInfo != null) && (realInfo.length() > 0))
				{
					System.out.println("MongoExtCluNetTest_DD realInfo: " + dbdataPt + " DD:  " + realInfo.toString());
					this.addLine(realInfo.toString());
				}
			}
		}
		catch (Exception e)
		{
			this.logToErrorFile("Error", " MongoExtCluNetTest_DD " + e.toString());
			e.printStackTrace();
		}
		// Upload Measure Results
		try
		{
			uploadStatus = this.uploadResults(patternName, fqdn, immediateParent, testPoint, descriptorAlias, dbTableName, existingTable, existingKeyColumn, existingIgnoreColumns);
			System.out.println("MongoExtCluNetTest_DD\tuploadStatus:" + uploadStatus);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.logToErrorFile("Error", "Exception while uploading");
		}
	}
}
