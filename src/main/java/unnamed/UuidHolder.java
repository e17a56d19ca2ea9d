/*
 * Holds one package-visible UUID and has no behavior.
 */
package unnamed;

import java.util.UUID;

public final class UuidHolder {

	UUID uuid;
}
