/*
 * Request modes; VMSCRequest writes their names to a Parcel and reads them back.
 */
package selnevik.vms.structs;

public enum VMSCRequestMode {
	UNKOWN,
	CLEAN,
	NEW_SINGLE,
	NEW_SINGLE_KILL_SELF,
	NEW_SINGLE_KILL_SELF_AND_CHILDREN,
	NEW_SINGLE_KILL_SELF_AND_HAS_SIMILAR_PARENT,
	NEW_MULTIPLE
}
