import java.util.Hashtable;
import java.util.List;

/** A test for AgentJobsTest's tester run with detailed diagnosis: one measure for each "/"-separated "-item". */
public class AgentDdProbeTest extends GenericTest {
	public AgentDdProbeTest(String[] args) {
		super(args);
	}

	public void computeMeasures(Hashtable info) {
		for (String item : getValueForParam("item").split("/"))
			addNewMeasure(item, List.of(Double.valueOf(item.length())));
	}
}
