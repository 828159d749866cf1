package eg.netflow.flow.analyzer;

/** The kind of flow export a device sends to the collector. */
public enum ComponentType {
	NETFLOW
}
