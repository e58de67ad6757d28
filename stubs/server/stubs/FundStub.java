/* Stand-in: placeholder until its service is written. */
package stubs;

public class FundStub {
	static void register() {
	}
}
