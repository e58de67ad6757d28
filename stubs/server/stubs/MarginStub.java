/* Stand-in: placeholder until its service is written. */
package stubs;

public class MarginStub {
	static void register() {
	}
}
