import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import stub.citrix.TesterRun;

/**
 * Runs an AWS job in a JVM of its own, as the agent's tester would (AWSJobsTest starts it with the
 * stand-in's hosts file and trust store): MODE then the test's -name value arguments.
 * ses: runs AWSAmazonSESTest twice; bill: runs AWSBillOverviewTest through the agent's tester with
 * detailed diagnosis on and prints what its diagnosis sent a manager stand-in; service NAME:
 * collects the data of one AWSClientApiBase service (or several, comma-separated); ec2twice: runs AWSEc2CloudBase's collection twice; trail, flowlog:
 * collect twice, waiting for a line on standard input between the two.
 */
public class AWSJobsChild {
	public static void main(String[] argv) throws Exception {
		String mode = argv[0];
		String[] args = Arrays.copyOfRange(argv, mode.equals("service") ? 2 : 1, argv.length);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		if (mode.equals("ses")) {
			AWSAmazonSESTest test = new AWSAmazonSESTest(args);
			test.executeTest();
			test.executeTest();
		} else if (mode.equals("bill")) {
			File manager = Files.createTempDirectory("aws-manager").toFile();
			Files.writeString(new File(manager, "manager.ini").toPath(), "[MANAGER]\ndd=true\n");
			System.out.println("DDUPLOAD\n" + String.join("\n", TesterRun.ddupload(manager, "AWSBillOverviewTest", 1, 60, args)));
		} else if (mode.equals("service")) {
			for (String service : argv[1].split(",")) {
				AWSEc2CloudBase test = new AWSEc2CloudBase(args);
				test.setTestMetrics(null, service, null, null);
				AWSClientApiBase base = new AWSClientApiBase(test.cInfo);
				base.getPerformanceData();
				Hashtable data = base.getServiceData(test.reportingName + "#" + service);
				for (Object region : data.keySet())
					System.out.println("SERVICE " + service + " " + region + " => " + data.get(region));
			}
		} else if (mode.equals("ec2twice")) {
			AWSEc2CloudBase test = new AWSEc2CloudBase(args);
			test.getPerformanceData();
			System.out.println("SECOND RUN");
			test.getPerformanceData();
			System.out.println("REGIONS " + test.getRegionDetails().size());
		} else if (mode.equals("trail")) {
			AWSEc2CloudBase test = new AWSEc2CloudBase(args);
			AWSTrailS3Base trail = new AWSTrailS3Base(test.cInfo, test.reportingName);
			trail.collectAWSTrailData();
			System.out.println("FIRST DONE");
			in.readLine();
			trail.collectAWSTrailData();
			Hashtable data = trail.getTrailData();
			for (Object key : data.keySet())
				System.out.println("TRAIL " + key + " => " + data.get(key));
		} else if (mode.equals("flowlog")) {
			AWSEc2CloudBase test = new AWSEc2CloudBase(args);
			AWSVPCFlowLogBase flow = new AWSVPCFlowLogBase(test.cInfo, test.reportingName);
			flow.collectAWSFlowLogData();
			System.out.println("FIRST DONE");
			in.readLine();
			flow.collectAWSFlowLogData();
			System.out.println("FLOW TOTAL " + flow.getVPCFlowLogData());
			System.out.println("FLOW SRC " + flow.getVPCFlowLogSrcData());
			System.out.println("FLOW DEST " + flow.getVPCFlowLogDestData());
		}
		System.out.flush();
		System.exit(0);
	}
}
