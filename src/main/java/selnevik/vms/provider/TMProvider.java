/*
 * Subclasses Provider without adding or overriding any members.
 */
package selnevik.vms.provider;

public class TMProvider extends Provider {

}
