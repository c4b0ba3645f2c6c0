/*
 * Fixed set of nine mode constants with no fields or methods.
 */
package selnevik.vms.structs;

public enum ApplicationMode {
	VMS, PORTWATCH, KI, METROWATCH, FIVESPOT, TM, GLOBE, MSV, STATOIL
}
