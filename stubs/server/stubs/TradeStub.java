/* Stand-in: placeholder until its service is written. */
package stubs;

public class TradeStub {
	static void register() {
	}
}
