/* Stand-in: placeholder until its service is written. */
package stubs;

public class AuthPageStub {
	static void register() {
	}
}
