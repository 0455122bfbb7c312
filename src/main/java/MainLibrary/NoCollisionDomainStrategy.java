/*
 * Holds one integer set at construction and exposes nothing else.
 */
package MainLibrary;

public class NoCollisionDomainStrategy {
	private int value;

	public NoCollisionDomainStrategy(int value) {
		this.value = value;
	}
}
