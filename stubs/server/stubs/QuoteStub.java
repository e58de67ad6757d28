/* Stand-in: placeholder until its service is written. */
package stubs;

public class QuoteStub {
	static void register() {
	}
}
