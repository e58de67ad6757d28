/* Stand-in: placeholder until its service is written. */
package stubs;

public class InfoStub {
	static void register() {
	}
}
