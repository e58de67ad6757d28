/* Stand-in: placeholder until its service is written. */
package stubs;

public class VersionControlStub {
	static void register() {
	}
}
